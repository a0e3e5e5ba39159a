package oracle.pgx.shell.commands;

import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:pwd</code> runs the Unix <code>pwd</code> tool with the given arguments.
 */
public class Pwd extends SystemCommand {

    public Pwd(Groovysh shell) {
        super(shell, "pwd", ":wd");
    }
}
