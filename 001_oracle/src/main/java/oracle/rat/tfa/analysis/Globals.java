package oracle.rat.tfa.analysis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Process-wide settings shared by the daemon and the socket helpers.
 */
public class Globals
{
    public static class Global
    {
        /** TLS protocol for client connections; null until set or read from config.properties. */
        public static String protocol = null;
        /** Protocols removed from every socket's enabled list. */
        public static Set<String> restrictedProtocols = new HashSet<String>();

        private static Map<String, Integer> portMapping = new HashMap<String, Integer>();
        private static int traceLevel = 1;
        private static int maxLogSize = 10 * 1024 * 1024;
        private static int maxLogCount = 5;

        /** Port per host name, used when a connection is asked for port 0 or below. */
        public static Map<String, Integer> getPortMapping()
        {
            return portMapping;
        }

        public static void setTraceLevel(int level)
        {
            traceLevel = level;
        }

        public static int getTraceLevel()
        {
            return traceLevel;
        }

        /** @param size bytes a log file may reach before it is rotated */
        public static void setMaxLogSize(int size)
        {
            maxLogSize = size;
        }

        public static int getMaxLogSize()
        {
            return maxLogSize;
        }

        /** @param count rotated copies kept per log file */
        public static void setMaxLogCount(int count)
        {
            maxLogCount = count;
        }

        public static int getMaxLogCount()
        {
            return maxLogCount;
        }
    }
}
