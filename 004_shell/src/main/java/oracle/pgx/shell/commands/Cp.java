package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:cp</code> runs the Unix <code>cp</code> tool with the given arguments.
 */
public class Cp extends SystemCommand {

    public Cp(Groovysh shell) {
        super(shell, "cp", ":cy");
    }
}
