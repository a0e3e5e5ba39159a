/*
 * Appends one line per processed collection to client_usage.log under r.repository, for example
 * "time~node1~1048576~/repo/c.zip" for a collection of 1 MiB uncompressed.
 */
package oracle.rat.tfa.receiver;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.rat.tfa.util.Output;

/**
 * The receiver's repository bookkeeping: the client usage log, one line
 * "time~node~uncompressed bytes~zip" per processed collection, in client_usage.log under
 * r.repository.
 */
public class RRepositoryManager
{
    /**
     * Synchronized so lines from concurrent callers stay whole.
     */
    public static synchronized void logClientUsage(String node, long uncompressedBytes, String zipPath)
    {
        File log = new File(RGlobal.repository, "client_usage.log");
        // Creates the repository directory if it is missing, so the first append on a fresh
        // repository can succeed.
        log.getParentFile().mkdirs();
        try (PrintWriter pw = new PrintWriter(new FileWriter(log, true)))
        {
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "~" + node + "~" + uncompressedBytes + "~" + zipPath);
        }
        catch (IOException e)
        {
            Output.printTrace("Failed to log client usage in " + log + " : " + e.getMessage(), 1);
        }
    }
}
