/*
 * Records a receiver request and its outcome. An Action starts as RECEIVED with an empty message
 * and is then marked COMPLETE or FAILED with a reason. storeActionFromReceiver traces it and
 * appends one "~"-separated line to the action log. That line holds the status and message as they
 * are at the moment of the call, so set the outcome first.
 */
package oracle.rat.tfa.entity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.rat.tfa.receiver.RGlobal;
import oracle.rat.tfa.util.Output;

/**
 * A request the receiver works on, such as processing a received collection. Its request args are
 * "key=value" pairs joined by ":". Stored actions are appended to the receiver's action log.
 */
public class Action
{
    public static final String RECEIVED = "RECEIVED";
    public static final String COMPLETE = "COMPLETE";
    public static final String FAILED = "FAILED";

    private String actionRequestArgs;
    /**
     * Stays RECEIVED until one of the two setters below runs.
     */
    private String status = RECEIVED;
    private String message = "";

    public Action(String actionRequestArgs)
    {
        this.actionRequestArgs = actionRequestArgs;
    }

    public String getActionRequestArgs()
    {
        return actionRequestArgs;
    }

    public void setActionComplete()
    {
        status = COMPLETE;
        // Clears any reason left by an earlier setActionFailed, so an action that fails and later
        // succeeds logs an empty message.
        message = "";
    }

    public void setActionFailed(String message)
    {
        status = FAILED;
        this.message = message;
    }

    /**
     * Appends "time~status~message~args" to receiver/internal/actions.txt under the receiver home.
     */
    public void storeActionFromReceiver()
    {
        Output.printTrace("Action " + status + " " + message + " : " + actionRequestArgs, 3);
        // Without a home there is no log path, so the action is only traced.
        if (RGlobal.tfaHome == null)
            return;
        File store = new File(RGlobal.tfaHome + File.separator + "receiver" + File.separator + "internal" + File.separator + "actions.txt");
        // Locks on the class rather than the instance, so appends from different Action objects on
        // different threads do not interleave lines in the shared file.
        synchronized (Action.class)
        {
            // FileWriter in append mode adds to the end and creates the file if needed; a missing
            // internal directory ends in the IOException below.
            try (PrintWriter pw = new PrintWriter(new FileWriter(store, true)))
            {
                pw.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "~" + status + "~" + message + "~" + actionRequestArgs);
            }
            catch (IOException e)
            {
                Output.printTrace("Failed to store action in " + store + " : " + e.getMessage(), 1);
            }
        }
    }
}
