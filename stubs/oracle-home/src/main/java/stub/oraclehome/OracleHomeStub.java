/*
 * main picks the tool from its first argument; for sqlplus it puts any @script arguments ahead of
 * stdin, runScript cuts the text into statements, and execute matches each one, in a fixed order,
 * against a small set of patterns. The state file is read on the first statement other than exit,
 * set and spool, and changes to the database state are saved before the reply. That file is
 * therefore the only thing shared between runs: the current container, feedback and spool start
 * afresh in every process. No SQL is run, and every answer comes from the property keys alone.
 */
package stub.oraclehome;

import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the tools of a database home that 006_upgrade runs: the command-line SQL client
 * ({@code sqlplus}), the base and version tools ({@code orabase}, {@code oraversion}). There is
 * no database engine: each database is a properties file {@code $ORACLE_HOME/oradata/<SID>.properties}
 * (copied from {@code seed/<SID>.properties} on first use) holding the instance status, open modes,
 * PDBs, edition, version, invalid objects, time zone file version, parameters and tablespaces (one line per tablespace:
 * {@code tbs.<container>.<name>=contents|extent management|file|autoextensible|allocated MB|used MB|max MB}). The SQL client reads a script from stdin,
 * answers the statements the upgrade code sends from that state and writes the changes back.
 */
public final class OracleHomeStub {

    private final Path home;
    private final String sid;
    private final Path stateFile;
    private Properties db;
    private String container = "CDB$ROOT";
    private boolean feedback = true;
    private final PrintStream out;
    private StringBuilder spool;
    private Path spoolFile;

    private OracleHomeStub(Path home, String sid, PrintStream out) {
        this.home = home;
        this.sid = sid;
        this.out = out;
        this.stateFile = home.resolve("oradata").resolve(sid + ".properties");
    }

    public static void main(String[] args) throws IOException {
        String ohEnv = System.getenv("ORACLE_HOME");
        Path home = Paths.get(ohEnv == null ? "." : ohEnv).toAbsolutePath().normalize();
        Properties homeProps = homeProperties(home);
        switch (args[0]) {
            case "oraversion":
                // With no home.properties this prints a fixed version, where the real tool reports
                // the installed home's own version.
                System.out.println(homeProps.getProperty("version", "19.3.0.0.0"));
                return;
            case "orabase":
                Path base = home.resolve(homeProps.getProperty("base", "base"));
                Files.createDirectories(base);
                System.out.println(base);
                return;
            case "sqlplus":
                String sid = System.getenv("ORACLE_SID");
                if (sid == null || sid.isEmpty()) {
                    System.out.println("ERROR:\nORA-12162: TNS:net service name is incorrectly specified");
                    System.exit(1);
                }
                OracleHomeStub s = new OracleHomeStub(home, sid, System.out);
                StringBuilder start = new StringBuilder();
                for (String a : args) {
                    if (a.startsWith("@")) {
                        start.append(a).append('\n');
                    }
                }
                s.runScript(start + new String(System.in.readAllBytes(), StandardCharsets.UTF_8));
                return;
            default:
                System.err.println("unknown tool " + args[0]);
                System.exit(127);
        }
    }

    // ---------------------------------------------------------------- state

    private boolean load() throws IOException {
        if (db != null) {
            return true;
        }
        if (!Files.exists(stateFile)) {
            Path seed = home.resolve("seed").resolve(sid + ".properties");
            if (!Files.exists(seed)) {
                return false;
            }
            Files.createDirectories(stateFile.getParent());
            Files.copy(seed, stateFile);
        }
        db = new Properties();
        try (Reader r = Files.newBufferedReader(stateFile)) {
            db.load(r);
        }
        return true;
    }

    private void save() throws IOException {
        StringBuilder sb = new StringBuilder("# state of stand-in database " + sid + ", written by the stand-in home\n");
        for (String k : new java.util.TreeSet<>(db.stringPropertyNames())) {
            Properties one = new Properties();
            one.setProperty(k, db.getProperty(k));
            java.io.StringWriter w = new java.io.StringWriter();
            one.store(w, null);
            for (String l : w.toString().split("\n")) {
                if (!l.startsWith("#")) {
                    sb.append(l).append('\n');
                }
            }
        }
        Files.writeString(stateFile, sb.toString());
    }

    private String st(String key) {
        return db.getProperty(key, "");
    }

