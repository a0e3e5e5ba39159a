/*
 * Runs database checks and their fix-ups, and answers the lookups that checks make. Engine values
 * come from engine.properties, which is loaded once per class; the run's settings take precedence
 * over them in val. checks instantiates every class listed under the checks property and keeps
 * those of the requested stage. runChecks evaluates each kept check in its containers and turns
 * the output into CheckResult rows; runFixups matches these back to checks by name, and
 * writeReport prints them. runChecks and runFixups also record the stage that assemble reads to
 * choose a version, and the root's parameters are queried once and cached.
 */
package oracle.upgrade.commons.dbinspector;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.commons.io.PFileOperation;
import oracle.upgrade.commons.io.PFileScope;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.Parameter;
import oracle.upgrade.commons.pojos.Tablespace;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.SqlPlus;

/**
 * Runs the checks of {@code oracle.upgrade.commons.dbinspector.checks} (loaded by class name) on a
 * database's containers and their fix-ups, and gives the checks what they read: parameters,
 * tablespaces, the job's pfiles and engine values.
 */
public final class ChecksEngine {

    /** Outcome of one check in one container. */
    public static final class CheckResult {
        /**
         * Simple class name of the check; runFixups pairs results with checks only through this
         * value.
         */
        public final String check;
        public final String container;
        public final Check.Severity severity;
        public final boolean passed;
        public final boolean fixable;
        /**
         * Raw output of the check, or the text its action returned; writeReport prints it for
         * failed results.
         */
        public final String details;

        /**
         * Copies the name, severity and fixable flag from the check when the result is created, so
         * later changes to the check are not seen.
         */
        CheckResult(Check c, String container, boolean passed, String details) {
            this.check = c.getName();
            this.container = container;
            this.severity = c.getSeverity();
            this.passed = passed;
            this.fixable = c.isFixable();
            this.details = details;
        }
    }

    private static final Properties VALUES = new Properties();

