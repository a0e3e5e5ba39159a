/*
 * Accepts TLS connections from collectors and gives each one to a pooled worker thread, which
 * reads a handshake line, runs the shared-key challenge and then carries out one command: a stream
 * of serialized messages (chunks written into per-host file copies, or move, empty and archive
 * commands on them), one delimited record, or a zip of a stated size. run owns the server socket,
 * the set of open client sockets and the worker pool, and closes all three when it ends. serve
 * removes its socket from the set when done. The constructor loads the receiver settings, which
 * openServerSocket and the handlers then read from RGlobal.
 */
package oracle.rat.tfa;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import oracle.rat.tfa.analysis.Globals.Global;
import oracle.rat.tfa.entity.Action;
import oracle.rat.tfa.entity.FileEntity;
import oracle.rat.tfa.receiver.ManageReceiver;
import oracle.rat.tfa.receiver.RGlobal;
import oracle.rat.tfa.receiver.SendToKafka;
import oracle.rat.tfa.receiver.TFAMessage;
import oracle.rat.tfa.util.EncryptionUtil;
import oracle.rat.tfa.util.Output;
import oracle.rat.tfa.util.Properties;
import oracle.rat.tfa.util.RandomString;
import oracle.rat.tfa.util.SocketManager;

/**
 * The receiver's TLS server on r.port, with the key of the receiver keystore. Each connection
 * starts with one line:
 * <ul>
 * <li>"host:checkTFAMain": answered "CheckOK" (port probe).</li>
 * <li>"host:randomkey:cid": the shared-key challenge of SocketManager.isAuthenticUser with the key
 * RGlobal.collectorKeys holds for host, then one command line:
 * "host:transferdata" followed by a serialized TFAMessage stream (log chunks, which are written to
 * the copy of the file under r.repository/files/host and published, and commands on those copies);
 * "host:remotecollection:KEY=VAL;..." (one record, published);
 * "host:collection:name=zip;size=bytes[;prefix=p][;cluster_name=c][;source=node]" followed by the
 * zip's bytes (stored under r.repository/collections and queued for the consumer, answered "OK").</li>
 * </ul>
 * The thread stops when interrupted.
 */
public class ReceiverConnectionAcceptorSSL implements Runnable
{
    /** Milliseconds a client has for each line of the handshake. */
    static final int AUTH_TIMEOUT = 10000;

    /** The classes a transferdata stream may hold: messages and what they are made of. */
    private static final ObjectInputFilter MESSAGES = ObjectInputFilter.Config.createFilter(TFAMessage.class.getName() + ";"
            + FileEntity.class.getName() + ";java.lang.String;java.lang.Long;java.lang.Number;!*");

    /**
     * A cached pool gives each live connection its own thread, so a long transferdata stream does
     * not hold up other clients.
     */
    private final ExecutorService workers = Executors.newCachedThreadPool();
    /**
     * A concurrent set, because workers remove their sockets while run's finally block may be
     * iterating it to close the ones still open.
     */
    private final Set<Socket> clients = ConcurrentHashMap.newKeySet();
    /**
     * Set once in run; it stays null if opening fails, which close accepts.
     */
    private volatile SSLServerSocket serverSocket;

    public ReceiverConnectionAcceptorSSL()
    {
        // Runs on the constructing thread, so the port, repository and collector keys are loaded
        // before run opens the socket.
        RGlobal.readSettings();
    }

