/*
 * Drives the shell end to end. Each test types lines into a Console built from parsed command-line
 * arguments, lets it run to the end inside try-with-resources, then checks the captured text or
 * the stub server's session state. One stub server serves the whole class. Before any test runs,
 * user.home is pointed at a temporary directory. The remote helper puts the server's base URL
 * option in front of any argument list, while --no_connect runs leave the server alone.
 */
package oracle.pgx.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxSession;
import oracle.pgx.stubserver.PgxStubServer;

import org.codehaus.groovy.tools.shell.IO;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The shell's jobs, each run through {@link Console} against the graph server stand-in.
 */
class ConsoleTest {

    /**
     * Static so that it exists before startServer reads it; every test in the class shares this
     * directory and the files earlier tests wrote there.
     */
    @TempDir
    static Path dir;
    static PgxStubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        // Port 0 lets the stub server bind any free port; getBaseUrl then reports the real
        // address, which remote and the assertions use.
        server = PgxStubServer.start(0);
        // Points user.home at the temporary directory so files the shell keeps under the home
        // directory land there and not in the real home.
        System.setProperty("user.home", dir.toString());
        // Asks JLine for no terminal, so the shell reads plain lines from the in-memory input
        // stream.
        System.setProperty("jline.terminal", "none");
    }

    @AfterAll
    static void stopServer() {
        // Runs once after all tests; sessions the tests left open are not destroyed here.
        server.stop();
    }

    /** Runs the shell as main would, with input typed by the user, and returns all it printed but prompts. */
    static String run(String input, String... argv) throws Exception {
        // Output and error share one buffer, so results and error lines appear in the order the
        // shell printed them.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IO io = new IO(new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8)), out, out);
        // The try body only flushes, so all reading and evaluating of the typed lines happens
        // while the Console is built or closed; when run returns, the shell has finished.
        try (Console console = new Console(io, Args.parse(argv), Console.DEFAULT_RESULT_INTERCEPTOR, true)) {
            io.flush();
        }
        return out.toString(StandardCharsets.UTF_8).replaceAll("\u001B\\[[;\\d]*m", "").replace("pgx> ", "");
    }

    static String[] remote(String... argv) {
        // For example, remote("-n") yields {"-b", baseUrl, "-n"}, so the shell connects to this
        // class's stub server.
        List<String> all = new ArrayList<>(Arrays.asList("-b", server.getBaseUrl()));
        all.addAll(Arrays.asList(argv));
        return all.toArray(new String[0]);
    }

    @Test
    void boundVariablesReachTheServer() throws Exception {
        // The graph config names v.csv and e.csv by bare name, so the test relies on them being
        // found next to g.json in the temporary directory.
        Files.write(dir.resolve("v.csv"), Arrays.asList("1,34", "2,28", "3,45"));
        Files.write(dir.resolve("e.csv"), Arrays.asList("1,2", "2,3"));
        Path config = Files.writeString(dir.resolve("g.json"), "{\"format\": \"csv\", \"vertex_uris\": [\"v.csv\"], "
                + "\"edge_uris\": [\"e.csv\"], \"vertex_id_type\": \"long\", "
                + "\"vertex_props\": [{\"name\": \"age\", \"type\": \"integer\"}]}");
        // Only vertex 2 has age 28, which is under 30, so the PGQL count is 1. Vertex 3's age is
        // 45, which gives the expected "==> 45\n==> 1".
        String out = run("session.getId() == instance.getSession(session.getId()).getId()\n"
                + "analyst instanceof oracle.pgx.api.Analyst\n"
                + "g = session.readGraphWithProperties('" + config + "')\n"
                + "g.getVertexProperty('age').get(g.getVertex(3L))\n"
                + "g.queryPgql('SELECT v.age FROM MATCH (v) WHERE v.age < 30').getNumResults()\n", remote("-n"));
        // The first two lines show that session, instance and analyst are bound and that instance
        // returns the same session by its id.
        assertTrue(out.contains("==> true\n==> true\n==> PgxGraph[name="), out);
        assertTrue(out.contains("N=3, E=2"), out);
        assertTrue(out.contains("==> 45\n==> 1\n"), out);
    }

    @Test
    void commands() throws Exception {
        Path file = Files.write(dir.resolve("lines.txt"), Arrays.asList("one", "two", "three"));
        String f = file.toString();
        // Each shell command's output is appended in order, so later assertions can check
        // neighbouring outputs.
        String out = run(":cat " + f + "\n"
                + ":head -n 1 " + f + "\n"
                + ":cp " + f + " " + dir.resolve("copy.txt") + "\n"
                + ":mv " + dir.resolve("copy.txt") + " " + dir.resolve("moved.txt") + "\n"
                + ":ls " + dir + "\n"
                + ":pwd\n"
                + ":loglevel oracle.pgx.shell ERROR\n"
                + ":javadoc PgxSession#createAnalyst\n"
                + ":timing on\n"
                + "1 + 1\n"
                + ":version\n", remote("-n"));
        assertTrue(out.contains("one\ntwo\nthree\n"), out);
        // cat ends with "three" and head -n 1 then prints only "one". The text must therefore
        // contain "three\none\n" and must not continue with "two".
        assertTrue(out.contains("three\none\n") && !out.contains("three\none\ntwo"), out);
        assertTrue(Files.exists(dir.resolve("moved.txt")) && !Files.exists(dir.resolve("copy.txt")));
        assertTrue(out.contains("moved.txt"), out);
        // :pwd prints the JVM working directory (user.dir), not the redirected home directory.
        assertTrue(out.contains(System.getProperty("user.dir") + "\n"), out);
        assertTrue(out.contains("oracle.pgx.shell: ERROR"), out);
        assertTrue(out.contains("Analyst createAnalyst()"), out);
        // With timing on, the elapsed time line starting with "took" follows the result directly.
        assertTrue(out.contains("==> 2\ntook "), out);
        assertTrue(out.contains("server version: " + Console.SHELL_VERSION_INFO.getServerVersion()), out);
        assertNotNull(Console.SHELL_VERSION_INFO.getServerVersion());
    }

    @Test
    void scriptWithArguments() throws Exception {
        // The space in "my scripts" checks that the script path reaches the shell as one argument.
        Path script = Files.write(Files.createDirectories(dir.resolve("my scripts")).resolve("script.groovy"),
                Arrays.asList("total = args.collect { it as int }.sum()", "session.getId() != null"));
        // The script sums its arguments 1 and 2 into 3. Without --keep_running the shell stops
        // after the script, so the typed "total * 10" never yields 30.
        String out = run("total * 10\n", remote("-n", script.toString(), "1", "2"));
        assertTrue(out.contains("==> 3\n==> true\n"), out);
        assertFalse(out.contains("==> 30"), out);

        // With --keep_running the script's variables stay bound, and the typed line gives 3 * 10 =
        // 30.
        out = run("total * 10\n", remote("-n", "--keep_running", script.toString(), "1", "2"));
        assertTrue(out.contains("==> 3\n==> true\n"), out);
        assertTrue(out.contains("==> 30"), out);
    }

    @Test
    void attachToExistingSession() throws Exception {
        // The session is created directly through the API, outside the shell, so --attach must
        // reuse it and not create a new one.
        PgxSession existing = Pgx.getInstance(server.getBaseUrl()).createSession("other");
        String out = run("session.getId()\n", remote("-n", "--attach", existing.getId()));
        assertTrue(out.contains("==> " + existing.getId()), out);
    }

    @Test
    void noConnect() throws Exception {
        // The session count is taken before the run; the assertion only checks that it did not
        // grow.
        int sessions = server.getState().sessions().size();
        // With --no_connect no session variable is bound, and args is empty when no script
        // arguments are given.
        String out = run("binding.hasVariable('session')\nargs.length\n", "--no_connect");
        // The banner is still printed, but the connected greeting is not.
        assertTrue(out.contains(" Shell "), out);
        assertFalse(out.contains("ready to use"), out);
        assertTrue(out.contains("==> false\n==> 0\n"), out);
        assertTrue(server.getState().sessions().size() <= sessions, "no session is created");
    }

    @Test
    void stacktracePolicy() throws Exception {
        String failing = "throw new IllegalStateException('broken')\n";
        // By default only the exception line is printed, with no "\tat " stack frame lines.
        String off = run(failing, "--no_connect", "-n");
        assertTrue(off.contains("ERROR java.lang.IllegalStateException: broken"), off);
        assertFalse(off.contains("\tat "), off);
        assertTrue(run(failing, "--no_connect", "-n", "--stacktrace", "ON").contains("\tat "));
        // With ASK, the next input line answers the question: "y" prints the frames and "n"
        // suppresses them.
        assertTrue(run(failing + "y\n", "--no_connect", "-n", "--stacktrace", "ASK").contains("\tat "));
        assertFalse(run(failing + "n\n", "--no_connect", "-n", "--stacktrace", "ASK").contains("\tat "));
        // a failed statement of several lines leaves nothing behind for the next one
        assertTrue(run("x = [\n1 / 0]\n'next'\n", "--no_connect", "-n").contains("==> next"));
    }

    @Test
    void maxOutputLines() throws Exception {
        // With a limit of 2, the five-element list prints its first two items and then "...", and
        // the map that follows is printed as usual.
        String out = run("(1..5).toList()\n[a: 1]\n", "--no_connect", "-n", "--max_output_lines", "2");
        assertTrue(out.contains("==> 1\n==> 2\n==> ...\n==> a=1\n"), out);
        // A limit of 0 puts no cap on output, so the last items, 4 and 5, appear.
        out = run("(1..5).toList()\n", "--no_connect", "-n", "--max_output_lines", "0");
        assertTrue(out.contains("==> 4\n==> 5\n"), out);
    }

    @Test
    void connectionOptions() throws Exception {
        // Groovy's .@ reads the connManager field directly, which exposes the pool and socket
        // settings the options produced.
        String out = run("instance.getBaseUrl()\nm = session.core.context.httpClient.@connManager\n"
                + "[m.defaultMaxPerRoute, m.maxTotal, m.defaultSocketConfig.soTimeout]\n",
                remote("-n", "--prefetch_size", "5", "--upload_batch_size", "7",
                "--remote_future_timeout", "1000", "--pending_retry_interval", "10", "--max_client_http_connections", "3",
                "--client_server_interaction_mode", "blocking", "--idle_timeout", "60", "--task_timeout", "60",
                "--truststore", dir.resolve("trust.jks").toString(), "-u", "scott", "-p", "secret"));
        assertTrue(out.contains("==> " + server.getBaseUrl()), out);
        // the client's connection pool has the size and read timeout given
        assertTrue(out.contains("==> 3\n==> 3\n==> 1000\n"), out);
        // The truststore option is applied as the JVM-wide javax.net.ssl.trustStore system
        // property.
        assertEquals(dir.resolve("trust.jks").toString(), System.getProperty("javax.net.ssl.trustStore"));
        // A user name combined with a token is rejected while the arguments are processed, before
        // any input is read.
        assertThrows(IllegalArgumentException.class, () -> run("", remote("-u", "scott", "-t", "token")));
        // A keystore combined with a token is rejected in the same way.
        assertThrows(IllegalArgumentException.class, () -> run("", remote("-k", "keys.jks", "-t", "token")));
        // A plain text file passed with -c is not accepted as a configuration and ends in
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> run("", remote("-c", dir.resolve("lines.txt").toString())));
    }

    @Test
    void closeDestroysTheSession() throws Exception {
        String out = run("session.getId()\n", remote("-n"));
        // Takes the first word after the first "==> " as the session id the shell printed.
        String id = out.substring(out.indexOf("==> ") + 4).trim().split("\\s")[0];
        // close has waited for the destroy
        assertEquals(null, server.getState().session(id));
    }
}
