/*
 * Picks the logger from the arguments, then either prints its effective level or sets a new one
 * and echoes it.
 */
package oracle.pgx.shell.commands;

import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.codehaus.groovy.tools.shell.CommandSupport;
import org.codehaus.groovy.tools.shell.Groovysh;

/**
 * <code>:loglevel [logger] [level]</code> shows or sets the log level of a logger (the root
 * logger when no name is given).
 */
public class LogLevel extends CommandSupport {

    private static final String ROOT = "root";

    public LogLevel(Groovysh shell) {
        super(shell, ":loglevel", ":ll");
    }

    @Override
    public Object execute(List<String> args) {
        if (args.size() > 2) {
            fail("usage: " + getName() + " " + getUsage());
        }
        // With two arguments the first names the logger; with one, that argument is the level for
        // the root logger, as in :loglevel DEBUG.
        String name = args.size() == 2 ? args.get(0) : ROOT;
        Logger logger = ROOT.equals(name) ? LogManager.getRootLogger() : LogManager.getLogger(name);
        if (args.isEmpty()) {
            io.out.println(name + ": " + logger.getEffectiveLevel());
            return null;
        }
        String levelName = args.get(args.size() - 1);
        // The null default makes an unknown name such as LOUD come back null instead of a fallback
        // level.
        Level level = Level.toLevel(levelName, null);
        if (level == null) {
            fail("unknown log level: " + levelName);
        }
        logger.setLevel(level);
        io.out.println(name + ": " + level);
        return null;
    }
}
