/*
 * Reads and switches the timing flag kept on the Shell, which Shell.execute checks when it runs
 * each line.
 */
package oracle.pgx.shell.commands;

import java.util.List;

import oracle.pgx.shell.Shell;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:timing [on|off]</code> shows or switches the timing mode, in which the shell prints how
 * long each statement took.
 */
public class TimingMode extends CommandSupport {

    public TimingMode(Groovysh shell) {
        super(shell, ":timing", ":t");
    }

    @Override
    public Object execute(List<String> args) {
        // The command works only when registered on a Shell, since the cast fails for any other
        // Groovysh.
        Shell pgxShell = (Shell) shell;
        if (args.size() > 1) {
            fail("usage: " + getName() + " " + getUsage());
        }
        if (args.size() == 1) {
            // The argument is lowercased, so ON and Off are accepted too.
            String mode = args.get(0).toLowerCase();
            if (mode.equals("on")) {
                pgxShell.setTimingMode(true);
            } else if (mode.equals("off")) {
                pgxShell.setTimingMode(false);
            } else {
                fail("usage: " + getName() + " " + getUsage());
            }
        }
        // The state is printed both after a change and when no argument is given.
        io.out.println("timing is " + (pgxShell.isTimingMode() ? "on" : "off"));
        return null;
    }
}
