package oracle.pgx.shell.commands;

import java.util.List;

import oracle.pgx.shell.Console;

import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:version</code> prints the versions of the shell, the server and PGQL, and the server
 * type.
 */
public class VersionCommand extends CommandSupport {

    public VersionCommand(Groovysh shell) {
        super(shell, ":version", ":v");
    }

    @Override
    public Object execute(List<String> args) {
        assertNoArguments(args);
        Console.printVersionInfo(io);
        if (Console.SHELL_VERSION_INFO.getServerType() != null) {
            io.out.println("server type: " + Console.SHELL_VERSION_INFO.getServerType());
        }
        return null;
    }
}
