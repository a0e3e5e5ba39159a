package oracle.pgx.shell;

import groovy.lang.Closure;

import java.io.IOException;

import jline.console.ConsoleReader;

import org.codehaus.groovy.control.MultipleCompilationErrorsException;
import org.codehaus.groovy.tools.shell.IO;
import org.codehaus.groovy.tools.shell.InteractiveShellRunner;

/**
 * Error handler of the interactive shell: prints the error, then its stack trace according to
 * the --stacktrace policy. With ASK, the user answers y or n at the shell's reader.
 */
public class OnError extends Closure<Object> {

    private final InteractiveShellRunner runner;
    private final IO io;
    private final Stacktrace stacktrace;

    public OnError(InteractiveShellRunner runner, IO io, Stacktrace stacktrace) {
        super(runner);
        this.runner = runner;
        this.io = io;
        this.stacktrace = stacktrace;
    }

    public Object doCall(Throwable error) {
        if (error instanceof MultipleCompilationErrorsException) {
            // compile errors carry the position in their message; the class adds nothing
            io.err.println("ERROR " + error.getMessage());
        } else if (error.getMessage() == null) {
            io.err.println("ERROR " + error.getClass().getName());
        } else {
            io.err.println("ERROR " + error.getClass().getName() + ": " + error.getMessage());
        }
        io.err.flush();
        if (stacktrace == Stacktrace.ON || (stacktrace == Stacktrace.ASK && userWantsStacktrace())) {
            error.printStackTrace(io.err);
            io.err.flush();
        }
        return null;
    }

    private boolean userWantsStacktrace() {
        // the answer is not a statement, so it stays out of the history
        ConsoleReader reader = runner.getReader();
        boolean historyEnabled = reader.isHistoryEnabled();
        reader.setHistoryEnabled(false);
        try {
            String answer = reader.readLine("print stack trace? [y/N] ");
            return answer != null && answer.trim().toLowerCase().startsWith("y");
        } catch (IOException e) {
            return false;
        } finally {
            reader.setHistoryEnabled(historyEnabled);
        }
    }
}
