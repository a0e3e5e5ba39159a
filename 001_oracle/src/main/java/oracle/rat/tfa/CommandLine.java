package oracle.rat.tfa;

import java.io.PrintWriter;

/**
 * Settings of the current run that the logging and socket helpers read: host, user and the
 * client log file. TFARMain fills them at start.
 */
public class CommandLine
{
    public static String hostname;
    public static String logDir;
    /** Client log file; null when the run is not a client-tool run. */
    public static String logFile;
    public static String userName;
    public static String escapedUserName;
    /** Where client stack traces go; null keeps them out of the client log. */
    public static PrintWriter printWriter;
}
