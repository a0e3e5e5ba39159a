/*
 * Integration tests that run the receiver daemon end to end against a copy of sample-home and a
 * local Kafka broker. startDaemon sets everything up before any test: fresh JKS keystores, the
 * receiver's certificate trusted in the collector store, config rewritten to a free port and the
 * local broker, and TFARMain started on its own thread. Tests run in @Order and build on each
 * other: files made in test 4 are appended to in 5 and renamed or deleted in 6, and test 10 ends
 * the daemon, so it has to stay last. Results are read from disk: copies under
 * repository/files/<host>, the Lucene index, actions.txt and the archive folder.
 */
package oracle.rat.tfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.Collections;
import java.util.concurrent.Callable;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLSocket;

import oracle.rat.stubacceptor.PrivateConnAcceptor;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.receiver.ManageReceiver;
import oracle.rat.tfa.receiver.ProcessCollection;
import oracle.rat.tfa.receiver.RGlobal;
import oracle.rat.tfa.tfar15.FileMonitor15;
import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;

import org.apache.lucene.facet.DrillDownQuery;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * The receiver daemon on a copy of the sample home, with a Kafka broker on loopback: its
 * connections, the watcher, collections, indexing, forwarding and the stop file.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReceiverJobsTest
{
    /**
     * Store and key password for every keystore made by keytool; load opens the stores with it
     * too.
     */
    static final String PASS = "tfarpass1";
    /**
     * The shared key the tests expect the receiver to accept; it is encrypted with EncryptionUtil
     * for each connection.
     */
    static final String KEY = "sample-shared-key";

    /**
     * Static, so one directory serves all tests of the class and holds the daemon's home for the
     * whole run.
     */
    @TempDir
    static Path tmp;
    static Path home;
    static int port;
    static Thread daemon;
    /**
     * This machine's host name as Host reports it, trimmed. It names the per-host folders under
     * repository and starts each upload header.
     */
    static String me;

    @BeforeAll
    static void startDaemon() throws Exception
    {
        // Kafka has to run first, because its address is written into the receiver config below.
        String kafka = LocalKafka.bootstrap();
        port = LocalKafka.freePort();
        home = tmp.resolve("home");
        Path sample = Paths.get("sample-home");
        // Files.walk lists each directory before its contents, so directories exist before their
        // files are copied. The first path is sample-home itself, whose empty relative path
        // resolves to home, so that copy creates the home directory.
        try (Stream<Path> files = Files.walk(sample))
        {
            for (Path p : (Iterable<Path>) files::iterator)
                Files.copy(p, home.resolve(sample.relativize(p).toString()));
        }
        // Each key pair is stored under the alias "key". The receiver's CN is localhost, the host
        // name clients connect to.
        keystore("receiver/receiver.jks", "localhost");
        keystore("receiver/client.jks", "receiver");
        keystore("collector/client.jks", "collector");
        // Only the collector store gets the receiver's certificate. receiver/client.jks keeps just
        // its own key, which test 1 relies on.
        KeyStore trust = load("collector/client.jks");
        trust.setCertificateEntry("receiver", load("receiver/receiver.jks").getCertificate("key"));
        try (OutputStream out = Files.newOutputStream(home.resolve("collector/client.jks")))
        {
            trust.store(out, PASS.toCharArray());
        }
        // Arguments come in (old, new) pairs, and every occurrence of each old text is replaced.
        // If the sample text differs, nothing changes and no error is raised.
        edit("receiver/internal/rconfig.properties", "r.port=7443", "r.port=" + port, "localhost:9092", kafka, "r.kafka.topic=tfar", "r.kafka.topic=tfar-test");
        edit("collector/collector.properties", "receiver.port=7443", "receiver.port=" + port);
        String user = Properties.getEscapedUserName(System.getProperty("user.name"));
        Files.createDirectories(home.resolve("." + user));
        Files.write(home.resolve("." + user + "/" + user + "_mykey.rsa.pub"), new byte[0]);
        me = new Host().getHostname().trim();

        // main runs on its own thread because it only returns once the status file says stop, as
        // test 10 checks.
        daemon = new Thread(() -> TFARMain.main(new String[] {home.toString()}), "TFARMain");
        daemon.start();
        // A refused connection throws, and waitFor retries that until the 30 s limit; a successful
        // connect means the receiver is listening.
        waitFor(() -> {
            try (Socket s = new Socket("localhost", port))
            {
                return true;
            }
        });
        // Client-side settings that the SocketManager calls below use. Test 1 swaps the trust
        // store and restores this one.
        Properties.trustStore = home.resolve("collector/client.jks").toString();
        Properties.trustStorePassword = PASS;
        Properties.clientKeyStorePassword = PASS;
    }

    @AfterAll
    static void stopAll() throws Exception
    {
        // The watcher exists only if test 4 ran. The daemon thread itself is ended by test 10, not
        // here.
        if (FileMonitor15.monitor != null)
            FileMonitor15.stop();
        ManageReceiver.stopConsumer();
    }

    @Test
    @Order(1)
    void authenticatedConnectionNeedsTheReceiverCertificateInTheTrustStore() throws Exception
    {
        // receiver/client.jks holds no certificate of this receiver: refused, and nothing is added to it
        Properties.trustStore = home.resolve("receiver/client.jks").toString();
        // The store is reloaded so that SocketManager reads the newly set path.
        SocketManager.reloadStore();
        // Null means the handshake or authentication was refused.
        assertNull(SocketManager.getAuthenticatedSocketConnectionR("localhost", port, EncryptionUtil.encrypt(KEY)));
        // The refused connection must not have added the server's certificate: the store still
        // holds only its own alias.
        assertEquals(Collections.singletonList("key"), Collections.list(load("receiver/client.jks").aliases()));
        Properties.trustStore = home.resolve("collector/client.jks").toString();
        SocketManager.reloadStore();
        SSLSocket s = SocketManager.getAuthenticatedSocketConnectionR("localhost", port, EncryptionUtil.encrypt(KEY));
        assertNotNull(s);
        s.close();
    }

    @Test
    @Order(2)
    void portProbesFindTheReceiverAndThePrivateAcceptor() throws Exception
    {
        // Port 0 lets the OS choose the acceptor's port, and as a daemon thread the acceptor
        // cannot keep the JVM alive.
        PrivateConnAcceptor acceptor = new PrivateConnAcceptor(0);
        Thread t = new Thread(acceptor);
        t.setDaemon(true);
        t.start();
        try
        {
            Path conf = home.resolve("probe.properties");
            // The list puts a free port with no listener first, then the receiver, then the
            // acceptor. So getTFAPort must skip the dead port and find the receiver, while
            // getPrivatePort must find the acceptor.
            Files.write(conf, ("usablePorts=" + LocalKafka.freePort() + "," + port + "," + acceptor.getPort() + "\n").getBytes());
            Properties.configPropertiesFile = conf.toString();
            assertEquals(Integer.toString(port), SocketManager.getTFAPort("localhost"));
            assertEquals(Integer.toString(acceptor.getPort()), SocketManager.getPrivatePort("localhost"));
            // the node's own socket port is not probed
            Properties.socketPort = Integer.toString(acceptor.getPort());
            assertNull(SocketManager.getPrivatePort("localhost"));
        }
        finally
        {
            // Reset so that later probes no longer exclude the acceptor's port.
            Properties.socketPort = "0";
            acceptor.close();
        }
    }

    @Test
    @Order(3)
    void wrongSharedKeyIsRefused() throws Exception
    {
        // An encrypted key that differs from KEY must give no connection.
        assertNull(SocketManager.getAuthenticatedSocketConnectionR("localhost", port, EncryptionUtil.encrypt("not-the-key")));
    }

    @Test
    @Order(4)
    void watcherSendsExistingNewAndAppendedFiles() throws Exception
    {
        // a listed log in a folder under another watched one, long enough to be known again when renamed
        Path sys = Files.createDirectories(home.resolve("watched/sys")).resolve("alert_sys.log");
        // Eight copies of the line give the log enough content to be recognised after the rename
        // in test 6.
        Files.write(sys, String.join("", Collections.nCopies(8, "kernel: boot line of the system log\n")).getBytes());
        // Adds the new log to the collector's file list, in its tilde-separated form.
        Files.write(home.resolve("collector/fileentities.txt"), "watched/sys/alert_sys.log~Alert Log~OS~~\n".getBytes(), StandardOpenOption.APPEND);
        FileMonitor15.start(home.toString());
        Path existing = home.resolve("watched/alert_db1.log");
        Path created = home.resolve("watched/alert_new.log");
        String before = new String(Files.readAllBytes(existing));
        // Files present before the watcher starts must be copied whole.
        waitFor(() -> before.equals(copy(existing)) && new String(Files.readAllBytes(sys)).equals(copy(sys)));
        Files.write(existing, "appended error line\n".getBytes(), StandardOpenOption.APPEND);
        Files.write(created, "first line of a new log\n".getBytes());
        String whole = new String(Files.readAllBytes(existing));
        // The copy of the appended file must equal the whole file, and a file created after the
        // start must be copied too.
        waitFor(() -> whole.equals(copy(existing)) && "first line of a new log\n".equals(copy(created)));
    }

    @Test
    @Order(5)
    void appendedLinesAreIndexedOnceAcrossARestartAndAfterEmptying() throws Exception
    {
        Path created = home.resolve("watched/alert_new.log");
        Path sys = home.resolve("watched/sys/alert_sys.log");
        // Restarting the watcher tests that lines already indexed before a restart are not indexed
        // a second time.
        FileMonitor15.stop();
        FileMonitor15.start(home.toString());
        // past the first check, which replays the restored files
        Thread.sleep(1500);
        Files.write(created, "zebracorn failure appended\n".getBytes(), StandardOpenOption.APPEND);
        Files.write(sys, "unicornfish panic\n".getBytes(), StandardOpenOption.APPEND);
        // Exactly one hit for the new line on the created file. The other term is only waited for,
        // and its count is checked after the marker.
        waitFor(() -> hits(new TermQuery(new Term("Contents", "zebracorn"))) == 1 && hits(new TermQuery(new Term("Contents", "unicornfish"))) > 0);
        // a later record: anything sent twice is indexed by the time it is
        Files.write(home.resolve("watched/alert_db1.log"), "marker line\n".getBytes(), StandardOpenOption.APPEND);
        // Once the later marker is indexed, any duplicate from before would be too, so the counts
        // of exactly 1 below are final.
        waitFor(() -> hits(new TermQuery(new Term("Contents", "marker"))) == 1);
        assertEquals(1, hits(new TermQuery(new Term("Contents", "unicornfish"))));
        assertEquals(1, hits(new TermQuery(new Term("Contents", "first"))));
        // The copy holds each line exactly once, in file order.
        assertEquals("first line of a new log\nzebracorn failure appended\n", copy(created));
        // Truncating to zero must empty the copy. New text written after that must then be copied
        // from the start of the file, not from the old offset.
        Files.write(created, new byte[0]);
        waitFor(() -> "".equals(copy(created)));
        Files.write(created, "written after emptying\n".getBytes());
        waitFor(() -> "written after emptying\n".equals(copy(created)));
    }

    @Test
    @Order(6)
    void filesDeletedInOneCheckAreAllArchivedAndARenamedOneMoved() throws Exception
    {
        Path sys = home.resolve("watched/sys/alert_sys.log");
        Path renamed = home.resolve("watched/sys/alert_sys.log.1");
        String content = new String(Files.readAllBytes(sys));
        Path[] watched = {home.resolve("watched/alert_db1.log"), home.resolve("watched/alert_new.log")};
        // One rename and two deletes, done together so the watcher sees them in a single check.
        Files.move(sys, renamed);
        for (Path p : watched)
            Files.delete(p);
        // The two deleted files lose their copies, and the renamed file's copy appears under its
        // new name with the same content.
        waitFor(() -> copy(watched[0]) == null && copy(watched[1]) == null && content.equals(copy(renamed)));
        assertNull(copy(sys));
        try (Stream<Path> archived = Files.walk(home.resolve("repository/archive")))
        {
            // Only the two deleted files are archived; the renamed one is moved, not archived.
            assertEquals(2, archived.filter(Files::isRegularFile).count());
        }
    }

    @Test
    @Order(7)
    void collectionIsProcessedAndIndexed() throws Exception
    {
        // "OK" is the first line of the receiver's reply and only means the upload was accepted.
        assertEquals("OK", upload("coll1.zip", collectionZip()));
        // A completed collection is logged in actions.txt with the path where the zip was stored,
        // under repository/collections/<host>.
        waitFor(() -> actions().contains("~COMPLETE~~collection=" + home.resolve("repository/collections/" + me + "/coll1.zip")));
        DrillDownQuery byFacet = new DrillDownQuery(ManageReceiver.facetsConfig());
        byFacet.add("filetype", "System Messages Log");
        // Only one inventory entry has the type System Messages Log, so the facet drill-down must
        // find exactly one document.
        waitFor(() -> hits(byFacet) == 1 && hits(new TermQuery(new Term("Contents", "messages"))) == 1);
        // The expected name joins the prefix coll1/ and the inventory path /var/log/messages,
        // which gives the double slash.
        assertEquals(1, hits(new TermQuery(new Term("filename", "coll1//var/log/messages"))));
        // The usage log must record this host between tildes.
        assertTrue(new String(Files.readAllBytes(home.resolve("repository/client_usage.log"))).contains("~" + me + "~"));
    }

    @Test
    @Order(8)
    void badZipMarksTheActionFailed() throws Exception
    {
        // Bytes that are not a zip are still accepted; the failure only shows later in
        // actions.txt.
        assertEquals("OK", upload("bad.zip", "this is not a zip".getBytes()));
        waitFor(() -> actions().contains("~FAILED~Unzip failed~collection=" + home.resolve("repository/collections/" + me + "/bad.zip")));
    }

    @Test
    @Order(9)
    void recordIsForwardedToTheMainReceiver() throws Exception
    {
        // The forward target is named localhost, so a machine whose host name is also localhost
        // could not be told apart from it.
        assumeFalse(me.equals("localhost"), "needs a host name other than the main receiver's");
        Path metrics = tmp.resolve("fwd_metrics.txt");
        Files.write(metrics, "cpu 3\n".getBytes());
        // Points forwarding at this same receiver, and registers the encrypted key under this
        // host's name for the connection.
        RGlobal.topic = "localhost";
        RGlobal.receiverPortForCollectors = port;
        RGlobal.collectorKeys.put(me, EncryptionUtil.encrypt(KEY));
        try
        {
            new ProcessCollection().processExtraFile(metrics.toFile(), "node9", "fwd", "cluster9");
        }
        finally
        {
            // Cleared in finally so that later code does not forward.
            RGlobal.topic = null;
        }
        // The forwarded record is indexed with the name fwd/fwd_metrics.txt and the cluster given
        // to processExtraFile.
        waitFor(() -> hits(new TermQuery(new Term("filename", "fwd/fwd_metrics.txt"))) == 1);
        assertEquals(1, hits(new TermQuery(new Term("cluster", "cluster9"))));
    }

    @Test
    @Order(10)
    void stopInTheStatusFileEndsTheDaemon() throws Exception
    {
        // an empty file, as while it is rewritten, is not "stop"
        Path status = home.resolve("receiver/internal/receiver_runstatus.txt");
        // The daemon must keep running for 2.5 s with an empty file.
        Files.write(status, new byte[0]);
        Thread.sleep(2500);
        assertTrue(daemon.isAlive());
        // Padding and capitals must still be read as stop, so the word has to be trimmed and
        // compared without regard to case.
        Files.write(status, " Stop \n".getBytes());
        daemon.join(20000);
        assertFalse(daemon.isAlive());
        // Once the daemon ends its port is closed, so a connect attempt throws.
        assertThrows(java.io.IOException.class, () -> new Socket("localhost", port).close());
    }

    /**
     * The protocol is a header line giving the name, size, prefix and cluster, followed by exactly
     * size bytes of zip, and then the receiver's reply line. Every upload uses the prefix coll1/.
     */
    private static String upload(String name, byte[] zip) throws Exception
    {
        SSLSocket s = SocketManager.getAuthenticatedSocketConnectionR("localhost", port, EncryptionUtil.encrypt(KEY));
        try
        {
            OutputStream os = s.getOutputStream();
            os.write((me + ":collection:name=" + name + ";size=" + zip.length + ";prefix=coll1/;cluster_name=c1\n").getBytes());
            os.write(zip);
            os.flush();
            return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        }
        finally
        {
            s.close();
        }
    }

    /** A collection of this host: inventory, a metrics file and a .zip.txt summary. */
    private static byte[] collectionZip() throws Exception
    {
        // The %s slots are the host name, the file name and the file type; the other fields are
        // fixed.
        String file = "<file><hostname>%s</hostname><file_name>%s</file_name><file_type>%s</file_type><instance>NA</instance>"
                + "<database>NA</database><component>OS</component><first_timestamp>2026-12-01</first_timestamp>"
                + "<last_timestamp>2026-12-02</last_timestamp><last_modified>1</last_modified><size>10</size></file>";
        String inventory = "<inventory>" + String.format(file, me, "/var/log/messages", "System Messages Log")
                + String.format(file, me, "/u01/diag/alert_db1.log", "Alert Log") + "</inventory>";
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b))
        {
            // Entry names are built from the host name: <host>.zip_inventory.xml,
            // <host>/<host>_metrics.txt and <host>_coll1.zip.txt.
            entry(z, me + ".zip_inventory.xml", inventory);
            entry(z, me + "/" + me + "_metrics.txt", "cpu 12\n");
            entry(z, me + "_coll1.zip.txt", "Start date : Thu Dec 17 2026 09:00:00 UTC\nEvents triggering the collection\nEvent: disk full\n");
        }
        return b.toByteArray();
    }

    private static void entry(ZipOutputStream z, String name, String text) throws Exception
    {
        z.putNextEntry(new ZipEntry(name));
        z.write(text.getBytes(StandardCharsets.UTF_8));
        z.closeEntry();
    }

    private static String actions() throws Exception
    {
        Path p = home.resolve("receiver/internal/actions.txt");
        // Returns empty before the first action is written, so contains() is just false while
        // waitFor polls.
        return Files.exists(p) ? new String(Files.readAllBytes(p)) : "";
    }

    private static String copy(Path watched) throws Exception
    {
        // The copy mirrors the canonical absolute path under the host's folder. File(parent,
        // child) appends an absolute child, so /t/home/watched/a.log maps to
        // home/repository/files/<host>/t/home/watched/a.log. Returns null when there is no copy.
        File c = new File(home.resolve("repository/files/" + me).toFile(), watched.toFile().getCanonicalPath());
        return c.exists() ? new String(Files.readAllBytes(c.toPath())) : null;
    }

    private static int hits(Query q) throws Exception
    {
        try (FSDirectory dir = FSDirectory.open(home.resolve("repository/index")))
        {
            // Returns 0 instead of throwing before the receiver's first commit creates the index.
            if (!DirectoryReader.indexExists(dir))
                return 0;
            // A new reader on each call sees every commit made since the last call.
            try (DirectoryReader r = DirectoryReader.open(dir))
            {
                return new IndexSearcher(r).count(q);
            }
        }
    }

    private static KeyStore load(String path) throws Exception
    {
        KeyStore ks = KeyStore.getInstance("JKS");
        try (FileInputStream in = new FileInputStream(home.resolve(path).toFile()))
        {
            ks.load(in, PASS.toCharArray());
        }
        return ks;
    }

    private static void keystore(String path, String cn) throws Exception
    {
        // Uses keytool from the running JDK. The key is valid for 365 days and both passwords are
        // PASS.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "key", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=" + cn, "-storetype", "JKS", "-keystore", home.resolve(path).toString(),
                "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
        // Reading the merged output to the end keeps keytool from blocking on a full pipe; a zero
        // exit code is then asserted.
        p.getInputStream().readAllBytes();
        assertEquals(0, p.waitFor());
    }

    private static void edit(String path, String... replacements) throws Exception
    {
        Path p = home.resolve(path);
        String s = new String(Files.readAllBytes(p));
        // Each pair is applied to the result of the one before, and an odd count throws on the
        // last index.
        for (int i = 0; i < replacements.length; i += 2)
            s = s.replace(replacements[i], replacements[i + 1]);
        Files.write(p, s.getBytes());
    }

    private static void waitFor(Callable<Boolean> check) throws Exception
    {
        // Exceptions from the check count as "not yet" and are rethrown only after the 30 s limit.
        // A false result after the limit throws AssertionError, and the check is polled every 250
        // ms.
        long end = System.currentTimeMillis() + 30000;
        while (true)
        {
            try
            {
                if (check.call())
                    return;
            }
            catch (Exception e)
            {
                if (System.currentTimeMillis() > end)
                    throw e;
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met within 30 s");
            Thread.sleep(250);
        }
    }
}