    private boolean up() {
        return !st("status").isEmpty() && !st("status").equals("SHUTDOWN");
    }

    private boolean open() {
        return st("status").startsWith("OPEN");
    }

    private List<String> pdbs() {
        List<String> l = new ArrayList<>();
        for (String p : st("pdbs").split(",")) {
            if (!p.trim().isEmpty()) {
                l.add(p.trim());
            }
        }
        return l;
    }

    private String pdbKey(String pdb) {
        for (String p : pdbs()) {
            if (p.equalsIgnoreCase(pdb)) {
                return "pdb." + p + ".open_mode";
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- script handling

    private void print(String s) {
        out.println(s);
        if (spool != null) {
            spool.append(s).append('\n');
        }
    }

    private void ack(String s) {
        if (feedback) {
            print(s);
        }
    }

    void runScript(String script) throws IOException {
        List<String> units = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        boolean plsql = false;
        for (String raw : script.split("\r?\n")) {
            String line = raw.trim();
            if (plsql) {
                if (line.equals("/")) {
                    units.add(cur.toString());
                    cur.setLength(0);
                    plsql = false;
                } else {
                    cur.append(raw).append('\n');
                }
                continue;
            }
            if (cur.length() == 0) {
                if (line.isEmpty() || line.startsWith("--") || line.equals("/")) {
                    continue;
                }
                String first = line.split("\\s+")[0].toUpperCase(Locale.ROOT);
                if (first.equals("DECLARE") || first.equals("BEGIN")) {
                    plsql = true;
                    cur.append(raw).append('\n');
                    continue;
                }
                if (first.startsWith("@") || first.matches("SET|SPOOL|EXIT|STARTUP|SHUTDOWN|EXEC|START")) {
                    units.add(line.endsWith(";") ? line.substring(0, line.length() - 1) : line);
                    continue;
                }
            }
            cur.append(raw).append('\n');
            if (line.endsWith(";")) {
                String u = cur.toString().trim();
                units.add(u.substring(0, u.length() - 1));
                cur.setLength(0);
            }
        }
        if (plsql && cur.length() > 0) {
            units.add(cur.toString());
        }
        for (String u : units) {
            if (!execute(u)) {
                break;
            }
        }
        if (spool != null) {
            Files.writeString(spoolFile, spool.toString());
        }
    }

    private static Matcher m(String regex, String s) {
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(s);
        return m.matches() ? m : null;
    }

    /** Runs one statement; false ends the script (exit). */
    private boolean execute(String unit) throws IOException {
        String u = unit.trim();
        String flat = u.replaceAll("\\s+", " ");
        Matcher x;
        if (m("exit\\b.*", flat) != null) {
            return false;
        }
        if ((x = m("set (.*)", flat)) != null) {
            Matcher f = Pattern.compile("feed(back)?\\s+(on|off)", Pattern.CASE_INSENSITIVE).matcher(x.group(1));
            if (f.find()) {
                feedback = f.group(2).equalsIgnoreCase("on");
            }
            return true;
        }
        if ((x = m("spool (\\S+)", flat)) != null) {
            if (x.group(1).equalsIgnoreCase("off")) {
                if (spool != null) {
                    Files.writeString(spoolFile, spool.toString());
                }
                spool = null;
            } else {
                spoolFile = Paths.get(x.group(1));
                spool = new StringBuilder();
            }
            return true;
        }
        if (!load()) {
            if (m("startup.*", flat) != null) {
                print("ORA-01078: failure in processing system parameters");
                print("LRM-00109: could not open parameter file '" + home.resolve("dbs").resolve("init" + sid + ".ora") + "'");
            } else {
                notAvailable();
            }
            return true;
        }
        if ((x = m("startup(.*)", flat)) != null && !container.equals("CDB$ROOT")) {
            alterPdb(container, "open", "read write", false);
        } else if (x != null) {
            startup(x.group(1));
        } else if (m("shutdown.*", flat) != null) {
            // Every shutdown option (normal, immediate, abort) ends the same way here: the PDBs go
            // to MOUNTED and all three closing messages print, even for abort, where the real
            // client prints only the instance message.
            if (!up()) {
                notAvailable();
            } else {
                db.setProperty("status", "SHUTDOWN");
                db.setProperty("open_mode", "");
                for (String p : pdbs()) {
                    db.setProperty("pdb." + p + ".open_mode", "MOUNTED");
                }
                save();
                print("Database closed.");
                print("Database dismounted.");
                print("ORACLE instance shut down.");
            }
        } else if (!up()) {
            notAvailable();
        } else if ((x = m("alter session set container\\s*=\\s*(\\S+)", flat)) != null) {
            String c = x.group(1).toUpperCase(Locale.ROOT);
            if (!c.equals("CDB$ROOT") && (!"YES".equals(st("cdb")) || pdbKey(c) == null)) {
                print("ORA-65011: Pluggable database " + c + " does not exist.");
            } else {
                container = c;
                ack("Session altered.");
            }
        } else if (m("alter session .*", flat) != null) {
            // Any other alter session is acknowledged without changing anything.
            ack("Session altered.");
        } else if ((x = m("alter system set (\\w+)\\s*=\\s*(\\S+)(\\s+scope\\s*=\\s*\\w+)?", flat)) != null) {
            setParam(x.group(1), x.group(2));
            save();
            ack("System altered.");
        } else if ((x = m("create restore point (\\w+) guarantee flashback database", flat)) != null) {
            // A guaranteed restore point is only a copy of the state file, and a later flashback
            // reloads that copy whole.
            Files.copy(stateFile, grp(x.group(1)), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            ack("Restore point created.");
        } else if ((x = m("drop restore point (\\w+)", flat)) != null) {
            if (!Files.deleteIfExists(grp(x.group(1)))) {
                print("ORA-38780: Restore point '" + x.group(1) + "' does not exist.");
            } else {
                ack("Restore point dropped.");
            }
        } else if ((x = m("flashback database to restore point (\\w+)", flat)) != null) {
            if (!st("status").equals("MOUNTED")) {
                print("ORA-38757: Database must be mounted and not open to FLASHBACK.");
            } else if (!Files.exists(grp(x.group(1)))) {
                print("ORA-38780: Restore point '" + x.group(1) + "' does not exist.");
            } else {
                try (Reader r = Files.newBufferedReader(grp(x.group(1)))) {
                    db.clear();
                    db.load(r);
                }
                db.setProperty("status", "MOUNTED");
                db.setProperty("open_mode", "MOUNTED");
                save();
                ack("Flashback complete.");
            }
        } else if ((x = m("alter database (mount|open( read only| read write| upgrade| resetlogs)?)", flat)) != null) {
            alterDatabase(x.group(1).toLowerCase(Locale.ROOT));
        } else if ((x = m("alter pluggable database (\\S+) (open|close)( read only| read write| upgrade)?( force)?( immediate)?( instances\\s*=\\s*all)?", flat)) != null) {
            alterPdb(x.group(1), x.group(2).toLowerCase(Locale.ROOT), x.group(3) == null ? "" : x.group(3).trim().toLowerCase(Locale.ROOT), x.group(4) != null);
        } else if ((x = m("exec dbms_pdb\\.describe\\(\\s*pdb_descr_file\\s*=>\\s*'([^']+)'\\s*\\)", flat)) != null) {
            describe(Paths.get(x.group(1)));
        } else if ((x = m("create pluggable database (\\w+)\\s+using\\s+'([^']+)'.*", flat)) != null) {
            plugIn(x.group(1).toUpperCase(Locale.ROOT), Paths.get(x.group(2)));
        } else if ((x = m("create pfile\\s*=\\s*'([^']+)'\\s*from (memory|spfile)", flat)) != null) {
            createPfile(Paths.get(x.group(1)));
        } else if ((x = m("(?:@|start )\\s*(\\S+)", flat)) != null) {
            runFile(x.group(1));
        } else if (m("(declare|begin)\\b.*", flat) != null) {
            plsql(u);
        } else if (m("select .*", flat) != null) {
            if (!open() && !st("status").equals("MOUNTED")) {
                print("ORA-01219: database or pluggable database not open: queries allowed on fixed tables or views only");
            } else {
                query(flat);
            }
        } else {
            // Statements outside the patterns above get ORA-00900, even when they are valid SQL.
            print("ORA-00900: invalid SQL statement");
        }
        return true;
    }

    /** Copy of the state kept for a guaranteed restore point. */
    private Path grp(String name) {
        return stateFile.resolveSibling(sid + "." + name.toUpperCase(Locale.ROOT) + ".grp");
    }

    private void notAvailable() {
        print("ORA-01034: ORACLE not available");
        print("ORA-27101: shared memory realm does not exist");
    }

    private void setParam(String name, String value) {
        String v = value;
        if (v.startsWith("'") && v.endsWith("'") && v.length() > 1) {
            v = v.substring(1, v.length() - 1);
        }
        db.setProperty("param." + name.toLowerCase(Locale.ROOT), v);
        db.setProperty("isdefault." + name.toLowerCase(Locale.ROOT), "FALSE");
    }

    private void startup(String opts) throws IOException {
        String o = opts.toLowerCase(Locale.ROOT);
        boolean force = o.contains("force");
        if (up() && !force) {
            print("ORA-01081: cannot start already-running ORACLE - shut it down first");
            return;
        }
        Matcher pf = Pattern.compile("pfile\\s*=\\s*'([^']*)'", Pattern.CASE_INSENSITIVE).matcher(opts);
        if (pf.find()) {
            Path p = Paths.get(pf.group(1));
            if (!Files.isReadable(p)) {
                print("ORA-01078: failure in processing system parameters");
                print("LRM-00109: could not open parameter file '" + p + "'");
                return;
            }
            for (String l : Files.readAllLines(p)) {
                Matcher kv = Pattern.compile("^\\s*\\*?\\.?(\\w+)\\s*=\\s*(.+?)\\s*$").matcher(l);
                if (!l.trim().startsWith("#") && kv.matches()) {
                    setParam(kv.group(1), kv.group(2));
                }
            }
        }
        // Parameters read from a pfile are merged into the stored ones rather than replacing them,
        // and they stay after a later startup without that pfile.
        print("ORACLE instance started.");
        String rest = o.replaceAll("pfile\\s*=\\s*'[^']*'", " ");
        if (rest.contains("nomount")) {
            db.setProperty("status", "STARTED");
            db.setProperty("open_mode", "");
        } else if (rest.contains("mount")) {
            db.setProperty("status", "MOUNTED");
            db.setProperty("open_mode", "MOUNTED");
            print("Database mounted.");
        } else {
            boolean upgrade = rest.contains("upgrade");
            db.setProperty("status", upgrade ? "OPEN MIGRATE" : "OPEN");
            db.setProperty("open_mode", "READ WRITE");
            if (pdbKey("PDB$SEED") != null) {
                db.setProperty(pdbKey("PDB$SEED"), upgrade ? "MIGRATE" : "READ ONLY");
            }
            print("Database mounted.");
            print("Database opened.");
        }
        save();
    }

    private void alterDatabase(String what) throws IOException {
        if (what.equals("mount")) {
            if (!st("status").equals("STARTED")) {
                print("ORA-01100: database already mounted");
                return;
            }
            db.setProperty("status", "MOUNTED");
            db.setProperty("open_mode", "MOUNTED");
        } else {
            if (open()) {
                print("ORA-01531: a database already open by the instance");
                return;
            }
            boolean upgrade = what.endsWith("upgrade");
            db.setProperty("status", upgrade ? "OPEN MIGRATE" : "OPEN");
            db.setProperty("open_mode", what.endsWith("read only") ? "READ ONLY" : "READ WRITE");
        }
        save();
        ack("Database altered.");
    }

    private void alterPdb(String name, String action, String mode, boolean force) throws IOException {
        List<String> targets = new ArrayList<>();
        if (name.equalsIgnoreCase("all")) {
            for (String p : pdbs()) {
                if (!p.equalsIgnoreCase("PDB$SEED")) {
                    targets.add(p);
                }
            }
        } else if (pdbKey(name) == null) {
            print("ORA-65011: Pluggable database " + name.toUpperCase(Locale.ROOT) + " does not exist.");
            return;
        } else {
            targets.add(name);
        }
        if (!open()) {
            print("ORA-01109: database not open");
            return;
        }
        for (String t : targets) {
            String key = pdbKey(t);
            String now = st(key);
            if (action.equals("close")) {
                if (now.equals("MOUNTED")) {
                    print("ORA-65020: pluggable database " + t.toUpperCase(Locale.ROOT) + " already closed");
                    continue;
                }
                db.setProperty(key, "MOUNTED");
            } else {
                if (!now.equals("MOUNTED") && !force) {
                    print("ORA-65019: pluggable database " + t.toUpperCase(Locale.ROOT) + " already open");
                    continue;
                }
                if (t.equalsIgnoreCase("PDB$SEED") && mode.equals("read write") && !st("status").equals("OPEN MIGRATE")) {
                    print("ORA-65017: seed pluggable database may not be dropped or altered");
                    continue;
                }
                db.setProperty(key, mode.equals("upgrade") ? "MIGRATE" : mode.equals("read only") ? "READ ONLY" : "READ WRITE");
            }
        }
        save();
        ack("Pluggable database altered.");
    }

    /** Writes the description of a non-CDB opened read only: its whole state, as XML. */
    private void describe(Path xml) throws IOException {
        if ("YES".equals(st("cdb")) || !st("open_mode").equals("READ ONLY")) {
            print("ORA-65026: XML metadata file error : database must be a non-CDB open read only");
            return;
        }
        // This writes the whole property state as a Properties XML file, not the real PDB
        // manifest; plugIn and the plug compatibility check read it back through readDescription.
        try (java.io.OutputStream o = Files.newOutputStream(xml)) {
            db.storeToXML(o, "description of " + st("db_name"));
        }
        ack("PL/SQL procedure successfully completed.");
    }

    private static Properties readDescription(Path xml) throws IOException {
        Properties d = new Properties();
        try (java.io.InputStream in = Files.newInputStream(xml)) {
            d.loadFromXML(in);
        }
        return d;
    }

    /** Plugs a described non-CDB into this CDB as a mounted PDB that still needs noncdb_to_pdb.sql. */
    private void plugIn(String name, Path xml) throws IOException {
        if (!"YES".equals(st("cdb"))) {
            print("ORA-65090: operation only allowed in a container database");
            return;
        }
        if (!Files.isReadable(xml)) {
            print("ORA-65026: XML metadata file error : " + xml);
            return;
        }
        if (pdbKey(name) != null) {
            print("ORA-65012: Pluggable database " + name + " already exists");
            return;
        }
        Properties d = readDescription(xml);
        // Only the invalid-object count, the time zone version and the root's tablespaces carry
        // over from the description; the tablespace keys are renamed from tbs.CDB$ROOT.* to the
        // new PDB's name.
        db.setProperty("pdbs", st("pdbs") + "," + name);
        db.setProperty("pdb." + name + ".open_mode", "MOUNTED");
        db.setProperty("pdb." + name + ".noncdb", "TRUE");
        for (String k : new String[] {"invalid_objects", "timezone_version"}) {
            db.setProperty("pdb." + name + "." + k, d.getProperty(k, "0"));
        }
        for (String k : d.stringPropertyNames()) {
            if (k.startsWith("tbs.CDB$ROOT.")) {
                db.setProperty("tbs." + name + "." + k.substring("tbs.CDB$ROOT.".length()), d.getProperty(k));
            }
        }
        save();
        ack("Pluggable database created.");
    }

    private void createPfile(Path p) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String k : new TreeMap<>(propsWithPrefix("param.")).keySet()) {
            if (!"TRUE".equals(st("isdefault." + k))) {
                String v = st("param." + k);
                sb.append("*.").append(k).append('=').append(v.matches("[0-9A-Za-z_.]+") ? v : "'" + v + "'").append('\n');
            }
        }
        if (p.getParent() != null) {
            Files.createDirectories(p.getParent());
        }
        Files.writeString(p, sb.toString());
        ack("File created.");
    }

    private Map<String, String> propsWithPrefix(String prefix) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : db.stringPropertyNames()) {
            if (k.startsWith(prefix)) {
                r.put(k.substring(prefix.length()), db.getProperty(k));
            }
        }
        return r;
    }

