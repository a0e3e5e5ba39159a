/*
 * Builds the command line from the program name and the arguments, starts it, and copies its
 * combined output to the shell. It then waits for the process and fails on a non-zero exit status.
 * The command name is the program with a leading colon, so Ls answers to :ls.
 */
package oracle.pgx.shell.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * Runs a Unix tool of the same name with the command's arguments, as typed (no globbing), in the
 * shell's working directory. Its output and errors go to the shell's output.
 */
abstract class SystemCommand extends CommandSupport {

    private final String program;

    SystemCommand(Groovysh shell, String program, String shortcut) {
        super(shell, ":" + program, shortcut);
        this.program = program;
    }

    @Override
    public Object execute(List<String> args) {
        List<String> command = new ArrayList<>();
        command.add(program);
        command.addAll(args);
        Process process;
        try {
            // No shell runs the command, so wildcards stay literal; merging stderr into stdout
            // lets one loop read both.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
        } catch (IOException e) {
            fail("cannot run " + program + ": " + e.getMessage(), e);
            return null;
        }
        try {
            // the tool reads no input from the shell
            process.getOutputStream().close();
            try (InputStream output = process.getInputStream();
                 Reader reader = new InputStreamReader(output, Charset.defaultCharset())) {
                char[] buffer = new char[8192];
                int read;
                // All output is read before waitFor, so the tool cannot stall on a full pipe.
                while ((read = reader.read(buffer)) != -1) {
                    io.out.write(buffer, 0, read);
                }
            }
            io.out.flush();
            int status = process.waitFor();
            if (status != 0) {
                fail(program + " exited with status " + status);
            }
        } catch (IOException e) {
            fail("reading the output of " + program + " failed: " + e.getMessage(), e);
        } catch (InterruptedException e) {
            fail(program + " interrupted", e);
        } finally {
            // This also runs after a failed read or an interrupt, so the process does not outlive
            // the command.
            process.destroy();
        }
        return null;
    }
}
