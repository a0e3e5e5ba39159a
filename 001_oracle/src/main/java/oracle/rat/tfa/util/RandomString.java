/*
 * Builds fixed-length strings by drawing each character uniformly from the 62 letters and digits
 * with a SecureRandom; one buffer of the constructor's length is refilled on every call.
 */
package oracle.rat.tfa.util;

import java.security.SecureRandom;

/**
 * Random letters and digits, used as one-time challenge ids.
 */
public class RandomString
{
    private static final String SYMBOLS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private final SecureRandom random = new SecureRandom();
    private final char[] buf;

    public RandomString(int length)
    {
        buf = new char[length];
    }

    public String nextString()
    {
        for (int i = 0; i < buf.length; i++)
            buf[i] = SYMBOLS.charAt(random.nextInt(SYMBOLS.length()));
        return new String(buf);
    }
}
