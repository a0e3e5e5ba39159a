/*
 * Writes messages either to the system error log or, when CommandLine.logFile is set, to the
 * client log, where trace messages are prefixed "TRACE ".
 */
package oracle.rat.tfa.util;

import java.io.File;

import oracle.rat.tfa.CommandLine;

/**
 * The system error log (Properties.sysLogFile) and the client log (CommandLine.logFile).
 */
public class LogFile
{
    public static void writeLog(String msg)
    {
        Output.write(Properties.sysLogFile, msg);
    }

    public static void printClientLog(String msg)
    {
        client("", msg);
    }

    public static void printClientTrace(String msg)
    {
        client("TRACE ", msg);
    }

    private static void client(String tag, String msg)
    {
        // With no client log set, client messages are dropped without notice.
        if (CommandLine.logFile == null)
            return;
        // Creates the log's directory first so the first write to a new path can succeed.
        new File(CommandLine.logFile).getParentFile().mkdirs();
        Output.write(CommandLine.logFile, tag + msg);
    }
}
