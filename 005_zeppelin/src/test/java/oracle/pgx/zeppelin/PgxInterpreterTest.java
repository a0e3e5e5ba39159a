/*
 * Tests the Zeppelin interpreter the way a host drives it. Properties are built from the defaults
 * registered in interpreter-setting.json, the stub server's URL and per-test overrides. An
 * interpreter is opened, and paragraphs are passed to interpret with a freshly built context. One
 * shared interpreter with maxResults 2 holds a small graph, built once in start, for the tests
 * that only read. Tests that need other settings open their own interpreter and close it in
 * finally. Results are checked by code, message type and text.
 */
package oracle.pgx.zeppelin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import oracle.pgx.api.MapIterable;
import oracle.pgx.stubserver.PgxStubServer;

import org.apache.zeppelin.interpreter.Interpreter;
import org.apache.zeppelin.interpreter.Interpreter.RegisteredInterpreter;
import org.apache.zeppelin.interpreter.InterpreterContext;
import org.apache.zeppelin.interpreter.InterpreterContextRunner;
import org.apache.zeppelin.interpreter.InterpreterResult;
import org.apache.zeppelin.interpreter.InterpreterResult.Code;
import org.apache.zeppelin.interpreter.InterpreterResult.Type;
import org.apache.zeppelin.scheduler.Job;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The interpreter's jobs, each run through {@link PgxInterpreter} as a Zeppelin host drives it, against the graph
 * server stand-in.
 */
class PgxInterpreterTest {

  /**
   * One stub server for all tests; every interpreter opened here connects to its base URL.
   */
  static PgxStubServer server;
  /** One interpreter with default settings and pgx.maxResults=2, shared by the tests that only read. */
  static PgxInterpreter shared;

  @BeforeAll
  static void start() throws Exception {
    server = PgxStubServer.start(0);
    // maxResults 2 is set on the shared interpreter, so table tests below expect at most two data
    // rows.
    shared = open("pgx.maxResults", "2");
    // Builds three named vertices joined in a cycle 1→2→3→1 and binds the graph as g, which later
    // paragraphs on the shared interpreter use.
    run(shared, "b = session.createGraphBuilder()\n"
        + "[1: 'alice', 2: 'bob', 3: 'carol'].each { id, n -> b.addVertex(id).setProperty('name', n) }\n"
        + "b.addEdge(1, 2); b.addEdge(2, 3); b.addEdge(3, 1)\n"
        + "g = b.build('people')");
  }

  @AfterAll
  static void stop() {
    // The shared interpreter is closed while the server it holds a session on is still running.
    shared.close();
    server.stop();
  }

  /** Properties as a host passes them: the registered defaults, the stand-in's URL, then the given pairs. */
  static Properties properties(String... pairs) throws Exception {
    // Starts from the registered defaults; a null default becomes the string "null" through
    // String.valueOf.
    Properties p = new Properties();
    for (RegisteredInterpreter setting : registration()) {
      setting.getProperties().forEach((k, v) -> p.setProperty(k, String.valueOf(v.getDefaultValue())));
    }
    // Set after the defaults so the registered baseUrl value is replaced by the stub server's
    // address.
    p.setProperty("pgx.baseUrl", server.getBaseUrl());
    // Pairs are read two at a time and override earlier values. An odd count leaves the last key
    // without a value and throws ArrayIndexOutOfBoundsException.
    for (int i = 0; i < pairs.length; i += 2) {
      p.setProperty(pairs[i], pairs[i + 1]);
    }
    return p;
  }

  static List<RegisteredInterpreter> registration() throws Exception {
    // Reads the registration file from the interpreter's own class loader, as a host finds it on
    // the classpath.
    try (Reader r = new InputStreamReader(
        PgxInterpreter.class.getClassLoader().getResourceAsStream("interpreter-setting.json"), StandardCharsets.UTF_8)) {
      return new Gson().fromJson(r, new TypeToken<List<RegisteredInterpreter>>() { }.getType());
    }
  }

  static PgxInterpreter open(String... pairs) throws Exception {
    PgxInterpreter interpreter = new PgxInterpreter(properties(pairs));
    interpreter.open();
    return interpreter;
  }

  static InterpreterContext context(String paragraph) {
    // A runner that does nothing; the context only needs one listed runner.
    InterpreterContextRunner runner = new InterpreterContextRunner("note", paragraph) {
      @Override
      public void run() {
      }
    };
    // The paragraph id is the only field that differs between contexts; the other collaborators
    // are left null or empty.
    return new InterpreterContext("note", paragraph, "pgx", "", "", null, new HashMap<>(), null, null, null, null,
        List.of(runner), null);
  }

  static InterpreterResult run(PgxInterpreter interpreter, String paragraph) {
    // The paragraph id comes from the text's hash, so the same text always maps to the same id.
    return interpreter.interpret(paragraph, context("p" + paragraph.hashCode()));
  }

  static String text(InterpreterResult result) {
    // Fails unless the result holds exactly one message, then returns that message's data.
    assertEquals(1, result.message().size(), result.toString());
    return result.message().get(0).getData();
  }

