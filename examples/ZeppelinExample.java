/*
 * Plays the Zeppelin server's part for the notebook interpreter oracle.pgx.zeppelin.PgxInterpreter, and no more:
 * it starts Zeppelin 0.8.2's own interpreter process (org.apache.zeppelin.interpreter.remote.RemoteInterpreterServer),
 * creates the interpreter as registered in its interpreter-setting.json with pgx.* properties, and sends paragraphs
 * through Zeppelin's remote interpreter (thrift) API: open, interpret, cancel, completion, close. Each result is printed.
 *
 * Run (from the repository root, with the graph server stand-in listening on PORT):
 *   java -cp "005_zeppelin/target/*:005_zeppelin/target/lib/*" examples/ZeppelinExample.java http://127.0.0.1:PORT
 */

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import oracle.pgx.api.Pgx;
import oracle.pgx.api.ServerInstance;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TSimpleServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.apache.zeppelin.display.GUI;
import org.apache.zeppelin.interpreter.DefaultInterpreterProperty;
import org.apache.zeppelin.interpreter.Interpreter.RegisteredInterpreter;
import org.apache.zeppelin.interpreter.remote.RemoteInterpreterServer;
import org.apache.zeppelin.interpreter.thrift.CallbackInfo;
import org.apache.zeppelin.interpreter.thrift.InterpreterCompletion;
import org.apache.zeppelin.interpreter.thrift.RemoteInterpreterCallbackService;
import org.apache.zeppelin.interpreter.thrift.RemoteInterpreterContext;
import org.apache.zeppelin.interpreter.thrift.RemoteInterpreterResult;
import org.apache.zeppelin.interpreter.thrift.RemoteInterpreterResultMessage;
import org.apache.zeppelin.interpreter.thrift.RemoteInterpreterService;

public class ZeppelinExample {

  /** Interpreter group of the process, as the Zeppelin server names it: setting id + ":shared_process". */
  private static final String GROUP = "pgx:shared_process";

  /**
   * Set in main before runNotes runs: className and defaults by readInterpreterSetting, port by
   * the callback registration, and localRepo as a temporary directory.
   */
  private static String className;
  private static Map<String, String> defaults;
  private static int port;
  private static String localRepo;
  /** Graph session of each note's interpreter. */
  private static final Map<String, String> sessions = new HashMap<>();

