package oracle.upgrade.commons.processes;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Constants;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * Sends a script to the home's SQL client as SYSDBA and returns its output lines. A line starting
 * like a database or client error (other than "already closed") makes the call fail.
 */
public final class SqlPlus {

    private static final Pattern ERRORS = Pattern.compile(Constants.REAL_ERRORS);
    private static final Pattern CLOSED = Pattern.compile(Constants.WARNING_PDB_CLOSED);
    private static final Pattern IDENTIFIER = Pattern.compile("^[A-Za-z][A-Za-z0-9_$#]*$");
    private static final String HEADER =
            "SET HEADING OFF FEEDBACK OFF PAGESIZE 0 LINESIZE 32767 TRIMOUT ON SERVEROUTPUT ON VERIFY OFF ECHO OFF\n";

    private final ExecutionEnv env;
    private final UpgLogger logger;

    public SqlPlus(ExecutionEnv env, UpgLogger logger) {
        this.env = env;
        this.logger = logger;
    }

    /** A container name that may go into a statement as an identifier. */
    public static String identifier(String con) throws SQLException {
        if (con == null || !IDENTIFIER.matcher(con).matches()) {
            throw new SQLException("Invalid container name " + con);
        }
        return con;
    }

    /**
     * Runs a script in a container (null or CDB$ROOT: the root).
     *
     * @return the non-blank output lines, trimmed
     */
    public List<String> run(String con, String script) throws SQLException {
        StringBuilder sb = new StringBuilder(HEADER);
        if (con != null && !con.equalsIgnoreCase("CDB$ROOT")) {
            sb.append("alter session set container=").append(identifier(con)).append(";\n");
        }
        sb.append(script).append("\nexit\n");
        String out;
        try {
            out = new ExecuteProcess(env, logger).doCmds(
                    Arrays.asList(env.tool("sqlplus"), "-S", "/", "as", "sysdba"), sb.toString(), null, true).outputStr;
        } catch (AutoUpgException e) {
            throw new SQLException(e.getMessage());
        }
        List<String> lines = new ArrayList<>();
        List<String> errors = new ArrayList<>();
        for (String l : out.split("\r?\n")) {
            String t = l.trim();
            if (t.isEmpty()) {
                continue;
            }
            lines.add(t);
            if (ERRORS.matcher(t).find() && !CLOSED.matcher(t).matches()) {
                errors.add(t);
            }
        }
        logger.debug("sql [" + (con == null ? "CDB$ROOT" : con) + "] " + script.replace('\n', ' ') + " -> " + lines);
        if (!errors.isEmpty()) {
            throw new SQLException(String.join(" ", errors));
        }
        return lines;
    }

    /** First output line of a query, or null when it returns no rows. */
    public String simpleQuery(String con, String sql) throws SQLException {
        List<String> l = run(con, sql);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Like {@link #simpleQuery} but null on an error. */
    public String simpleQueryNoError(String con, String sql) {
        try {
            return simpleQuery(con, sql);
        } catch (SQLException e) {
            logger.debug("query failed: " + e.getMessage());
            return null;
        }
    }
}