  @Test
  void registeredInterpreterOpensConsoleAndSession() throws Exception {
    RegisteredInterpreter setting = registration().get(0);
    Properties props = properties();
    // Every ShellPropertyConv constant must have a registered property of the same name, otherwise
    // a host would not offer that setting.
    for (ShellPropertyConv p : ShellPropertyConv.values()) {
      assertTrue(setting.getProperties().containsKey(p.propertyName()), p.propertyName());
    }
    // Loads the class by the name in the registration and calls its Properties constructor, as a
    // host does.
    Interpreter interpreter = (Interpreter) Class.forName(setting.getClassName())
        .getConstructor(Properties.class).newInstance(props);
    interpreter.open();
    try {
      InterpreterResult result = interpreter.interpret("session.getId()", context("open"));
      assertEquals(Code.SUCCESS, result.code());
      // The printed session id must be known to the server, which shows that open created a real
      // session there.
      assertTrue(server.getState().session(text(result)) != null, text(result));
    } finally {
      interpreter.close();
    }
  }

  @Test
  void groovyLinesShowPrintedOutputThenLastValue() {
    InterpreterResult result = run(shared, "names = ['alpha', 'beta']\n"
        + "names.each { println 'hello ' + it }\n"
        + "names.size() * 21");
    assertEquals(Code.SUCCESS, result.code());
    assertEquals(Type.TEXT, result.message().get(0).getType());
    // Printed lines come first and the paragraph's last value follows: 2 names × 21 = 42.
    assertEquals("hello alpha\nhello beta\n42", text(result));

    // lines of a thread the paragraph starts and of the pool threads a parallel stream runs on
    String[] lines = text(run(shared, "Thread.start { println 'item 0' }.join()\n"
        + "(1..8).parallelStream().forEach { Thread.sleep(50); println 'item ' + it }")).split("\n");
    // Sorted because the threads print in no fixed order. All nine lines must still be in this
    // paragraph's output, including those from the child thread and the parallel stream's pool
    // threads.
    Arrays.sort(lines);
    assertEquals("item 0,item 1,item 2,item 3,item 4,item 5,item 6,item 7,item 8", String.join(",", lines));
  }

  @Test
  void pgqlResultAndPropertyAreTablesCutAtMaxResults() {
    InterpreterResult pgql = run(shared, "g.queryPgql('SELECT n.name FROM MATCH (n) ORDER BY n.name')");
    assertEquals(Code.SUCCESS, pgql.code(), pgql.toString());
    assertEquals(Type.TABLE, pgql.message().get(0).getType());
    // Rows are ordered by name and cut at maxResults 2, so only the header and the first two names
    // remain.
    assertEquals("n.name\nalice\nbob", text(pgql).trim());

    InterpreterResult property = run(shared, "g.getVertexProperty('name').getValues()");
    assertEquals(Type.TABLE, property.message().get(0).getType());
    String[] rows = text(property).split("\n");
    assertEquals("ID\tvalue", rows[0]);
    // Three lines: the header plus two of the three vertex values, again cut at maxResults 2.
    assertEquals(3, rows.length, text(property));
  }

  @Test
  void maxResultsOfZeroOrBelowShowsAllRows() {
    // A TreeMap fixes the key order, so the expected table text is deterministic.
    MapIterable<String, Integer> map = () -> new TreeMap<>(Map.of("a", 1, "b", 2)).entrySet().iterator();
    // A limit of 0 keeps both rows, so the table has a header plus two rows.
    assertEquals("%table Key\tValue\na\t1\nb\t2", new TableResultInterceptor(0).intercept(map, 2));
  }

  @Test
  void failingParagraphShowsItsError() {
    // The trailing x never runs. The error result is HTML in an ANGULAR message, with '<' escaped
    // to "&lt;".
    InterpreterResult result = run(shared, "x = 1\nthrow new IllegalStateException('broken < here')\nx");
    assertEquals(Code.ERROR, result.code());
    assertEquals(Type.ANGULAR, result.message().get(0).getType());
    assertTrue(text(result).contains("IllegalStateException:</strong></em> broken &lt; here"), text(result));
  }

  @Test
  void prettyPrintShowsHtmlOutputAndErrorsButKeepsTables() throws Exception {
    // With prettyprint on, plain output is wrapped as HTML, and '<' in printed text is escaped.
    PgxInterpreter pretty = open("pgx.prettyprint", "true");
    try {
      InterpreterResult result = run(pretty, "println 'a < b'\n'done'");
      assertEquals(Type.HTML, result.message().get(0).getType());
      assertTrue(text(result).contains("<p>a &lt; b<br>\ndone</p>"), text(result));

      InterpreterResult error = run(pretty, "def x = = 1");
      assertEquals(Code.ERROR, error.code());
      // A syntax error shows as a collapsible <details> block, not as the ANGULAR form used
      // without prettyprint.
      assertTrue(text(error).startsWith("<details"), text(error));

      // a map key holding a tab stays in its cell
      InterpreterResult table = run(pretty, "m = session.createGraphBuilder().build()"
          + ".createMap(PropertyType.STRING, PropertyType.INTEGER)\nm.put('a\\tb', 1)\nm.entries()");
      assertEquals(Type.TABLE, table.message().get(0).getType(), table.toString());
      // The tab inside the key is printed as the two characters "\t", so the row still has exactly
      // two cells.
      assertEquals("Key\tValue\na\\tb\t1", text(table).trim());
    } finally {
      pretty.close();
    }
  }