    private void runFile(String file) throws IOException {
        String f = file.replace("?", home.toString());
        // The upgrade script itself is not run: the version key is set to the home's version, and
        // one summary line is printed instead of the real script's output.
        if (f.endsWith("/rdbms/admin/catupgrd.sql")) {
            if (!st("status").equals("OPEN MIGRATE")) {
                print("ORA-39700: database must be opened with UPGRADE option");
                return;
            }
            String from = st("version");
            db.setProperty("version", homeProperties(home).getProperty("version", "19.3.0.0.0"));
            save();
            print("Database upgraded from " + from + " to " + st("version") + ".");
            return;
        }
        // Recompiling only resets the current container's invalid_objects count to zero.
        if (f.endsWith("/rdbms/admin/utlrp.sql")) {
            print("Invalid objects recompiled: " + db.getProperty(inContainer("invalid_objects"), "0") + ".");
            db.setProperty(inContainer("invalid_objects"), "0");
            save();
            return;
        }
        if (f.endsWith("/rdbms/admin/timezone_upg.sql")) {
            String from = db.getProperty(inContainer("timezone_version"), "0");
            String to = homeProperties(home).getProperty("timezone_version", "32");
            if (Integer.parseInt(from) >= Integer.parseInt(to)) {
                print("Time zone file version " + from + " is already current.");
                return;
            }
            db.setProperty(inContainer("timezone_version"), to);
            save();
            print("Time zone file upgraded from version " + from + " to " + to + ".");
            return;
        }
        if (f.endsWith("/rdbms/admin/noncdb_to_pdb.sql")) {
            if (!"TRUE".equals(st("pdb." + container + ".noncdb"))) {
                print("ORA-65066: the current container is not a plugged-in non-CDB");
                return;
            }
            db.remove("pdb." + container + ".noncdb");
            save();
            print("Container " + container + " converted to a PDB.");
            return;
        }
        Path p = Paths.get(f.endsWith(".sql") || Files.exists(Paths.get(f)) ? f : f + ".sql");
        if (!Files.isReadable(p)) {
            print("SP2-0310: unable to open file \"" + p + "\"");
            return;
        }
        runScript(Files.readString(p));
    }

