package oracle.rat.tfa.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.rat.tfa.analysis.Globals.Global;

/**
 * Trace output. Lines at or below the trace level go to Properties.traceLogFile, or to stdout
 * before a trace file is set. Level 1 is an error, 3 debug, 4 and 5 verbose.
 */
public class Output
{
    /** Prints to stdout and traces the message. */
    public static void print(String msg)
    {
        System.out.println(msg);
        write(Properties.traceLogFile, msg);
    }

    public static void printTrace(String msg, int level)
    {
        if (level > Global.getTraceLevel())
            return;
        if (Properties.traceLogFile == null)
            System.out.println(msg);
        else
            write(Properties.traceLogFile, msg);
    }

    /** Appends one time-stamped line; files are reopened per line so rotation needs no handshake. */
    static synchronized void write(String file, String msg)
    {
        if (file == null)
            return;
        try (PrintWriter pw = new PrintWriter(new FileWriter(file, true)))
        {
            pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " [" + Thread.currentThread().getName() + "] " + msg);
        }
        catch (IOException e)
        {
            System.out.println(msg);
        }
    }
}
