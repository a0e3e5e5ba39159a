package oracle.pgx.shell;

import groovy.lang.Binding;

import java.util.List;

import org.codehaus.groovy.tools.shell.Groovysh;
import org.codehaus.groovy.tools.shell.IO;

/**
 * The Groovy shell of the graph client. Adds the timing mode (see the :timing command) and a check used by
 * callers that feed whole blocks of code.
 */
public class Shell extends Groovysh {

    private boolean timingMode;

    public Shell(Binding binding, IO io) {
        super(binding, io);
    }

    /**
     * Runs the line like groovysh does, but a statement that fails leaves none of its lines behind,
     * so the next line starts a new statement. In timing mode, a line of Groovy code that completes
     * a statement is followed by the time it took.
     */
    @Override
    public Object execute(String line) {
        boolean timed = timingMode && !line.trim().isEmpty() && !isExecutable(line);
        long start = System.nanoTime();
        Object result;
        try {
            result = super.execute(line);
        } catch (Throwable e) {
            getBuffers().clearSelected();
            throw e;
        }
        if (timed && getBuffers().current().isEmpty()) {
            getIo().out.println(String.format("took %.3f ms", (System.nanoTime() - start) / 1e6));
        }
        return result;
    }

    /**
     * Fails if the lines executed so far leave an unfinished statement behind. The unfinished
     * lines are dropped, so the next statement starts clean.
     */
    public void expectCurrentBufferEmpty() {
        List<String> current = getBuffers().current();
        if (!current.isEmpty()) {
            String incomplete = String.join("\n", current);
            getBuffers().clearSelected();
            throw new IllegalStateException("incomplete statement: " + incomplete);
        }
    }

    public boolean isTimingMode() {
        return timingMode;
    }

    public void setTimingMode(boolean timingMode) {
        this.timingMode = timingMode;
    }
}
