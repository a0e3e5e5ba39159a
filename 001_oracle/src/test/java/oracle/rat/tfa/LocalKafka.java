/*
 * Starts one Kafka node on loopback that acts as both broker and controller in KRaft mode, and
 * returns its client address. It starts at most once per JVM. The first call to bootstrap() picks
 * two free ports and writes a server.properties file into a new temp directory. It then formats
 * the storage there with a random cluster id, starts the server and registers a shutdown hook.
 * Later calls return the cached address. Tests also use freePort for ports of their own.
 */
package oracle.rat.tfa;

import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import kafka.server.KafkaConfig;
import kafka.server.KafkaRaftServer;
import kafka.tools.StorageTool;

import org.apache.kafka.common.Uuid;
import org.apache.kafka.common.utils.Time;

/** A single-node Kafka broker (KRaft) on loopback, started once per test JVM. */
public class LocalKafka
{
    /**
     * Null until a start has fully succeeded. If the start throws before the assignment, the field
     * stays null, and the next call tries again with new ports and a new directory.
     */
    private static String bootstrap;

    /**
     * Synchronized so that test classes calling at the same time cannot start two brokers.
     */
    public static synchronized String bootstrap() throws Exception
    {
        if (bootstrap != null)
            return bootstrap;
        // Keeps any level already given on the command line. Otherwise the simple logger defaults
        // to warn, which keeps the broker's startup logging quiet.
        System.getProperties().putIfAbsent("org.slf4j.simpleLogger.defaultLogLevel", "warn");
        // One port serves clients and the other serves the controller quorum.
        int port = freePort(), controller = freePort();
        Path dir = Files.createTempDirectory("tfa-kafka");
        Properties p = new Properties();
        p.put("process.roles", "broker,controller");
        p.put("node.id", "1");
        // The voter id 1 must equal node.id, because this node is the only voter.
        p.put("controller.quorum.voters", "1@localhost:" + controller);
        p.put("listeners", "PLAINTEXT://localhost:" + port + ",CONTROLLER://localhost:" + controller);
        p.put("advertised.listeners", "PLAINTEXT://localhost:" + port);
        p.put("controller.listener.names", "CONTROLLER");
        p.put("listener.security.protocol.map", "CONTROLLER:PLAINTEXT,PLAINTEXT:PLAINTEXT");
        p.put("log.dirs", dir.resolve("logs").toString());
        // With a single broker, the internal topics can only have one replica.
        p.put("offsets.topic.replication.factor", "1");
        p.put("transaction.state.log.replication.factor", "1");
        p.put("transaction.state.log.min.isr", "1");
        // Consumer groups get their partitions at once, with no wait before the first rebalance.
        p.put("group.initial.rebalance.delay.ms", "0");
        Path conf = dir.resolve("server.properties");
        try (FileOutputStream out = new FileOutputStream(conf.toFile()))
        {
            p.store(out, null);
        }
        // KRaft log directories must be formatted with a cluster id before the server starts; the
        // tool reads the file written just above.
        StorageTool.execute(new String[] {"format", "-t", Uuid.randomUuid().toString(), "-c", conf.toString()});
        KafkaRaftServer server = new KafkaRaftServer(KafkaConfig.fromProps(p), Time.SYSTEM);
        server.startup();
        // Stops the broker when the JVM exits; the temp directory is left in place.
        Runtime.getRuntime().addShutdownHook(new Thread(server::shutdown));
        bootstrap = "localhost:" + port;
        return bootstrap;
    }

    /**
     * Binding port 0 lets the OS choose a free port; the socket is closed before the number is
     * returned.
     */
    public static int freePort() throws Exception
    {
        try (ServerSocket s = new ServerSocket(0))
        {
            return s.getLocalPort();
        }
    }
}
