/*
 * Starts the receiver process from the home directory given as the first argument, filling static
 * settings in Properties, CommandLine, RGlobal and Global from tfa_setup.txt, rconfig.properties
 * and r.ssl.properties, and deriving the trace, system and client log paths. It then starts a log
 * monitor thread, runs the SSL connection acceptor on its own thread, and starts the message
 * consumer. The main thread then polls a status file every two seconds; once it reads "stop", it
 * interrupts the acceptor until that thread dies and then stops the consumer. The order of steps
 * matters because each reader relies on paths set before it.
 */
package oracle.rat.tfa;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.net.ssl.SSLServerSocket;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.receiver.ManageReceiver;
import oracle.rat.tfa.receiver.RGlobal;
import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.LogFile;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;

public class TFARMain
{

    public TFARMain()
    {
    }

    public static void main(String args[])
    {
        // The home directory is required; with no argument this throws before any setting is made.
        String tfaHome = args[0];
        ReceiverConnectionAcceptorSSL ConnectionAcceptor = null;
        Thread ConnectionAcceptorThread = null;

        String hostname = getHostName();
        oracle.rat.tfa.util.Properties.tfaHome = tfaHome;
        oracle.rat.tfa.util.Properties.tfaPropertiesFile = tfaHome + File.separator + "tfa_setup.txt";
        // Must run before installType is read just below, since that value only comes from the
        // INSTALL_TYPE= line of tfa_setup.txt.
        readPropertiesFile();
        String installType = oracle.rat.tfa.util.Properties.installType;
        if (installType.equals("GI") || installType.equals("DB"))
        {
            // For GI and DB installs the receiver logs go under ORACLE_BASE, so oracleBase
            // /u01/app on host node1 gives /u01/app/tfa/node1/log/receiver.
            oracle.rat.tfa.util.Properties.logDir = oracle.rat.tfa.util.Properties.oracleBase + File.separator + "tfa" + File.separator + hostname + File.separator
                    + "log" + File.separator + "receiver";
        }
        else
        {
            // On Standalone, the logDir is always TFA_HOME/log/receiver
            oracle.rat.tfa.util.Properties.logDir = tfaHome + File.separator + "log" + File.separator + "receiver";
        }
        oracle.rat.tfa.util.Properties.setTraceLogFile();

        // Trace file should be set before calling these debugs
        oracle.rat.tfa.util.Properties.statusFileName = tfaHome + File.separator + "receiver" + File.separator + "internal" + File.separator
                + "receiver_runstatus.txt";
        // readRConfigPropertiesFile, called below, opens this path, so it has to be assigned
        // first.
        oracle.rat.tfa.util.Properties.rconfigPropertiesFile = tfaHome + File.separator + "receiver" + File.separator + "internal" + File.separator
                + "rconfig.properties";
        oracle.rat.tfa.util.Properties.receiverKeyStore = tfaHome + File.separator + "receiver" + File.separator + "receiver.jks";

        oracle.rat.tfa.util.Properties.setSysLogFile(oracle.rat.tfa.util.Properties.getSysLogFile());
        LogFile.writeLog("System Error Log is set to " + new File(oracle.rat.tfa.util.Properties.sysLogFile).getName());

        //Read the Receiver Config properties file
        readRConfigPropertiesFile();

        // read the receiver keystore password
        readSSLConfigR(tfaHome + File.separator + "receiver" + File.separator + "internal" + File.separator + "r.ssl.properties");

        // set the platform
        oracle.rat.tfa.util.Properties.platform = System.getProperty("os.name").toLowerCase();

        // Setup Commandline
        CommandLine.hostname = hostname;
        // On standalone installs the client log root is the parent of the home, so
        // /opt/tfa/tfa_home gives /opt/tfa; a home with no separator makes lastIndexOf return -1
        // and substring throw.
        if (installType.equals("GI") || installType.equals("DB"))
            CommandLine.logDir = oracle.rat.tfa.util.Properties.oracleBase + File.separator + "tfa" + File.separator + hostname;
        else
            CommandLine.logDir = tfaHome.substring(0, tfaHome.lastIndexOf(File.separator));
        CommandLine.userName = oracle.rat.tfa.util.Properties.getUserName();
        CommandLine.escapedUserName = oracle.rat.tfa.util.Properties.getEscapedUserName(CommandLine.userName);

        // The month and year pattern gives the client log a new name each month, and the month
        // abbreviation follows the default locale.
        String month = new SimpleDateFormat("MMM.yyyy").format(new Date());
        CommandLine.logFile = CommandLine.logDir + File.separator + "diag" + File.separator + "tfa" + File.separator + "tfactl" + File.separator
                + "user_" + CommandLine.escapedUserName + File.separator + "tfa.client." + CommandLine.escapedUserName + "." + month + ".log";

        // Start trace log monitoring thread
        TFALogMonitorThread thread = new TFALogMonitorThread();
        thread.start();

        // check if key exists
        if (!CommandLine.userName.equals("root"))
        {
            // Only non-root users are checked, for a public key at <home>/.<escaped user>/<escaped
            // user>_mykey.rsa.pub.
            String keyFile = tfaHome + File.separator + "." + CommandLine.escapedUserName + File.separator + CommandLine.escapedUserName + "_mykey.rsa.pub";
            File file2check = new File(keyFile);
            if (!file2check.exists())
            {
                Output.printTrace("Missing KeyFile : " + keyFile, 3);
                System.out.println("User '" + CommandLine.userName + "' does not have keys to run TFA. Please check with TFA Admin(root).");
                // Ends the whole JVM, including the monitor thread already started, before any
                // acceptor or consumer is created.
                System.exit(0);
            }
        }

        try
        {
            Output.print("Starting the Receiver Connection Acceptor thread...");
            // The acceptor runs on its own named thread, and the status loop below is reached only
            // after ManageReceiver.startConsumer returns.
            ConnectionAcceptor = new ReceiverConnectionAcceptorSSL();
            ConnectionAcceptorThread = new Thread(ConnectionAcceptor, "ReceiverConnectionAcceptor");
            ConnectionAcceptorThread.start();

            ManageReceiver.startConsumer();

            // Wait till the server has to stop
            while (true)
            {
                // Only the first line is read, trimmed and compared without case, every 2 seconds.
                // An empty file (as while it is rewritten) is read again at the next poll; a missing
                // file throws here, which ends the loop through the catch below without stopping
                // either thread.
                BufferedReader reader = new BufferedReader(new FileReader(oracle.rat.tfa.util.Properties.statusFileName));
                String str = reader.readLine();
                reader.close();
                if (str != null && str.trim().equalsIgnoreCase("stop"))
                {
                    // stop server
                    while ((ConnectionAcceptorThread != null) && (ConnectionAcceptorThread.isAlive()))
                    {
                        Output.printTrace("Interrupting Receiver Connection Acceptor Thread from TFARMain", 3);
                        ConnectionAcceptorThread.interrupt();
                        Thread.sleep(500);
                    }
                    // also stop the message consumer thread
                    ManageReceiver.stopConsumer();
                    // break from the while loop
                    break;
                }

                Thread.sleep(2000);
            }
        }
        catch (Exception e)
        {
            // Any exception, such as a missing status file or an interrupted sleep, ends the
            // polling here; the finally block traces shutdown on both this path and the normal
            // stop path.
            Output.printTrace("ReceiverConnectionAcceptor: Exception", 1);
            e.printStackTrace();
        }
        finally
        {
            Output.printTrace("TFA Receiver main shutting down", 1);
        }

    }

