package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:head</code> runs the Unix <code>head</code> tool with the given arguments.
 */
public class Head extends SystemCommand {

    public Head(Groovysh shell) {
        super(shell, "head", ":hd");
    }
}
