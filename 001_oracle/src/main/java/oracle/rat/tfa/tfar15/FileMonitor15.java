package oracle.rat.tfa.tfar15;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.SSLSocket;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.db.DataAccessor;
import oracle.rat.tfa.db.DataAccessor.FileEntityDA;
import oracle.rat.tfa.entity.Host;
import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.SocketManager;

import org.apache.commons.io.monitor.FileAlterationListener;
import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.apache.commons.io.monitor.FileAlterationObserver;

/**
 * The collector's watcher: {@code FileMonitor15 <home>} watches the directories of the files listed
 * in &lt;home&gt;/collector/fileentities.txt and streams new content to the receiver named in
 * &lt;home&gt;/collector/collector.properties:
 * receiver.host, receiver.port, receiver.hostkey (this host's shared key, encrypted),
 * trustStore (client JKS, relative to collector/), trustStorePassword (encrypted),
 * clusterName, interval (ms between checks), tracelevel. When it stops, each listener's tracked
 * files are saved in &lt;home&gt;/collector/filelist.txt and handed back to the listeners at the
 * next start, so content sent before is not sent again.
 */
public class FileMonitor15
{
    public static FileAlterationMonitor monitor;
    static File savedList;

    public static void main(String[] args) throws Exception
    {
        start(args[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try { stop(); } catch (Exception e) { e.printStackTrace(); }
        }));
    }

    /** Sets up and starts the monitor; the monitor thread keeps running after this returns. */
    public static void start(String home) throws Exception
    {
        String dir = home + File.separator + "collector" + File.separator;
        Properties.tfaHome = home;
        Properties.logDir = home + File.separator + "log" + File.separator + "collector";
        Properties.setTraceLogFile();
        DataAccessor.fileEntityFile = dir + "fileentities.txt";

        java.util.Properties conf = new java.util.Properties();
        try (InputStream in = new FileInputStream(dir + "collector.properties"))
        {
            conf.load(in);
        }
        String receiver = Properties.getTFAProperty(conf, "receiver.host");
        int port = Integer.parseInt(Properties.getTFAProperty(conf, "receiver.port"));
        String hostkey = Properties.getTFAProperty(conf, "receiver.hostkey");
        String store = Properties.getTFAProperty(conf, "trustStore");
        Properties.trustStore = new File(store).isAbsolute() ? store : dir + store;
        Properties.trustStorePassword = EncryptionUtil.decrypt(Properties.getTFAProperty(conf, "trustStorePassword"));
        Properties.clientKeyStorePassword = Properties.trustStorePassword;
        Properties.clusterName = Properties.getTFAProperty(conf, "clusterName");
        String level = Properties.getTFAProperty(conf, "tracelevel");
        if (level != null)
            Global.setTraceLevel(Integer.parseInt(level));
        String interval = Properties.getTFAProperty(conf, "interval");

        // One long-lived connection carries the commands (move, empty, archive) of every listener
        SSLSocket sock = SocketManager.getAuthenticatedSocketConnectionR(receiver, port, hostkey);
        if (sock == null)
            throw new IllegalStateException("Cannot connect and authenticate to the receiver " + receiver + ":" + port);
        OutputStream os = sock.getOutputStream();
        new PrintWriter(os, true).println(new Host().getHostname().trim() + ":transferdata");
        ObjectOutputStream oos = new ObjectOutputStream(os);
        oos.flush();

        // The saved records of each directory, as dumpFileList wrote them, of the files still there
        savedList = new File(dir + "filelist.txt");
        Map<String, Map<File, String>> saved = new HashMap<String, Map<File, String>>();
        String savedDir = null;
        for (String line : savedList.exists() ? Files.readAllLines(savedList.toPath()) : new ArrayList<String>())
        {
            if (line.startsWith("directory="))
                savedDir = line.substring("directory=".length());
            else if (line.startsWith("key="))
            {
                File f = new File(line.substring(4, line.indexOf('~')));
                if (f.exists())
                    saved.computeIfAbsent(savedDir, k -> new HashMap<File, String>()).put(f, line);
            }
        }

        Set<String> dirs = new TreeSet<String>();
        for (String path : new FileEntityDA().pIdx.keySet())
            dirs.add(new File(path).getParent());
        monitor = new FileAlterationMonitor(interval == null ? 2000 : Long.parseLong(interval));
        int cnt = 0;
        for (String d : dirs)
        {
            // Observers are recursive: a folder under another watched folder gets none
            boolean nested = false;
            for (File p = new File(d).getParentFile(); p != null; p = p.getParentFile())
                nested |= dirs.contains(p.getPath());
            if (nested)
                continue;
            FileAlterationObserver observer = new FileAlterationObserver(d);
            observer.addListener(new FileAlterationListenerImpl15(receiver, oos, new File(d), ++cnt, saved.get(d), sock, port, hostkey));
            monitor.addObserver(observer);
        }
        monitor.start();
        Output.print("Watching " + dirs + " for receiver " + receiver + ":" + port);
    }

    /** Stops the monitor (if still running) and saves each listener's tracked files for the next start. */
    public static void stop() throws Exception
    {
        try
        {
            monitor.stop();
        }
        catch (IllegalStateException e)
        {
            // already stopped, as when no connection to the receiver could be made
        }
        savedList.delete();
        for (FileAlterationObserver o : monitor.getObservers())
            for (FileAlterationListener l : o.getListeners())
                ((FileAlterationListenerImpl15) l).dumpFileList(savedList, o.getDirectory().getPath());
    }
}
