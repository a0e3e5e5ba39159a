package oracle.rat.tfa.receiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;

/**
 * Receiver settings. r.repository and r.port come through setProperty; readSettings takes the rest
 * from the receiver home.
 */
public class RGlobal
{
    public static String tfaHome;
    /** Root of the received files, collections and the Lucene index. */
    public static String repository;
    /** Port the receiver listens on. */
    public static int receiverPort;
    /** Host name of the main receiver records are forwarded to; null when this one is the main receiver. */
    public static String topic;
    /** Port of the main receiver. */
    public static int receiverPortForCollectors;
    /** Encrypted shared key per collector host name; "*" holds the key of any other host. */
    public static Map<String, String> collectorKeys = new HashMap<String, String>();
    /** Kafka bootstrap servers and topic of the received records. */
    public static String kafkaServers = "localhost:9092";
    public static String kafkaTopic = "tfar";

    /** Sets a setting from its text; type is "STRING" or "INTEGER". */
    public static void setProperty(String key, String value, String type)
    {
        Object v = "INTEGER".equals(type) ? (Object) Integer.valueOf(value.trim()) : value;
        if ("r.repository".equals(key))
            repository = (String) v;
        else if ("r.port".equals(key))
            receiverPort = (Integer) v;
        else
            Output.printTrace("RGlobal: unknown setting " + key, 1);
    }

    /**
     * Reads, from the home in Properties.tfaHome: r.kafka.servers, r.kafka.topic, r.mainReceiver
     * and r.mainReceiverPort (default r.port) from rconfig.properties; the collector keys from
     * receiver/internal/collectors.properties; the client keystore of r.ssl.properties
     * (clientKeyStore, relative to receiver/, with clientKeyStorePass), used to reach a main receiver.
     * A relative r.repository is taken from the home.
     */
    public static void readSettings()
    {
        tfaHome = Properties.tfaHome;
        String internal = tfaHome + File.separator + "receiver" + File.separator + "internal" + File.separator;
        if (repository != null && !new File(repository).isAbsolute())
            repository = new File(tfaHome, repository).getAbsolutePath();
        java.util.Properties rconfig = load(internal + "rconfig.properties");
        String v = Properties.getTFAProperty(rconfig, "r.kafka.servers");
        if (v != null)
            kafkaServers = v;
        v = Properties.getTFAProperty(rconfig, "r.kafka.topic");
        if (v != null)
            kafkaTopic = v;
        v = Properties.getTFAProperty(rconfig, "r.mainReceiver");
        topic = (v == null || v.isEmpty()) ? null : v;
        v = Properties.getTFAProperty(rconfig, "r.mainReceiverPort");
        receiverPortForCollectors = (v == null || v.isEmpty()) ? receiverPort : Integer.parseInt(v);

        java.util.Properties keys = load(internal + "collectors.properties");
        for (String host : keys.stringPropertyNames())
            collectorKeys.put(host, keys.getProperty(host).trim());

        java.util.Properties ssl = load(internal + "r.ssl.properties");
        v = Properties.getTFAProperty(ssl, "clientKeyStore");
        if (v != null)
        {
            try
            {
                Properties.trustStore = new File(v).isAbsolute() ? v : tfaHome + File.separator + "receiver" + File.separator + v;
                Properties.trustStorePassword = EncryptionUtil.decrypt(Properties.getTFAProperty(ssl, "clientKeyStorePass"));
                Properties.clientKeyStorePassword = Properties.trustStorePassword;
            }
            catch (Exception e)
            {
                Output.printTrace("RGlobal: cannot read the client keystore password : " + e, 1);
            }
        }
    }

    private static java.util.Properties load(String file)
    {
        java.util.Properties prop = new java.util.Properties();
        if (new File(file).exists())
        {
            try (InputStream in = new FileInputStream(file))
            {
                prop.load(in);
            }
            catch (Exception e)
            {
                Output.printTrace("RGlobal: failed to read " + file + " : " + e.getMessage(), 1);
            }
        }
        return prop;
    }
}
