package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:cat</code> runs the Unix <code>cat</code> tool with the given arguments.
 */
public class Cat extends SystemCommand {

    public Cat(Groovysh shell) {
        super(shell, "cat", ":ct");
    }
}
