package oracle.rat.tfa.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Symmetric text encryption: AES-128/CBC with a key derived from a string by SHA-256, a random IV,
 * and Base64 of IV plus cipher text as one line. Secrets in the config files (keystore passwords,
 * collector keys) are stored with encrypt and read with decrypt.
 */
public class EncryptionUtil
{
    /** Key of the values stored in the config files. */
    private static final String STORE_KEY = "oracle.rat.tfa.store";

    public static String encryptStr(String plain, String key) throws Exception
    {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        byte[] ct = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, iv.length + ct.length);
        System.arraycopy(ct, 0, out, iv.length, ct.length);
        return Base64.getEncoder().encodeToString(out);
    }

    /** Throws when cipher is not the output of encryptStr with the same key. */
    public static String decryptStr(String cipher, String key) throws Exception
    {
        byte[] in = Base64.getDecoder().decode(cipher.trim());
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** A value as stored in a config file. */
    public static String encrypt(String plain) throws Exception
    {
        return encryptStr(plain, STORE_KEY);
    }

    public static String decrypt(String stored) throws Exception
    {
        return decryptStr(stored, STORE_KEY);
    }

    private static SecretKeySpec aesKey(String key) throws Exception
    {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(d, 16), "AES");
    }
}
