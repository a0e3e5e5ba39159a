package oracle.rat.tfa.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.rat.tfa.entity.Host;

/**
 * Paths, passwords and platform facts of the running receiver or collector. TFARMain and
 * FileMonitor15 fill the fields at start.
 */
public class Properties
{
    private static Properties instance = null;

    public static String tfaHome;
    /** tfa_setup.txt */
    public static String tfaPropertiesFile;
    public static String installType;
    public static String oracleBase;
    public static String crsHome;
    public static String logDir;
    public static String traceLogFile;
    public static String sysLogFile;
    public static String statusFileName;
    public static String rconfigPropertiesFile;
    public static String receiverKeyStore;
    public static String receiverKeyStorePassword;
    public static String platform;
    public static String cipherSuite;

    /** Client side: protocol and restrictedProtocols settings, usablePorts for the port probe. */
    public static String configPropertiesFile;
    /** Client JKS: own key and trusted receiver certificates. */
    public static String trustStore;
    public static String trustStorePassword;
    public static String clientKeyStorePassword;
    public static Date clientCertExpDate;
    public static Date clientCertValidFrom;
    /** Port of this node's main daemon; skipped by the private port probe. */
    public static String socketPort = "0";
    /** Cluster name sent with each data chunk. */
    public static String clusterName;

    public static Properties getInstance()
    {
        if (instance == null)
            instance = new Properties();
        return instance;
    }

    /**
     * Ports the port probes try: "usablePorts" (comma list) in configPropertiesFile, else socketPort.
     */
    public List<Integer> getUsablePorts()
    {
        List<Integer> ports = new ArrayList<Integer>();
        String list = null;
        if (configPropertiesFile != null && new File(configPropertiesFile).exists())
            list = Utilities.getpropertyValue("usablePorts", configPropertiesFile);
        if (list == null)
            list = socketPort;
        for (String p : list.split(","))
        {
            if (!p.trim().isEmpty())
                ports.add(Integer.valueOf(p.trim()));
        }
        return ports;
    }

    /** The trace file sits in logDir, named after the host. */
    public static void setTraceLogFile()
    {
        new File(logDir).mkdirs();
        traceLogFile = logDir + File.separator + "tfar_" + new Host().getHostname().trim() + ".trc";
    }

    public static String getSysLogFile()
    {
        return logDir + File.separator + "syserror.log";
    }

    public static void setSysLogFile(String file)
    {
        sysLogFile = file;
    }

    public static String getUserName()
    {
        return System.getProperty("user.name");
    }

    /** Keeps letters, digits, ".", "_" and "-"; anything else becomes "_". */
    public static String getEscapedUserName(String userName)
    {
        return userName.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** The trimmed value of key, or null when absent. */
    public static String getTFAProperty(java.util.Properties prop, String key)
    {
        String value = prop.getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * "OK", "WARNING - Certificate ..." within 30 days of expiry, or "FAIL - Certificate ..." when
     * the loaded certificate of who is expired or not yet valid.
     */
    public static String getCertValidityStatus(String who)
    {
        if (clientCertExpDate == null)
            return "OK";
        Date now = new Date();
        if (now.after(clientCertExpDate))
            return "FAIL - Certificate of " + who + " expired on " + clientCertExpDate;
        if (clientCertValidFrom != null && now.before(clientCertValidFrom))
            return "FAIL - Certificate of " + who + " is not valid before " + clientCertValidFrom;
        if (clientCertExpDate.getTime() - now.getTime() < 30L * 24 * 3600 * 1000)
            return "WARNING - Certificate of " + who + " expires on " + clientCertExpDate;
        return "OK";
    }

    public static String getCName()
    {
        return clusterName == null ? "NA" : clusterName;
    }

    private static String osName()
    {
        return System.getProperty("os.name").toLowerCase();
    }

    public static boolean isZlinux()
    {
        return isLinux() && System.getProperty("os.arch").toLowerCase().startsWith("s390");
    }

    public static boolean isLinux()
    {
        return osName().contains("linux");
    }

    public static boolean isWindows()
    {
        return osName().contains("windows");
    }

    public static boolean isSolaris()
    {
        return osName().contains("sunos") || osName().contains("solaris");
    }

    public static boolean isAIX()
    {
        return osName().contains("aix");
    }

    public static boolean isHPUX()
    {
        return osName().contains("hp-ux");
    }
}
