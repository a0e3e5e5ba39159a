/*
 * Each test runs Console in a child JVM with this test's class path, writes the shell's input to
 * the child's stdin, and reads the merged output after the child ends. One server, started on a
 * free port, serves the whole class. The child's user.home is a temporary directory, so its
 * history file can be read back. The child also gets jline.terminal set to none, as its input
 * comes from a pipe.
 */
package oracle.pgx.shell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import oracle.pgx.stubserver.PgxStubServer;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs that need the shell's own process: {@link Console#main} with its exit codes, the
 * history file written at exit, and Ctrl-C (SIGINT).
 */
class ConsoleMainTest {

    @TempDir
    static Path home;
    static PgxStubServer server;

    @BeforeAll
    static void startServer() throws Exception {
        server = PgxStubServer.start(0);
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    static Process start(String... argv) throws IOException {
        List<String> command = new ArrayList<>(Arrays.asList(
                System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), "-Duser.home=" + home, "-Djline.terminal=none",
                Console.class.getName()));
        command.addAll(Arrays.asList(argv));
        return new ProcessBuilder(command).redirectErrorStream(true).start();
    }

    static String finish(Process process) throws Exception {
        // Closing stdin ends the shell's input; the child then has up to 60 seconds to exit.
        process.getOutputStream().close();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // Strips ANSI colour sequences so the checks match plain text.
        return new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("\u001B\\[[;\\d]*m", "");
    }

    @Test
    void interactiveShell() throws Exception {
        Process shell = start("-b", server.getBaseUrl());
        // Sends one expression, then :help, the history and :exit; 6 * 7 shows as 42 after the
        // pgx> prompt.
        shell.getOutputStream().write("x = 6 * 7\n:help\n:history show\n:exit\n".getBytes(StandardCharsets.UTF_8));
        String out = finish(shell);
        assertEquals(0, shell.exitValue(), out);
        assertTrue(out.contains(" Shell "), out);
        assertTrue(out.contains("variables instance, session and analyst ready to use"), out);
        assertTrue(out.contains("pgx> ==> 42"), out);
        assertTrue(out.contains(":loglevel") && out.contains(":javadoc") && out.contains(":timing"), out);
        assertTrue(out.contains("  x = 6 * 7\n"), out);
        // The history is saved under the temporary home when the shell exits.
        assertTrue(Files.readAllLines(home.resolve(".pgx_groovy_history")).contains("x = 6 * 7"));
    }

    @Test
    void versionAndHelp() throws Exception {
        Process version = start("--version");
        String out = finish(version);
        assertEquals(0, version.exitValue());
        assertTrue(out.contains(" Shell "), out);

        Process help = start("-h");
        out = finish(help);
        assertEquals(0, help.exitValue());
        assertTrue(out.contains("--max_output_lines") && out.contains("(default: 10)"), out);

        Process wrong = start("--stacktrace", "on");
        finish(wrong);
        // Status 255 is expected for this --stacktrace value.
        assertEquals(255, wrong.exitValue());
    }

    @Test
    void ctrlCCancelsTheRunningRequest() throws Exception {
        Process shell = start("-n", "--no_connect");
        // A StringBuffer is used because the reader thread appends to it while the test polls it.
        StringBuffer out = new StringBuffer();
        // Drains output while the child runs, so the test can see "waiting" before sending the
        // signal.
        Thread reader = new Thread(() -> {
            byte[] buffer = new byte[4096];
            try {
                for (int n; (n = shell.getInputStream().read(buffer)) > 0; ) {
                    out.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                out.append(e);
            }
        });
        reader.start();
        OutputStream in = shell.getOutputStream();
        // blocks in PgxFuture.get like a call waiting for the server
        in.write("println 'waiting'; new oracle.pgx.api.PgxFuture().get()\n".getBytes(StandardCharsets.UTF_8));
        in.flush();
        long deadline = System.currentTimeMillis() + 30000;
        while (out.indexOf("waiting") < 0 && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        // This extra pause lets the statement reach the blocking get before SIGINT arrives.
        Thread.sleep(1000);
        // Sends SIGINT through sh and kill, so this needs a Unix system.
        new ProcessBuilder("sh", "-c", "kill -INT " + shell.pid()).start().waitFor();
        // Evaluated after the interrupt, this line shows the shell kept running; closing stdin
        // then ends it.
        in.write("'still running'\n".getBytes(StandardCharsets.UTF_8));
        in.close();
        assertTrue(shell.waitFor(60, TimeUnit.SECONDS));
        reader.join();
        assertTrue(out.toString().contains("ERROR java.lang.InterruptedException"), out.toString());
        assertTrue(out.toString().contains("==> still running"), out.toString());
    }
}
