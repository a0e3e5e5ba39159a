package oracle.rat.tfa;

import java.io.File;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;

/**
 * Keeps the receiver's trace and system error logs within r.maxLogSize: a file that outgrows it
 * becomes file.1 (older copies move up to file.r.maxLogCount, the oldest is dropped) and a new
 * file is started. Runs as a daemon thread for the life of the receiver.
 */
public class TFALogMonitorThread extends Thread
{
    /** Milliseconds between two checks. */
    static long checkInterval = 5000;

    public TFALogMonitorThread()
    {
        super("TFALogMonitorThread");
        setDaemon(true);
    }

    @Override
    public void run()
    {
        while (!isInterrupted())
        {
            rotate(Properties.traceLogFile);
            rotate(Properties.sysLogFile);
            try
            {
                Thread.sleep(checkInterval);
            }
            catch (InterruptedException e)
            {
                return;
            }
        }
    }

    static void rotate(String name)
    {
        if (name == null)
            return;
        File f = new File(name);
        if (f.length() <= Global.getMaxLogSize())
            return;
        int count = Global.getMaxLogCount();
        // Output writes each line with the lock held, so no line is lost between the renames
        synchronized (Output.class)
        {
            new File(name + "." + count).delete();
            for (int i = count - 1; i >= 1; i--)
                new File(name + "." + i).renameTo(new File(name + "." + (i + 1)));
            if (count >= 1)
                f.renameTo(new File(name + ".1"));
            else
                f.delete();
        }
        Output.printTrace("Rotated log file " + name, 3);
    }
}