  /**
   * Runs the whole sequence in order. It reads the registration, starts a callback server,
   * launches the interpreter process pointed at that callback and waits for it to report its port.
   * It then runs the notes and asks the process to shut down. The finally block kills the process
   * and stops the callback server even if a step fails.
   */
  public static void main(String[] args) throws Exception {
    if (args.length != 1) {
      System.err.println("usage: java -cp ... examples/ZeppelinExample.java <graph server base URL, e.g. http://127.0.0.1:PORT>");
      System.exit(2);
    }
    String baseUrl = args[0];

    // This must run before any properties() call, since that copies defaults.
    readInterpreterSetting();
    localRepo = Files.createTempDirectory("zeppelin-local-repo").toString();

    // The Zeppelin server's callback service: the interpreter process reports the port it listens on here.
    CompletableFuture<CallbackInfo> registered = new CompletableFuture<>();
    // Port 0 lets the OS pick a free port, bound to loopback only; the chosen port is passed to
    // the child process below.
    TServerSocket callbackSocket = new TServerSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    TServer callbackServer = new TSimpleServer(new TServer.Args(callbackSocket)
        .processor(new RemoteInterpreterCallbackService.Processor<RemoteInterpreterCallbackService.Iface>(
            registered::complete)));
    // serve blocks, so it runs on its own daemon thread, which does not keep the JVM alive.
    Thread callbackThread = new Thread(callbackServer::serve, "callback");
    callbackThread.setDaemon(true);
    callbackThread.start();

    // The interpreter process, with the arguments a Zeppelin server passes: callback host, callback port and the
    // port range (":" = any free port).
    File log = File.createTempFile("zeppelin-interpreter-process", ".log");
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    // The child uses the same java binary and classpath, so the interpreter and its registration
    // resource load there as they do here.
    Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        RemoteInterpreterServer.class.getName(), "127.0.0.1",
        Integer.toString(callbackSocket.getServerSocket().getLocalPort()), ":")
        .redirectErrorStream(true).redirectOutput(log).start();
    // Kills the child if this JVM exits before the finally block runs.
    Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
    System.out.println("interpreter process started (pid " + process.pid() + "), log: " + log);
    try {
      // Waits up to 120 s for the registration. A TimeoutException propagates, and the finally
      // block still destroys the process.
      port = registered.get(120, TimeUnit.SECONDS).getPort();
      System.out.println("interpreter process registered, thrift port " + port);
      runNotes(baseUrl);
      try (TTransport t = connect()) {
        new RemoteInterpreterService.Client(new TBinaryProtocol(t)).shutdown();
      } catch (TTransportException e) {
        // the process may exit before it answers
      }
      // waitFor returns false if the process has not exited within 20 s.
      System.out.println("\ninterpreter process shut down, exited: " + process.waitFor(20, TimeUnit.SECONDS));
    } finally {
      process.destroy();
      callbackServer.stop();
    }
    // Ends the JVM explicitly, whatever threads are still running.
    System.exit(0);
  }

  /**
   * Each note gets its own interpreter, created with its own properties map. note1 caps tables at
   * 3 rows and paragraphs at 5 s, note2 turns on pretty printing, and note3 allows two paragraphs
   * at once. After all paragraphs run, each note is closed and its graph session is checked.
   */
  private static void runNotes(String baseUrl) throws Exception {
    // note 1: plain text output, tables with pgx.maxResults, errors, cancel, timeout, completion
    Map<String, String> plain = properties(baseUrl);
    plain.put("pgx.maxResults", "3");
    plain.put("pgx.timeout", "5");
    createAndOpen("note1", plain);
    interpret("note1", "p1", "session");
    interpret("note1", "p2",
        "names = ['alpha', 'beta', 'gamma']\n"
        + "names.each { println \"hello \" + it }\n"
        + "names.size() * 2");
    interpret("note1", "p3",
        "builder = session.createGraphBuilder()\n"
        + "[1: 'alice', 2: 'bob', 3: 'carol', 4: 'dave', 5: 'erin'].each { id, name -> builder.addVertex(id).setProperty('name', name) }\n"
        + "builder.addEdge(1, 2); builder.addEdge(2, 3); builder.addEdge(3, 4); builder.addEdge(4, 5)\n"
        + "g = builder.build('people')\n"
        + "g.getNumVertices()");
    interpret("note1", "p4", "g.queryPgql(\"SELECT n.name AS name, m.name AS knows FROM MATCH (n) -> (m)\")");
    interpret("note1", "p5", "g.getVertexProperty('name').getValues()");
    interpret("note1", "p6", "g.queryPgql('SELECT n.age FROM MATCH (n)')\n'not reached'");
    cancelWhileRunning("note1", "p7", "Thread.sleep(60000)\n'not reached'", 2000);
    interpret("note1", "p8", "Thread.sleep(60000)\n'not reached within pgx.timeout'");
    // Cursor 11 is the length of "session.cre", so completion is asked at the end of the text.
    completion("note1", "p9", "session.cre", 11);

    // note 2: pgx.prettyprint
    Map<String, String> pretty = properties(baseUrl);
    pretty.put("pgx.prettyprint", "true");
    createAndOpen("note2", pretty);
    interpret("note2", "p1", "println 'a < b & \"c\"'\n[1, 2, 3]");
    interpret("note2", "p2", "[1, 2, 3].collect { it * }");

    // note 3: pgx.maxConcurrency = 2 lets two paragraphs run at the same time
    Map<String, String> parallel = properties(baseUrl);
    parallel.put("pgx.maxConcurrency", "2");
    createAndOpen("note3", parallel);
    String first = "println 'first started'\nThread.sleep(3000)\n'first done'";
    String second = "println 'second started'\nThread.sleep(3000)\n'second done'";
    runTogether("note3", first, second);
    // note 1 keeps the default of one paragraph at a time
    runTogether("note1", first, second);

    ServerInstance server = Pgx.getInstance(baseUrl);
    for (String note : new String[] { "note1", "note2", "note3" }) {
      try (TTransport t = connect()) {
        new RemoteInterpreterService.Client(new TBinaryProtocol(t)).close(note, className);
      }
      System.out.println("\n== close " + note + ": interpreter closed; graph session " + sessions.get(note) + " "
          + (destroyed(server, sessions.get(note)) ? "destroyed" : "STILL THERE"));
    }
  }

  /** Asks the graph server, through the client library, whether the session is gone. */
  private static boolean destroyed(ServerInstance server, String sessionId) throws Exception {
    // Polls up to 50 times at 100 ms intervals, so closing gets about 5 s to remove the session.
    for (int i = 0; i < 50; i++) {
      if (server.getSessionInfos().stream().noneMatch(info -> sessionId.equals(info.sessionId))) {
        return true;
      }
      Thread.sleep(100);
    }
    return false;
  }

  /** Reads the interpreter's registration resource as the Zeppelin server does and keeps its property defaults. */
  private static void readInterpreterSetting() throws Exception {
    // Only the first registered interpreter in the resource is used.
    try (Reader r = new InputStreamReader(
        ZeppelinExample.class.getClassLoader().getResourceAsStream("interpreter-setting.json"), StandardCharsets.UTF_8)) {
      List<RegisteredInterpreter> settings = new Gson().fromJson(r, new TypeToken<List<RegisteredInterpreter>>() { }.getType());
      RegisteredInterpreter setting = settings.get(0);
      className = setting.getClassName();
      defaults = new HashMap<>();
      for (DefaultInterpreterProperty p : setting.getProperties().values()) {
        defaults.put(p.getPropertyName(), String.valueOf(p.getDefaultValue()));
      }
      System.out.println("interpreter-setting.json: %" + setting.getGroup() + "." + setting.getName() + " -> " + className
          + ", properties " + defaults.keySet());
    }
  }

  /**
   * A fresh copy per note keeps one note's puts out of the other notes' maps.
   */
  private static Map<String, String> properties(String baseUrl) {
    Map<String, String> p = new HashMap<>(defaults);
    p.put("pgx.baseUrl", baseUrl);
    p.put("zeppelin.interpreter.localRepo", localRepo);
    return p;
  }

  /**
   * Each call opens a new connection. 120000 ms is the socket timeout in milliseconds, so a reply
   * that takes longer ends the call with an exception.
   */
  private static TTransport connect() throws Exception {
    // paragraphs here end within two minutes (pgx.timeout); a longer wait means the process failed to answer
    TSocket socket = new TSocket("127.0.0.1", port, 120_000);
    socket.open();
    return socket;
  }

  private static void createAndOpen(String note, Map<String, String> props) throws Exception {
    Map<String, String> shown = new HashMap<>(props);
    // Only non-empty pgx.* properties are printed; the full map is still sent.
    shown.keySet().removeIf(k -> !k.startsWith("pgx.") || props.get(k).isEmpty());
    System.out.println("\n== create interpreter for " + note + " with " + shown);
    try (TTransport t = connect()) {
      RemoteInterpreterService.Client client = new RemoteInterpreterService.Client(new TBinaryProtocol(t));
      client.createInterpreter(GROUP, note, className, props, "user");
      client.open(note, className);
      // Runs session.getId() as a paragraph named "open" to learn the graph session. Tags are
      // stripped from the first message so that an HTML-formatted result still yields the bare id.
      String id = client.interpret(note, className, "session.getId()", context(note, "open", "session.getId()"))
          .getMsg().get(0).getData().replaceAll("<[^>]*>", "").trim();
      sessions.put(note, id);
      System.out.println("== open " + note + ": console created, graph session " + id);
    }
  }

  private static RemoteInterpreterContext context(String note, String paragraph, String text) {
    String gui = new GUI().toJson();
    String runners = "[{\"noteId\":\"" + note + "\",\"paragraphId\":\"" + paragraph + "\"}]";
    // The same GUI JSON fills both GUI arguments, and runners lists the single note and paragraph
    // being run.
    return new RemoteInterpreterContext(note, paragraph, "pgx", "", text, "{}", "{}", gui, gui, runners);
  }

  /**
   * interpret blocks until the paragraph ends, so the connection stays open for the whole run.
   */
  private static RemoteInterpreterResult send(String note, String paragraph, String text) throws Exception {
    try (TTransport t = connect()) {
      return new RemoteInterpreterService.Client(new TBinaryProtocol(t))
          .interpret(note, className, text, context(note, paragraph, text));
    }
  }

  private static void interpret(String note, String paragraph, String text) throws Exception {
    System.out.println("\n== " + note + "/" + paragraph + ":\n" + indent(text, "  | "));
    long start = System.currentTimeMillis();
    RemoteInterpreterResult result = send(note, paragraph, text);
    print(result, System.currentTimeMillis() - start);
  }

  /**
   * send runs on a pool thread while this thread waits afterMillis, then sends cancel on a second
   * connection. The cancel carries the same note and paragraph ids as the running call.
   */
  private static void cancelWhileRunning(String note, String paragraph, String text, long afterMillis) throws Exception {
    System.out.println("\n== " + note + "/" + paragraph + " (cancelled after " + afterMillis + " ms):\n" + indent(text, "  | "));
    ExecutorService pool = Executors.newSingleThreadExecutor();
    long start = System.currentTimeMillis();
    try {
      Future<RemoteInterpreterResult> running = pool.submit(() -> send(note, paragraph, text));
      Thread.sleep(afterMillis);
      try (TTransport t = connect()) {
        new RemoteInterpreterService.Client(new TBinaryProtocol(t)).cancel(note, className, context(note, paragraph, text));
      }
      // The reported time includes the wait for the cancelled call to return.
      print(running.get(), System.currentTimeMillis() - start);
    } finally {
      pool.shutdown();
    }
  }

  private static void runTogether(String note, String first, String second) throws Exception {
    System.out.println("\n== " + note + ": two paragraphs sent at the same time:\n" + indent(first, "  | ") + "\n"
        + indent(second, "  | "));
    // Two threads let both sends be in flight at once. With two 3000 ms sleeps, the total is near
    // 3 s if they overlap and near 6 s if they run one after the other.
    ExecutorService pool = Executors.newFixedThreadPool(2);
    long start = System.currentTimeMillis();
    try {
      // Distinct paragraph ids, pa and pb, keep the two runs apart.
      Future<RemoteInterpreterResult> a = pool.submit(() -> send(note, "pa", first));
      Future<RemoteInterpreterResult> b = pool.submit(() -> send(note, "pb", second));
      print(a.get(), System.currentTimeMillis() - start);
      print(b.get(), System.currentTimeMillis() - start);
      System.out.println("  both done after " + (System.currentTimeMillis() - start) + " ms");
    } finally {
      pool.shutdown();
    }
  }

  private static void completion(String note, String paragraph, String buf, int cursor) throws Exception {
    System.out.println("\n== " + note + "/" + paragraph + ": completion of '" + buf + "' at " + cursor);
    try (TTransport t = connect()) {
      List<InterpreterCompletion> list = new RemoteInterpreterService.Client(new TBinaryProtocol(t))
          .completion(note, className, buf, cursor, context(note, paragraph, buf));
      System.out.println("  " + list);
    } catch (TApplicationException e) {
      // thrift reports a null list as a missing result
      System.out.println("  no completions (" + e.getMessage() + ")");
    }
  }

  private static void print(RemoteInterpreterResult result, long millis) {
    System.out.println("  -> " + result.getCode() + " after " + millis + " ms");
    for (RemoteInterpreterResultMessage m : result.getMsg()) {
      System.out.println("  [" + m.getType() + "]");
      System.out.println(indent(shorten(m.getData()), "    "));
    }
  }

  /** HTML stack traces run long; their start shows the error. */
  private static String shorten(String data) {
    // For example, 5000 characters of data print as the first 1200 followed by " ... (5000
    // characters)".
    return data.length() <= 1200 ? data : data.substring(0, 1200) + " ... (" + data.length() + " characters)";
  }

  private static String indent(String text, String prefix) {
    List<String> lines = new ArrayList<>();
    // The limit -1 keeps trailing empty strings, so text ending in a newline gets a final prefixed
    // empty line and empty text still gets one prefix.
    for (String line : text.split("\n", -1)) {
      lines.add(prefix + line);
    }
    return String.join("\n", lines);
  }
}