    @Override
    public void run()
    {
        try
        {
            serverSocket = openServerSocket();
            Output.print("Receiver listening on port " + serverSocket.getLocalPort());
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    // The socket is registered before it is handed to a worker, so run's finally
                    // block can close it even if serve has not started yet.
                    final Socket s = serverSocket.accept();
                    clients.add(s);
                    workers.execute(() -> serve(s));
                }
                catch (SocketTimeoutException e)
                {
                    // look at the interrupt flag again
                }
            }
        }
        catch (Exception e)
        {
            // Any failure other than an accept timeout ends the loop; the finally block below
            // still releases everything.
            Output.printTrace("ReceiverConnectionAcceptorSSL: " + e, 1);
            e.printStackTrace();
        }
        finally
        {
            close(serverSocket);
            for (Socket s : clients)
                close(s);
            // shutdownNow interrupts the workers; closing their sockets above makes reads that are
            // blocked in serve throw, so serve's finally runs.
            workers.shutdownNow();
            Output.printTrace("ReceiverConnectionAcceptorSSL stopped", 1);
        }
    }

    private SSLServerSocket openServerSocket() throws Exception
    {
        // One password both loads the keystore and unlocks its key in kmf.init.
        char[] pass = Properties.receiverKeyStorePassword.toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(Properties.receiverKeyStore))
        {
            ks.load(in, pass);
        }
        // The platform-specific key manager factory is preferred; the default algorithm is used
        // only when none is returned.
        KeyManagerFactory kmf = SocketManager.getSystemSpecificKeyManager();
        if (kmf == null)
            kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext sc = SSLContext.getInstance("TLS");
        // Only key managers are given; the null trust managers and random source keep the
        // defaults, and clients are checked by the shared-key challenge rather than by
        // certificates.
        sc.init(kmf.getKeyManagers(), null, null);
        SSLServerSocket ss = (SSLServerSocket) sc.getServerSocketFactory().createServerSocket(RGlobal.receiverPort);
        // accept returns every 500 ms with SocketTimeoutException, which is how run gets to see an
        // interrupt.
        ss.setSoTimeout(500);
        // Keeps the enabled protocols that are not restricted: if TLSv1 and TLSv1.1 are restricted
        // and TLSv1 to TLSv1.3 are enabled, only TLSv1.2 and TLSv1.3 remain.
        List<String> protocols = new ArrayList<String>();
        for (String p : ss.getEnabledProtocols())
            if (!Global.restrictedProtocols.contains(p))
                protocols.add(p);
        ss.setEnabledProtocols(protocols.toArray(new String[0]));
        // Narrows to the one configured suite only when the JVM supports it; otherwise the default
        // suites stay.
        if (Properties.cipherSuite != null && SocketManager.isCipherSuiteSupported(Properties.cipherSuite))
            ss.setEnabledCipherSuites(new String[] {Properties.cipherSuite});
        return ss;
    }

    private void serve(Socket s)
    {
        try
        {
            // Each handshake read must complete within AUTH_TIMEOUT; the limit is lifted once the
            // client is authenticated, so long data streams are not cut off.
            s.setSoTimeout(AUTH_TIMEOUT);
            InputStream in = s.getInputStream();
            // Autoflush sends each reply line at once, because the client waits for it before
            // going on.
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            // Lines are read from the raw stream, so any serialized objects or zip bytes that
            // follow remain unread for the handlers.
            String line = readLine(in);
            if (line == null)
                return;
            // A limit of 3 keeps colons in the last field: "h1:remotecollection:MSG=a:b" splits
            // into "h1", "remotecollection" and "MSG=a:b".
            String[] f = line.split(":", 3);
            // The port probe is answered before any authentication.
            if (f.length >= 2 && f[1].equals("checkTFAMain"))
            {
                out.println("CheckOK");
                return;
            }
            // Short-circuit evaluation: authenticate runs only for a line in the randomkey form
            // that has all three fields.
            if (f.length < 3 || !f[1].equals("randomkey") || !authenticate(f[0], f[2], in, out))
            {
                Output.printTrace("Refused connection from " + s.getInetAddress() + " : " + f[0], 1);
                return;
            }
            line = readLine(in);
            if (line == null)
                return;
            // Zero means no timeout for the data that follows.
            s.setSoTimeout(0);
            f = line.split(":", 3);
            String host = f[0];
            // A line with no colon gives an empty command, which falls through to the unknown
            // branch.
            String command = f.length > 1 ? f[1] : "";
            Output.printTrace("Receiver: " + command + " from " + host, 3);
            if (command.equals("transferdata"))
                receiveData(host, in);
            else if (command.equals("remotecollection") && f.length == 3)
                receiveRecord(f[2]);
            else if (command.equals("collection") && f.length == 3)
                receiveCollection(host, f[2], in, out);
            else
                Output.printTrace("Receiver: unknown command " + line, 1);
        }
        catch (Exception e)
        {
            Output.printTrace("Receiver: connection from " + s.getInetAddress() + " ended : " + e, 1);
        }
        finally
        {
            // Runs on every path, including the early returns above.
            close(s);
            clients.remove(s);
        }
    }

    /**
     * Server side of the shared-key challenge: proves the key by encrypting the client's id, then
     * checks that the client returns this side's id and the key, both encrypted with the client id.
     */
    private boolean authenticate(String host, String clientId, InputStream in, PrintWriter out) throws Exception
    {
        // Looks up the host's own key first, then the "*" entry; with neither, the client gets
        // FAIL.
        String stored = RGlobal.collectorKeys.get(host);
        if (stored == null)
            stored = RGlobal.collectorKeys.get("*");
        if (stored == null)
        {
            out.println("FAIL");
            return false;
        }
        // The stored key is held encrypted and is decrypted here to give the shared key.
        String key = EncryptionUtil.decrypt(stored);
        // A new 16-character id for each connection, so the client's answer depends on this
        // connection.
        String serverId = new RandomString(16).nextString();
        // The first line proves that this side knows the key; the second is the challenge that the
        // client must answer.
        out.println(EncryptionUtil.encryptStr(clientId, key));
        out.println(EncryptionUtil.encryptStr(serverId, key));
        // Two answer lines are expected, each within AUTH_TIMEOUT.
        String idBack = readLine(in);
        String keyBack = readLine(in);
        boolean ok = false;
        try
        {
            // Both answers are decrypted with the client id as the key; a decryption error counts
            // as failure.
            ok = idBack != null && keyBack != null && EncryptionUtil.decryptStr(idBack, clientId).equals(serverId)
                    && EncryptionUtil.decryptStr(keyBack, clientId).equals(key);
        }
        catch (Exception e)
        {
            ok = false;
        }
        // The verdict is sent in both cases, so the client learns the outcome.
        out.println(ok ? "OK" : "FAIL");
        return ok;
    }

    private void receiveData(String host, InputStream in) throws Exception
    {
        // The constructor reads the stream header from the same raw stream, directly after the
        // command line.
        ObjectInputStream ois = new ObjectInputStream(in);
        // The filter is set before the first readObject; a class outside MESSAGES is rejected and
        // the exception ends the connection through serve's catch.
        ois.setObjectInputFilter(MESSAGES);
        while (true)
        {
            TFAMessage m;
            try
            {
                // A stream that ends at an object boundary ends the transfer normally.
                m = (TFAMessage) ois.readObject();
            }
            catch (EOFException e)
            {
                return;
            }
            // Every message must name the host from the command line, so its paths are resolved
            // under that host's directory.
            if (!host.equals(m.getHost()))
                throw new IOException("message for " + m.getHost() + " on connection of " + host);
            if (m.getCommand() != null)
                runCommand(m);
            else
                storeChunk(m);
        }
    }

    /** The receiver's copy of a collector file. */
    static File copyOf(String host, String path)
    {
        return new File(RGlobal.repository + File.separator + "files" + File.separator + host, path);
    }

    private static File within(File dir, File f) throws IOException
    {
        // Canonical paths resolve ".." and links, and the appended separator stops /r/files/h1x
        // from passing as under /r/files/h1; /r/files/h1/../h2/a becomes /r/files/h2/a and is
        // rejected.
        if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator))
            throw new IOException(f + " is not under " + dir);
        return f;
    }

    private static File checkedCopy(String host, String path) throws IOException
    {
        File files = new File(RGlobal.repository + File.separator + "files");
        // Two checks: the host directory must lie under files (a host of ".." fails), and the file
        // must lie under the host directory.
        return within(within(files, new File(files, host)), copyOf(host, path));
    }

    private void storeChunk(TFAMessage m) throws IOException
    {
        File copy = checkedCopy(m.getHost(), m.getFileName());
        // Creates the parent directories for nested file names.
        copy.getParentFile().mkdirs();
        // The String content is turned into bytes with the platform default charset.
        byte[] bytes = m.getContent().getBytes();
        try (RandomAccessFile raf = new RandomAccessFile(copy, "rw"))
        {
            // Writes at the message's offset, so a chunk can fill any range, and a write past the
            // end grows the file.
            raf.seek(m.getCurrentOffset());
            raf.write(bytes);
        }
        Output.printTrace("Received " + bytes.length + " bytes of " + m.getHost() + ":" + m.getFileName() + " at " + m.getCurrentOffset(), 3);
        // Published after the write, so lastModified and length describe the copy including this
        // chunk.
        SendToKafka.send(m.getHost(), m.getFileName(), m.getContent(), m.getCurrentOffset(), m.getPrevOffset(), m.getChunkId(), m.getChunkSize(),
                copy.getPath(), m.getFileCategory(), "NA", "NA", Long.toString(copy.lastModified()), Long.toString(copy.length()));
    }

    private void runCommand(TFAMessage m) throws IOException
    {
        String cmd = m.getCommand();
        File copy = checkedCopy(m.getHost(), m.getFileName());
        Output.printTrace("Receiver: " + cmd + " on " + copy, 3);
        if (cmd.startsWith("COMMAND:MOVETO="))
        {
            // The MOVETO target is a path relative to the host directory and is checked like the
            // source.
            File target = checkedCopy(m.getHost(), cmd.substring("COMMAND:MOVETO=".length()));
            target.getParentFile().mkdirs();
            copy.renameTo(target);
        }
        else if (cmd.startsWith("COMMAND:EMPTYFILE="))
        {
            // Opening without append truncates the file to zero length; a copy that does not exist
            // is not created.
            if (copy.exists())
                new FileOutputStream(copy).close();
        }
        else if (cmd.startsWith("COMMAND:ARCHIVE="))
        {
            // Each host has its own archive directory; the millisecond suffix gives repeated
            // archives of one file distinct names, such as alert.log.<millis>.
            File archive = new File(RGlobal.repository + File.separator + "archive" + File.separator + m.getHost());
            File target = within(archive, new File(archive, m.getFileName() + "." + System.currentTimeMillis()));
            target.getParentFile().mkdirs();
            copy.renameTo(target);
        }
        else
            Output.printTrace("Receiver: unknown command " + cmd, 1);
    }

    /** Publishes one "KEY=VAL;...;MSG=text;" record; MSG is the last field and may hold ";". */
    private void receiveRecord(String fields)
    {
        java.util.Map<String, String> v = new java.util.HashMap<String, String>();
        // MSG is cut off first because its text may hold ";" or "=": "NODENAME=n1;MSG=a;b;" gives
        // MSG "a;b" and head "NODENAME=n1;".
        int msgAt = fields.indexOf("MSG=");
        String head = msgAt < 0 ? fields : fields.substring(0, msgAt);
        if (msgAt >= 0)
        {
            String msg = fields.substring(msgAt + 4);
            v.put("MSG", msg.endsWith(";") ? msg.substring(0, msg.length() - 1) : msg);
        }
        for (String kv : head.split(";"))
        {
            int eq = kv.indexOf('=');
            // Pieces without "=" or with an empty key are skipped; a later duplicate key replaces
            // an earlier one.
            if (eq > 0)
                v.put(kv.substring(0, eq), kv.substring(eq + 1));
        }
        // "NONE" is passed on as null.
        String tfarFile = v.get("TFARFILE");
        SendToKafka.send(v.get("NODENAME"), v.get("FILENAME"), v.get("MSG"), number(v.get("CURRENTOFFSET")), number(v.get("PREVOFFSET")),
                number(v.get("CHUNKID")), number(v.get("CHUNKSIZE")), "NONE".equals(tfarFile) ? null : tfarFile, v.get("FILETYPE"),
                v.get("FIRSTTIME"), v.get("LASTTIME"), v.get("LASTMODIFIED"), v.get("FILESIZE"));
    }

    private static long number(String s)
    {
        try
        {
            // A missing field (null) or a non-numeric one gives 0.
            return Long.parseLong(s.trim());
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    /**
     * Stores the zip under r.repository/collections/source and queues its action; the default
     * source is the sending host, the default prefix the zip's name.
     */
    private void receiveCollection(String host, String fields, InputStream in, PrintWriter out) throws IOException
    {
        java.util.Map<String, String> v = new java.util.HashMap<String, String>();
        for (String kv : fields.split(";"))
        {
            int eq = kv.indexOf('=');
            if (eq > 0)
                v.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
        }
        // Only the last path element is kept, so "a/b/c.zip" is stored as c.zip directly in dir.
        String name = new File(v.get("name")).getName();
        // A missing or malformed size throws and ends the connection without a reply.
        long size = Long.parseLong(v.get("size"));
        String source = v.containsKey("source") ? v.get("source") : host;
        // "c.zip" gives the base "c" and the default prefix "c/".
        String base = name.endsWith(".zip") ? name.substring(0, name.length() - 4) : name;
        String prefix = v.containsKey("prefix") ? v.get("prefix") : base + "/";
        String cluster = v.containsKey("cluster_name") ? v.get("cluster_name") : Properties.getCName();
        // The source is also reduced to its last path element.
        File dir = new File(RGlobal.repository + File.separator + "collections" + File.separator + new File(source).getName());
        File zip = new File(dir, name);
        File destbase = new File(dir, base);
        destbase.mkdirs();
        try (OutputStream os = new FileOutputStream(zip))
        {
            byte[] buf = new byte[65536];
            // Reads exactly size bytes, never asking for more than remain; a stream that ends
            // early throws before any action is queued or OK is sent.
            long left = size;
            while (left > 0)
            {
                int r = in.read(buf, 0, (int) Math.min(buf.length, left));
                if (r < 0)
                    throw new EOFException("collection " + name + " ended " + left + " bytes early");
                os.write(buf, 0, r);
                left -= r;
            }
        }
        ManageReceiver.addAction(new Action("collection=" + zip.getPath() + ":destbase=" + destbase.getPath() + ":source=" + source
                + ":prefix=" + prefix + ":cluster_name=" + cluster));
        // OK is sent only after the zip is complete and its action is queued.
        out.println("OK");
        Output.printTrace("Received collection " + zip + " from " + host, 3);
    }

    /** One line read byte by byte, so nothing after it is taken from the stream. */
    private static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n')
            b.write(c);
        // null only when the stream ends before any byte is read; a last line without a newline is
        // still returned.
        if (c == -1 && b.size() == 0)
            return null;
        String line = b.toString();
        // Strips the "\r" of a CRLF line ending.
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    /**
     * Closes quietly and accepts null, so cleanup code can call it unconditionally.
     */
    private static void close(java.io.Closeable c)
    {
        try
        {
            if (c != null)
                c.close();
        }
        catch (IOException e)
        {
            // closing anyway
        }
    }
}
