/*
 * Two file helpers. One reads a single key from a properties file, loading the whole file on each
 * call. The other adds up the uncompressed sizes of a zip's entries. For entries whose size the
 * zip does not record, it counts the bytes by reading them.
 */
package oracle.rat.tfa.util;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Small file helpers.
 */
public class Utilities
{
    /** The trimmed value of key in a properties file, or null when absent or unreadable. */
    public static String getpropertyValue(String key, String propertiesFile)
    {
        java.util.Properties prop = new java.util.Properties();
        try (InputStream in = new FileInputStream(propertiesFile))
        {
            prop.load(in);
        }
        catch (Exception e)
        {
            // A missing or unreadable file is traced at level 1, the error level, and reads the
            // same as an absent key.
            Output.printTrace("Failed to read " + propertiesFile + " : " + e.getMessage(), 1);
            return null;
        }
        String value = prop.getProperty(key);
        return value == null ? null : value.trim();
    }

    /** Sum of the uncompressed sizes of a zip's entries. */
    public static long getUnCompressedSize(String zipPath) throws Exception
    {
        long size = 0;
        try (ZipFile zip = new ZipFile(zipPath))
        {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements())
            {
                ZipEntry e = entries.nextElement();
                long s = e.getSize();
                // An entry reports -1 when its size is not stored. Its data is then read in
                // 8192-byte chunks and counted. For example, 20000 bytes arrive as 8192, 8192 and
                // 3616.
                if (s < 0)
                {
                    s = 0;
                    try (InputStream in = zip.getInputStream(e))
                    {
                        byte[] buf = new byte[8192];
                        int r;
                        while ((r = in.read(buf)) > 0)
                            s += r;
                    }
                }
                size += s;
            }
        }
        return size;
    }
}