    /** A state key of the current container: the root's own, or {@code pdb.<name>.<key>} for a PDB. */
    private String inContainer(String key) {
        return container.equals("CDB$ROOT") ? key : "pdb." + container + "." + key;
    }

    /** The home's {@code home.properties}: its version, base directory and time zone file version. */
    private static Properties homeProperties(Path home) throws IOException {
        Properties hp = new Properties();
        Path hpf = home.resolve("home.properties");
        if (Files.exists(hpf)) {
            try (Reader r = Files.newBufferedReader(hpf)) {
                hp.load(r);
            }
        }
        return hp;
    }

    private void plsql(String text) throws IOException {
        StringBuilder code = new StringBuilder();
        for (String line : text.split("\n")) {
            int quotes = 0;
            int cut = line.length();
            for (int i = 0; i < line.length(); i++) {
                if (line.charAt(i) == '\'') {
                    quotes++;
                } else if (quotes % 2 == 0 && line.startsWith("--", i)) {
                    cut = i;
                    break;
                }
            }
            code.append(line, 0, cut).append('\n');
        }
        String block = code.toString();
        Matcher alter = Pattern.compile("execute immediate 'alter database (datafile|tempfile) ''([^']+)'' (resize (\\d+)M|autoextend on maxsize (\\d+)M)'",
                Pattern.CASE_INSENSITIVE).matcher(block);
        boolean done = false;
        while (alter.find()) {
            done = true;
            String key = null;
            for (Map.Entry<String, String> e : propsWithPrefix("tbs.").entrySet()) {
                if (e.getValue().split("\\|")[2].equals(alter.group(2))) {
                    key = "tbs." + e.getKey();
                }
            }
            if (key == null) {
                print("ORA-01516: nonexistent log file, data file, or temporary file \"" + alter.group(2) + "\"");
                continue;
            }
            String[] f = st(key).split("\\|");
            if (alter.group(4) != null) {
                f[4] = alter.group(4);
            } else {
                f[3] = "YES";
                f[6] = alter.group(5);
            }
            db.setProperty(key, String.join("|", f));
        }
        // No statistics are gathered: the call only records the current time, which the
        // DBA_OPTSTAT_OPERATIONS check below accepts as success.
        if (block.toUpperCase(Locale.ROOT).contains("DBMS_STATS.GATHER_FIXED_OBJECTS_STATS")) {
            db.setProperty("fixed_stats_time", String.valueOf(System.currentTimeMillis()));
            done = true;
        }
        if (done) {
            save();
            ack("PL/SQL procedure successfully completed.");
            return;
        }
        if (block.toUpperCase(Locale.ROOT).contains("DBA_OPTSTAT_OPERATIONS")) {
            String t = st("fixed_stats_time");
            // recent stats, or any fixed table with stats at all
            if (!t.isEmpty()) {
                print("SUCCESS");
                return;
            }
        }
        // A block that sets doc_name is not run; the stub prints the literal name plus the suffix
        // that docSuffix picks.
        Matcher doc = Pattern.compile("doc_name\\s*:=\\s*'([^']*)'\\s*;").matcher(block);
        if (doc.find()) {
            print(doc.group(1) + docSuffix(block));
            return;
        }
        Matcher plug = Pattern.compile("CHECK_PLUG_COMPATIBILITY\\(\\s*pdb_descr_file\\s*=>\\s*'([^']+)'",
                Pattern.CASE_INSENSITIVE).matcher(block);
        if (plug.find()) {
            Path xml = Paths.get(plug.group(1));
            // Compatibility here means only that the description's version equals this database's
            // version; the real check also records violations, which the pdb_plug_in_violations
            // query in this stub never returns.
            print(Files.isReadable(xml) && readDescription(xml).getProperty("version", "").equals(st("version")) ? "YES" : "NO");
            return;
        }
        // Any block that matches none of the patterns above gets this fixed error, however valid
        // its code.
        print("ORA-06550: line 1, column 1:");
        print("PLS-00201: identifier must be declared");
    }

