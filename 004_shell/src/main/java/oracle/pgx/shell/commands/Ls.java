package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:ls</code> runs the Unix <code>ls</code> tool with the given arguments.
 */
public class Ls extends SystemCommand {

    public Ls(Groovysh shell) {
        super(shell, "ls", ":dir");
    }
}
