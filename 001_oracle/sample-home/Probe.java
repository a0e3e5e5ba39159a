// Example: the port probes (receiver, private acceptor) and an authenticated connection to the receiver of <home>/collector/collector.properties.
// java -cp "001_oracle/target/*:001_oracle/target/lib/*" <home>/Probe.java <home> [shared key to try]
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;

public class Probe
{
    public static void main(String[] args) throws Exception
    {
        String dir = args[0] + "/collector/";
        java.util.Properties conf = new java.util.Properties();
        try (InputStream in = new FileInputStream(dir + "collector.properties"))
        {
            conf.load(in);
        }
        Properties.trustStore = dir + conf.getProperty("trustStore");
        Properties.trustStorePassword = EncryptionUtil.decrypt(conf.getProperty("trustStorePassword"));
        Properties.clientKeyStorePassword = Properties.trustStorePassword;
        String host = conf.getProperty("receiver.host");
        int port = Integer.parseInt(conf.getProperty("receiver.port"));
        String key = args.length > 1 ? EncryptionUtil.encrypt(args[1]) : conf.getProperty("receiver.hostkey");
        SSLSocket s = SocketManager.getAuthenticatedSocketConnectionR(host, port, key);
        System.out.println("authenticated connection: " + (s != null ? "yes" : "refused"));
        if (s != null)
            s.close();
        // ports to try: 5000 (nothing there), the receiver's and 7450 (the private acceptor stand-in, if started)
        try (FileWriter w = new FileWriter(dir + "probe.properties"))
        {
            w.write("usablePorts=5000," + port + ",7450\n");
        }
        Properties.configPropertiesFile = dir + "probe.properties";
        System.out.println("receiver found on port: " + SocketManager.getTFAPort(host));
        System.out.println("private acceptor found on port: " + SocketManager.getPrivatePort(host));
    }
}
