// Example client: sends a collection zip to the receiver named in <home>/collector/collector.properties.
// java -cp "001_oracle/target/*:001_oracle/target/lib/*" <home>/UploadCollection.java <home> <zip> [prefix] [cluster]
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;

/**
 * Uploads one collection zip to the receiver named in the home's collector.properties. It sets the
 * shared trust store and key store password, opens an authenticated TLS socket, writes one header
 * line, streams the zip bytes and prints the receiver's one-line reply.
 */
public class UploadCollection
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
        File zip = new File(args[1]);
        SSLSocket s = SocketManager.getAuthenticatedSocketConnectionR(conf.getProperty("receiver.host"),
                Integer.parseInt(conf.getProperty("receiver.port")), conf.getProperty("receiver.hostkey"));
        if (s == null)
            throw new IllegalStateException("receiver refused the connection");
        OutputStream os = s.getOutputStream();
        // Header example: a 1024-byte a.zip with prefix p gives
        // "host:collection:name=a.zip;size=1024;prefix=p". The cluster argument is positional, so
        // it can only be given after a prefix.
        String line = new Host().getHostname() + ":collection:name=" + zip.getName() + ";size=" + zip.length()
                + (args.length > 2 ? ";prefix=" + args[2] : "") + (args.length > 3 ? ";cluster_name=" + args[3] : "");
        // Auto-flush on println pushes the header out before Files.copy writes raw bytes straight
        // to the socket stream.
        new PrintWriter(os, true).println(line);
        Files.copy(zip.toPath(), os);
        os.flush();
        // Blocks until the receiver sends a line or closes the connection.
        System.out.println("receiver: " + new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream())).readLine());
        s.close();
    }
}
