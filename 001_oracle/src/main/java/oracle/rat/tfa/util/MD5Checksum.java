package oracle.rat.tfa.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * Checksums of a file's head, which identify a file's content across appends and renames. As
 * elsewhere in the watcher, empty content has the checksum "0".
 */
public class MD5Checksum
{
    /** Length of the head that getMD5Checksum hashes. */
    public static final int HEAD = 256;

    public static String getMD5Checksum(String path) throws Exception
    {
        return getMD5Checksum_len(path, HEAD);
    }

    /** MD5 (hex) of the first len bytes, or of the whole file when it is shorter. */
    public static String getMD5Checksum_len(String path, int len) throws Exception
    {
        byte[] head = new byte[len];
        int n = 0;
        try (InputStream in = new FileInputStream(path))
        {
            int r;
            while (n < len && (r = in.read(head, n, len - n)) > 0)
                n += r;
        }
        if (n == 0)
            return "0";
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.update(head, 0, n);
        StringBuilder sb = new StringBuilder();
        for (byte b : md.digest())
            sb.append(String.format("%02x", b));
        return sb.toString();
    }
}