    static {
        // The resource is looked up next to this class, in its package; an IOException makes class
        // initialization fail, so no engine can be created.
        try (InputStream in = ChecksEngine.class.getResourceAsStream("engine.properties")) {
            VALUES.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    private final SqlPlus sql;
    private final String oracleHome;
    private final String pfileDir;
    /**
     * Per-run values that take precedence over VALUES in val; the map must not be null, because
     * val always calls get on it.
     */
    private final Map<String, String> overrides;
    /**
     * Filled lazily by getAllParameters and then kept for the engine's lifetime.
     */
    private Map<String, Parameter> parameters;
    /**
     * Stage of the last runChecks or runFixups call; it is null before either call, which makes
     * assemble use the source version.
     */
    private Stage stage;

    /**
     * @param pfileDir  directory of the job's during/after-upgrade pfiles
     * @param overrides engine values set by the run's settings
     */
    public ChecksEngine(UpgradeConfig uc, UpgLogger logger, SqlPlus sql, String oracleHome, String pfileDir,
                        Map<String, String> overrides) {
        this.uc = uc;
        this.logger = logger;
        this.sql = sql;
        this.oracleHome = oracleHome;
        this.pfileDir = pfileDir;
        this.overrides = overrides;
    }

    public SqlPlus getSql() {
        return sql;
    }

    public UpgradeConfig getUpgradeConfig() {
        return uc;
    }

    public UpgLogger getAutoUpgLogger() {
        return logger;
    }

    /** An engine value (settings first, then the engine's defaults). */
    public String val(String key) {
        // A key missing from both sources gives null; tablespaces and get_addl_undo_space parse
        // the result as a long, so their keys must be present and numeric.
        String v = overrides.get(key);
        return v != null ? v : VALUES.getProperty(key);
    }

    /** The checks that run in a stage. */
    public List<Check> checks(Stage stage) throws ReflectiveOperationException {
        List<Check> list = new ArrayList<>();
        // The checks property is a comma-separated list of simple class names, trimmed and
        // resolved under the checks subpackage of Check's package. Every listed class is
        // instantiated through a public constructor taking a ChecksEngine, even when its stage
        // differs, and each call creates new instances.
        for (String name : VALUES.getProperty("checks").split(",")) {
            Class<?> c = Class.forName(Check.class.getPackageName() + ".checks." + name.trim());
            Check check = (Check) c.getConstructor(ChecksEngine.class).newInstance(this);
            // The list follows the order of the property, which sets the order in which checks run
            // and are reported.
            if (check.getStage() == stage) {
                list.add(check);
            }
        }
        return list;
    }

    private List<String> containersFor(Check c, List<String> containers) {
        // A check that is not PDB compatible runs only in the first container, which callers pass
        // as CDB$ROOT; an empty list makes subList throw.
        if (c.isPDBCompatible()) {
            return containers;
        }
        return containers.subList(0, 1);
    }

    /** Runs the stage's checks; {@code containers} starts with CDB$ROOT. */
    public List<CheckResult> runChecks(Stage stage, List<String> containers) throws Exception {
        List<CheckResult> results = new ArrayList<>();
        // Recorded before any check runs, so that assemble uses this stage's version during the
        // run.
        this.stage = stage;
        for (Check c : checks(stage)) {
            for (String con : containersFor(c, containers)) {
                Action a = c.checkCode(oracleHome, con);
                // A PL/SQL action is executed in the container and its output lines are joined;
                // any other kind carries the result in its own text.
                String out = a.getKind() == Action.Kind.PLSQL ? String.join("\n", sql.run(con, a.getText())) : a.getText();
                // Only output that trims to exactly SUCCESS passes: SUCCESS followed by a newline
                // passes, while SUCCESS with other text, or null output, fails.
                boolean passed = out != null && out.trim().equals("SUCCESS");
                logger.info("check " + c.getName() + " [" + con + "] " + (passed ? "passed" : "failed: " + out));
                results.add(new CheckResult(c, con, passed, out));
            }
        }
        return results;
    }

    /** Runs the fix-ups of the failed fixable checks of a stage; returns one line per fix-up. */
    public List<String> runFixups(Stage stage, List<CheckResult> results) throws Exception {
        List<String> done = new ArrayList<>();
        this.stage = stage;
        // Checks are instantiated again, so fixability comes from the fresh instance and results
        // are tied to checks only through the check name.
        for (Check c : checks(stage)) {
            for (CheckResult r : results) {
                // Skips results of other checks, results that passed and checks without a fix-up;
                // a failed fixable check gets one fix-up per failing container.
                if (!r.check.equals(c.getName()) || r.passed || !c.isFixable()) {
                    continue;
                }
                Action a = c.fixUpCode(oracleHome, r.container, true);
                // Only a PL/SQL action with text is executed here; other actions are not run but
                // are still logged and listed as fixed.
                if (a.getKind() == Action.Kind.PLSQL && a.getText() != null) {
                    sql.run(r.container, a.getText());
                }
                logger.info("fix-up " + c.getName() + " [" + r.container + "] done");
                done.add(c.getName() + " [" + r.container + "] fixed");
            }
        }
        return done;
    }

    /** Writes a results report: a summary table, then the details of each failed check. */
    public static void writeReport(Path file, String dbName, Stage stage, List<CheckResult> results) throws IOException {
        StringBuilder sb = new StringBuilder();
        sb.append("Database ").append(dbName).append(", ").append(stage).append(" checks\n\n");
        // Columns are left-aligned to fixed widths; longer values are not cut and push the
        // following columns to the right.
        sb.append(String.format("%-20s %-12s %-10s %-7s %s%n", "CHECK", "CONTAINER", "SEVERITY", "RESULT", "FIXABLE"));
        for (CheckResult r : results) {
            sb.append(String.format("%-20s %-12s %-10s %-7s %s%n", r.check, r.container, r.severity,
                    r.passed ? "PASSED" : "FAILED", r.fixable ? "YES" : "NO"));
        }
        // Failed checks are detailed after the whole table, in result order.
        for (CheckResult r : results) {
            if (!r.passed) {
                sb.append("\n--- ").append(r.check).append(" [").append(r.container).append("]\n").append(r.details).append('\n');
            }
        }
        // Missing parent directories are created, and an existing report is overwritten.
        Files.createDirectories(file.getParent());
        Files.writeString(file, sb.toString());
    }

    /** Joins lines of a PL/SQL template, filling in the database version tokens (the target's in POSTCHECKS). */
    public String assemble(String... lines) {
        // POSTCHECKS uses the target version; every other stage, including no stage yet, uses the
        // source version.
        String[] v = (stage == Stage.POSTCHECKS ? uc.getTargetVersion() : uc.getSourceVersion()).split("\\.");
        String oneDot = v[0] + "." + (v.length > 1 ? v[1] : "0");
        StringBuilder threeDots = new StringBuilder(v[0]);
        for (int i = 1; i < 4; i++) {
            threeDots.append('.').append(i < v.length ? v[i] : "0");
        }
        return String.join("\n", lines).replace("DB_VERSION_3_DOTS", threeDots).replace("DB_VERSION_1_DOT", oneDot);
    }

    /** The root's parameters by name, with the minimum the target release needs. */
    public Map<String, Parameter> getAllParameters() {
        // Queried only once; a failed query leaves the cache null, so the next call tries again.
        if (parameters == null) {
            Map<String, Parameter> m = new LinkedHashMap<>();
            try {
                for (String row : sql.run(null, "select name||'|'||value||'|'||isdefault from v$parameter;")) {
                    // The -1 limit keeps an empty trailing field; an empty value becomes null, and
                    // isdefault counts as default only when it is exactly TRUE.
                    String[] f = row.split("\\|", -1);
                    // The minimum comes only from the min.<name> default value, not from the
                    // settings; a parameter without one gets 0.
                    String min = VALUES.getProperty("min." + f[0]);
                    m.put(f[0], new Parameter(f[0], f[1].isEmpty() ? null : f[1], "TRUE".equals(f[2]),
                            min == null ? 0 : Long.parseLong(min)));
                }
            } catch (SQLException e) {
                throw new IllegalStateException("Parameters of " + uc.getDbName() + " could not be read: " + e.getMessage(), e);
            }
            parameters = m;
        }
        return parameters;
    }

    public boolean parameterIsDefault(String name) {
        Parameter p = getAllParameters().get(name);
        // A parameter not in the map counts as default.
        return p == null || p.isDefault();
    }

    private Path pfile(PFileScope scope) {
        // There is one pfile per scope, named from the job SID, inside the job's pfile directory.
        return Paths.get(pfileDir, scope.fileName(uc.getSID()));
    }

    /**
     * Matches name=value with an optional *. prefix and trims spaces around both parts: '
     * *.processes = 300 ' gives processes and 300, while an instance-specific sid1.processes=300
     * does not match.
     */
    private static final Pattern PFILE_LINE = Pattern.compile("^\\s*(?:\\*\\.)?(\\w+)\\s*=\\s*(.*?)\\s*$");

    /** Value of a parameter in a pfile of the job, or "0" when it is not there. */
    public String getParamFromPFile(String name, PFileScope scope) throws IOException {
        Path p = pfile(scope);
        if (Files.exists(p)) {
            // The first non-comment line naming the parameter, compared without case, wins; its
            // value is returned as written, with any quotes kept.
            for (String l : Files.readAllLines(p, StandardCharsets.UTF_8)) {
                Matcher m = PFILE_LINE.matcher(l);
                if (!l.trim().startsWith("#") && m.matches() && m.group(1).equalsIgnoreCase(name)) {
                    return m.group(2);
                }
            }
        }
        // A missing file and a missing parameter both give 0, so callers cannot tell them apart.
        return "0";
    }

    /** Bytes of a size such as 800M, 2G or 1048576. */
    public long convertToBytes(String value) {
        String v = value.trim().toUpperCase(Locale.ROOT);
        if (v.isEmpty()) {
            return 0;
        }
        long mult = 1;
        char last = v.charAt(v.length() - 1);
        // A K, M, G or T suffix multiplies by 1024 to the power of its position plus one: 800M is
        // 800 * 1048576 = 838860800, and 2G is 2147483648. Any other trailing letter reaches
        // parseLong and throws NumberFormatException.
        int exp = "KMGT".indexOf(last);
        if (exp >= 0) {
            mult = 1L << (10 * (exp + 1));
            v = v.substring(0, v.length() - 1);
        }
        return Long.parseLong(v) * mult;
    }

    /** Changes a parameter in a pfile of the job. */
    public void fixUpPfile(String name, String value, PFileOperation op, PFileScope scope) throws IOException {
        Path p = pfile(scope);
        // A missing pfile starts out empty and is created holding only the new line.
        List<String> lines = Files.exists(p) ? new ArrayList<>(Files.readAllLines(p, StandardCharsets.UTF_8)) : new ArrayList<>();
        boolean found = false;
        for (int i = 0; i < lines.size(); i++) {
            Matcher m = PFILE_LINE.matcher(lines.get(i));
            // Every matching line is handled, so duplicate entries are each compared and replaced.
            if (!lines.get(i).trim().startsWith("#") && m.matches() && m.group(1).equalsIgnoreCase(name)) {
                found = true;
                // Single quotes around the current value are removed before the size comparison.
                String cur = m.group(2).replaceAll("^'(.*)'$", "$1");
                // Only UPDATE_IF_GREATER replaces a found line, and only when the current size is
                // smaller: 500M against 1G becomes *.name=1G, while 2G stays. Other operations
                // leave a found line as it is.
                if (op == PFileOperation.UPDATE_IF_GREATER && convertToBytes(cur) < convertToBytes(value)) {
                    lines.set(i, "*." + name + "=" + value);
                }
            }
        }
        // A parameter not found in the file is appended whatever the operation.
        if (!found) {
            lines.add("*." + name + "=" + value);
        }
        Files.createDirectories(p.getParent());
        // The whole file is rewritten in UTF-8, with comments and other lines kept in order.
        Files.write(p, lines, StandardCharsets.UTF_8);
        logger.info("pfile " + p + ": " + name + " set to at least " + value);
    }

    /** Tablespaces of a container with the size each needs after the upgrade. */
    public List<Tablespace> tablespaces(String con) throws SQLException {
        // The growth percentage comes from val, so the settings can override the default.
        long growth = Long.parseLong(val("TBS_GROWTH_PCT"));
        List<Tablespace> list = new ArrayList<>();
        // Returns one row per data or temp file of SYSTEM, SYSAUX and every undo or temporary
        // tablespace, with sizes rounded to MB. A tablespace with several files yields several
        // rows, each carrying the tablespace's total used space.
        String q = "select t.tablespace_name||'|'||t.contents||'|'||t.extent_management||'|'||f.file_name||'|'"
                + "||f.autoextensible||'|'||round(f.bytes/1048576)||'|'||round(nvl((select sum(s.bytes) from dba_segments s where s.tablespace_name = t.tablespace_name), 0)/1048576)||'|'||round(f.maxbytes/1048576)"
                + " from dba_tablespaces t join (select tablespace_name, file_name, autoextensible, bytes, maxbytes"
                + " from dba_data_files union all select tablespace_name, file_name, autoextensible, bytes, maxbytes"
                + " from dba_temp_files) f on f.tablespace_name = t.tablespace_name"
                + " where t.tablespace_name in ('SYSTEM','SYSAUX') or t.contents in ('UNDO','TEMPORARY');";
        for (String row : sql.run(con, q)) {
            String[] f = row.split("\\|");
            long used = Long.parseLong(f[6]);
            // Needed space is used space plus the growth share rounded up: 1000 MB at 15% needs
            // 1000 + (15000 + 99) / 100 = 1150, and 1001 MB needs 1001 + 151 = 1152.
            list.add(new Tablespace(f[0], f[1], "LOCAL".equals(f[2]), f[3], "YES".equals(f[4]),
                    Long.parseLong(f[5]), used, Long.parseLong(f[7]), used + (used * growth + 99) / 100));
        }
        return list;
    }

    /** Extra undo space (MB) the upgrade needs. */
    public long get_addl_undo_space(String con) throws SQLException {
        // Read from the ADDL_UNDO_SPACE_MB engine value, which the settings may override; a
        // missing or non-numeric value throws NumberFormatException.
        return Long.parseLong(val("ADDL_UNDO_SPACE_MB"));
    }

    /** A byte count for people: bytes, KB, MB or GB. */
    public String displayBytes(long bytes) {
        // Below 1024 the exact count is shown, negative values included.
        if (bytes < 1024) {
            return bytes + " bytes";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double v = bytes;
        int u = -1;
        // Divides by 1024 until the value is under 1024 or the unit reaches TB: 1536 gives 1.5 KB,
        // 1048576 gives 1 MB, and 1500 gives 1.5 KB after 1.46 is rounded.
        while (v >= 1024 && u < units.length - 1) {
            v /= 1024;
            u++;
        }
        // Whole results print without decimals; others get one decimal with a dot, whatever the
        // default locale.
        return (v == Math.floor(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.1f", v)) + " " + units[u];
    }

    /** Rows of {@code sep}-separated fields under a header, as an aligned text table. */
    public String serializeTable(List<String> rows, String sep, String header) {
        List<String[]> all = new ArrayList<>();
        // The separator is taken literally, and -1 keeps empty trailing cells.
        all.add(header.split(Pattern.quote(sep), -1));
        for (String r : rows) {
            all.add(r.split(Pattern.quote(sep), -1));
        }
        int cols = 0;
        for (String[] r : all) {
            cols = Math.max(cols, r.length);
        }
        // Each column is as wide as its longest cell across the header and all rows.
        int[] w = new int[cols];
        for (String[] r : all) {
            for (int i = 0; i < r.length; i++) {
                w[i] = Math.max(w[i], r[i].length());
            }
        }
        StringBuilder sb = new StringBuilder();
        for (String[] r : all) {
            StringBuilder line = new StringBuilder();
            for (int i = 0; i < cols; i++) {
                String cell = i < r.length ? r[i] : "";
                // Short rows are padded with empty cells, and columns are separated by two spaces;
                // the least width is 1 because a zero width is not a valid format.
                line.append(String.format("%-" + Math.max(1, w[i]) + "s", cell)).append(i < cols - 1 ? "  " : "");
            }
            // Trailing padding is removed, so with header A|BB and row xyz|1 the lines are 'A
            // BB' and 'xyz  1'.
            sb.append(line.toString().replaceAll("\\s+$", "")).append('\n');
        }
        return sb.toString();
    }
}
