package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:mv</code> runs the Unix <code>mv</code> tool with the given arguments.
 */
public class Mv extends SystemCommand {

    public Mv(Groovysh shell) {
        super(shell, "mv", ":mov");
    }
}