  @Test
  void cancelEndsRunningParagraph() throws Exception {
    InterpreterContext context = context("cancelled");
    // Runs on another thread because interpret blocks until the paragraph ends; cancel must come
    // from outside.
    CompletableFuture<InterpreterResult> running =
        CompletableFuture.supplyAsync(() -> shared.interpret("Thread.sleep(60000)", context));
    // Gives the paragraph time to start sleeping before cancel is sent with the same context.
    Thread.sleep(1500);
    shared.cancel(context);
    InterpreterResult result = running.get(10, TimeUnit.SECONDS);
    assertEquals(Code.INCOMPLETE, result.code());
    assertTrue(text(result).contains("Cancelled:"), text(result));
    // The shared interpreter still evaluates paragraphs after a cancel.
    assertEquals("2", text(run(shared, "1 + 1")));
  }

  @Test
  void timeoutEndsParagraphThatRunsTooLong() throws Exception {
    // pgx.timeout is in seconds here, matching the "after 1 seconds" text below.
    PgxInterpreter limited = open("pgx.timeout", "1");
    try {
      InterpreterResult result = run(limited, "Thread.sleep(60000)");
      assertEquals(Code.INCOMPLETE, result.code());
      assertTrue(text(result).contains("Timeout:</strong></em> Command timed out after 1 seconds."), text(result));
      // a busy loop ignores the interrupt and is stopped; the next paragraph on the thread still runs
      assertEquals(Code.INCOMPLETE, run(limited, "while (true) { }").code());
      assertEquals("ok", text(run(limited, "Thread.sleep(10)\n'ok'")));
    } finally {
      limited.close();
    }
  }

  @Test
  void maxConcurrencyRunsParagraphsAtTheSameTime() throws Exception {
    PgxInterpreter parallel = open("pgx.maxConcurrency", "2");
    try {
      List<ParagraphJob> jobs = new ArrayList<>();
      long start = System.currentTimeMillis();
      for (String name : new String[] { "first", "second" }) {
        // Each paragraph waits 2 s on a child thread. Run one after the other, the two would take
        // over 4 s, so finishing under 3.8 s shows that they overlapped.
        ParagraphJob job = new ParagraphJob(parallel, name, "println '" + name + "'\n"
            + "Thread.start { Thread.sleep(2000); println '" + name + " child' }.join()\n'" + name + " done'");
        jobs.add(job);
        parallel.getScheduler().submit(job);
      }
      for (ParagraphJob job : jobs) {
        InterpreterResult result = job.result.get(20, TimeUnit.SECONDS);
        // Each result holds only its own lines, including its child thread's, although both
        // paragraphs share one interpreter.
        assertEquals(job.name + "\n" + job.name + " child\n" + job.name + " done", text(result));
      }
      long millis = System.currentTimeMillis() - start;
      assertTrue(millis < 3800, "took " + millis + " ms");
    } finally {
      parallel.close();
    }
  }

  @Test
  void closeDestroysSession() throws Exception {
    PgxInterpreter interpreter = open();
    String id = text(run(interpreter, "session.getId()"));
    interpreter.close();
    // Polls every 50 ms for up to 5 s until the server no longer knows the session id.
    long deadline = System.currentTimeMillis() + 5000;
    while (server.getState().session(id) != null && System.currentTimeMillis() < deadline) {
      Thread.sleep(50);
    }
    assertEquals(null, server.getState().session(id));
  }

  /** A paragraph as the host's scheduler runs it. */
  static final class ParagraphJob extends Job {
    final String name;
    final CompletableFuture<InterpreterResult> result = new CompletableFuture<>();
    private final PgxInterpreter interpreter;
    private final String text;

    ParagraphJob(PgxInterpreter interpreter, String name, String text) {
      // The job name doubles as the paragraph id of the context built in jobRun.
      super(name, null);
      this.interpreter = interpreter;
      this.name = name;
      this.text = text;
    }

    @Override
    protected Object jobRun() {
      InterpreterResult r = interpreter.interpret(text, context(name));
      result.complete(r);
      return r;
    }

    @Override
    public Object getReturn() {
      // Returns null until jobRun has completed the future.
      return result.getNow(null);
    }

    @Override
    public int progress() {
      return 0;
    }

    @Override
    public Map<String, Object> info() {
      return null;
    }

    @Override
    protected boolean jobAbort() {
      return false;
    }

    @Override
    public void setResult(Object r) {
    }
  }
}