    /**
     * A missing file only traces and leaves every receiver setting as it was. Keys are applied in
     * order, and a value that Integer.parseInt rejects throws into the catch, which skips every
     * setting after it.
     */
    private static void readRConfigPropertiesFile()
    {
        //Read properties file if exists
        if (!(new File(oracle.rat.tfa.util.Properties.rconfigPropertiesFile)).exists())
        {
            Output.printTrace("R Config file not found - " + oracle.rat.tfa.util.Properties.rconfigPropertiesFile, 1);
            return;
        }
        try
        {
            java.util.Properties prop = new java.util.Properties();
            try (FileInputStream in = new FileInputStream(oracle.rat.tfa.util.Properties.rconfigPropertiesFile))
            {
                prop.load(in);
            }

            String repository = oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.repository");
            String port = oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.port");
            RGlobal.setProperty("r.repository", repository, "STRING");
            RGlobal.setProperty("r.port", port, "INTEGER");
            Global.setTraceLevel(Integer.parseInt(oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.tracelevel")));
            // r.maxLogSize is given in megabytes, so 10 becomes 10 * 1024 * 1024 = 10485760 bytes;
            // the multiplication is in int, so values above 2047 overflow.
            Global.setMaxLogSize(Integer.parseInt(oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.maxLogSize")) * 1024 * 1024);
            Global.setMaxLogCount(Integer.parseInt(oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.maxLogCount")));

            String cipherSuite = oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.cipherSuite");
            if (cipherSuite != null)
            {
                oracle.rat.tfa.util.Properties.cipherSuite = cipherSuite.trim();
            }
            // Check if restrictedProtocols is set
            String restrictedProtocols = oracle.rat.tfa.util.Properties.getTFAProperty(prop, "r.restrictedProtocols");
            if (restrictedProtocols != null)
            {
                // Entries are split on commas without trimming, so "TLSv1, TLSv1.1" adds "TLSv1"
                // and " TLSv1.1" with a leading space.
                String RestrictedP[] = restrictedProtocols.split(",");
                for (String P : RestrictedP)
                {
                    Global.restrictedProtocols.add(P);
                }
            }
        }
        catch (Exception _e)
        {
            Output.printTrace("Exception found while reading R config file - " + oracle.rat.tfa.util.Properties.rconfigPropertiesFile, 1);
            _e.printStackTrace();
        }
    }

    /**
     * Loads the encrypted serverKeyStorePass value and stores it, decrypted by EncryptionUtil, as
     * the receiver keystore password. Any failure, including a missing file, is only printed and
     * leaves the password unchanged.
     */
    public static void readSSLConfigR(String strSSLRPropertyFile)
    {
        try
        {
            java.util.Properties prop = new java.util.Properties();
            FileInputStream in = new FileInputStream(strSSLRPropertyFile);
            prop.load(in);
            in.close();

            oracle.rat.tfa.util.Properties.receiverKeyStorePassword = EncryptionUtil.decrypt(oracle.rat.tfa.util.Properties.getTFAProperty(prop, "serverKeyStorePass"));
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private static void printServerSocketInfo(SSLServerSocket s) {
        Output.printTrace("Server socket class: " + s.getClass(), 4);
        Output.printTrace("   Socker address = " + s.getInetAddress().toString(), 4);
        Output.printTrace("   Socker port = " + s.getLocalPort(), 4);
        Output.printTrace("   Need client authentication = " + s.getNeedClientAuth(), 4);
        Output.printTrace("   Want client authentication = " + s.getWantClientAuth(), 4);
        Output.printTrace("   Use client mode = " + s.getUseClientMode(), 4);
    }

    public static String getHostName()
    {
        // A new Host is built on each call; main calls this once and reuses the result for every
        // host-based path.
        Host host = new Host();
        return host.getHostname();
    }

    /**
     * Each line is matched with contains, and the value is cut at the fixed length of its key, so
     * keys must start the line: "ORACLE_BASE=/u01/app" gives "/u01/app". A later line with the
     * same key overwrites an earlier one. An IOException, including a missing file, is only
     * printed and leaves the fields as they were.
     */
    private static void readPropertiesFile()
    {
        BufferedReader bufferedReader_tfa_setup_txt = null;
        try
        {
            bufferedReader_tfa_setup_txt = new BufferedReader(new FileReader(oracle.rat.tfa.util.Properties.tfaPropertiesFile));
            String line;
            while ((line = bufferedReader_tfa_setup_txt.readLine()) != null)
            {
                if (line.contains("CRS_HOME="))
                {
                    // 9 is the length of "CRS_HOME=", as 12 and 13 below are the lengths of
                    // "ORACLE_BASE=" and "INSTALL_TYPE=".
                    oracle.rat.tfa.util.Properties.crsHome = line.substring(9);
                }
                else if (line.contains("ORACLE_BASE="))
                {
                    oracle.rat.tfa.util.Properties.oracleBase = line.substring(12);
                }
                else if (line.contains("INSTALL_TYPE="))
                    oracle.rat.tfa.util.Properties.installType = line.substring(13);
            }
        }
        catch (IOException _e)
        {
            Output.print("Properties : IOException in readPropertiesFile: " + _e.getMessage());
        }
        finally
        {
            try
            {
                if (null != bufferedReader_tfa_setup_txt)
                    bufferedReader_tfa_setup_txt.close();
            }
            catch (IOException _e)
            {
                Output.print("Properties : Exception in readPropertiesFile while closing resources: " + _e.getMessage());
            }

        }
    }

}