    /** Evaluates the IF/ELSIF chain of literal comparisons that appends to doc_name. */
    private static String docSuffix(String block) {
        Matcher br = Pattern.compile("(IF|ELSIF)\\s*\\((.*?)\\)\\s*THEN\\s*doc_name\\s*:=\\s*doc_name\\s*\\|\\|\\s*'([^']*)'|ELSE\\s*doc_name\\s*:=\\s*doc_name\\s*\\|\\|\\s*'([^']*)'",
                Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(block);
        // Only literal-to-literal = comparisons are evaluated. For IF ('A' = 'B') THEN doc_name :=
        // doc_name || '_1'; ELSE doc_name := doc_name || '_2'; the IF branch has no equal pair, so
        // the ELSE match returns _2; with ('A' = 'A') the result would be _1.
        while (br.find()) {
            if (br.group(4) != null) {
                return br.group(4);
            }
            Matcher eq = Pattern.compile("'([^']*)'\\s*=\\s*'([^']*)'").matcher(br.group(2));
            while (eq.find()) {
                if (eq.group(1).equals(eq.group(2))) {
                    return br.group(3);
                }
            }
        }
        return "";
    }

    private void query(String q) {
        String l = q.toLowerCase(Locale.ROOT);
        Matcher x;
        if (l.matches("select status from v\\$instance")) {
            print(st("status"));
        } else if (l.matches("select (instance_name|version|edition) from v\\$instance")) {
            print(st(l.split(" ")[1]));
        } else if (l.matches("select (name|cdb) from v\\$database")) {
            print(l.contains("cdb") ? st("cdb") : st("db_name"));
        } else if (l.matches("select open_mode from v\\$database")) {
            print(st("open_mode"));
        } else if (l.matches("select name\\s*\\|\\|\\s*'\\|'\\s*\\|\\|\\s*open_mode from v\\$pdbs.*")) {
            if ("YES".equals(st("cdb"))) {
                for (String p : pdbs()) {
                    print(p + "|" + st("pdb." + p + ".open_mode"));
                }
            }
        } else if (l.matches("select name\\s*\\|\\|\\s*'\\|'\\s*\\|\\|\\s*value\\s*\\|\\|\\s*'\\|'\\s*\\|\\|\\s*isdefault from v\\$parameter.*")) {
            for (String k : new TreeMap<>(propsWithPrefix("param.")).keySet()) {
                print(k + "|" + st("param." + k) + "|" + (st("isdefault." + k).isEmpty() ? "FALSE" : st("isdefault." + k)));
            }
        } else if ((x = m("select value from v\\$parameter where name\\s*=\\s*'(\\w+)'", q)) != null) {
            print(st("param." + x.group(1).toLowerCase(Locale.ROOT)));
        } else if (l.contains("from database_properties") && l.contains("local_undo_enabled")) {
            print("YES".equals(st("cdb")) && "TRUE".equals(st("local_undo")) ? "1" : "0");
        } else if (l.contains("from dba_tablespaces")) {
            for (Map.Entry<String, String> e : new TreeMap<>(propsWithPrefix("tbs.")).entrySet()) {
                int dot = e.getKey().lastIndexOf('.');
                if (e.getKey().substring(0, dot).equalsIgnoreCase(container)) {
                    print(e.getKey().substring(dot + 1) + "|" + e.getValue());
                }
            }
        } else if (l.contains("from pdb_plug_in_violations")) {
            // Plug-in violations always come back as no rows.
            return;
        } else {
            // Any other query gets ORA-00942, even on views that a real database has.
            print("ORA-00942: table or view does not exist");
        }
    }
}
