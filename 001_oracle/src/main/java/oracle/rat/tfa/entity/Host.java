package oracle.rat.tfa.entity;

import java.net.InetAddress;

/**
 * The local host as the receiver and its collectors name it.
 */
public class Host
{
    private String hostname;

    public Host()
    {
        try
        {
            hostname = InetAddress.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            // A host name that does not resolve still leaves a usable loopback name
            hostname = "localhost";
        }
    }

    public String getHostname()
    {
        return hostname;
    }
}
