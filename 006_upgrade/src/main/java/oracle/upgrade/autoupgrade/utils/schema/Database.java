package oracle.upgrade.autoupgrade.utils.schema;

import java.sql.SQLException;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecutionEnv;
import oracle.upgrade.commons.processes.SqlPlus;

/**
 * A database reached through the source or the target home: its status and open modes, and the
 * statements that start, stop and open it and its PDBs.
 */
public final class Database {

    private final SqlPlus sql;
    private final UpgLogger logger;
    private final String stage;
    private final String dbName;

    private Database(UpgLogger logger, String dbName, ExecutionEnv env, String stage) {
        this.logger = logger;
        this.stage = stage;
        this.dbName = dbName;
        this.sql = new SqlPlus(env, logger);
    }

    public static Database useSource(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, uc.getDbName(), ExecutionEnv.getEnv(uc, ExecutionEnv.SelectDB.SOURCE), stage);
    }

    public static Database useTarget(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, uc.getDbName(), ExecutionEnv.getEnv(uc, ExecutionEnv.SelectDB.TARGET), stage);
    }

    /** The container database ({@code target_cdb}) of the target home that a non-CDB is plugged into. */
    public static Database useTargetCdb(UpgLogger logger, UpgradeConfig uc, String stage) {
        return new Database(logger, uc.getTargetCdb(),
                ExecutionEnv.getBasicEnv(uc.getTargetHome(), uc.getTargetCdb(), uc.getTargetTnsAdminDir()), stage);
    }

    public SqlPlus getSql() {
        return sql;
    }

    /** Instance status; CLOSED when the instance is down or unknown. */
    public DBStatus getDbStatus() {
        return DBStatus.getStatus(sql.simpleQueryNoError(null, "select status from v$instance;"));
    }

    /** Open mode of the root; CLOSED when it cannot be read. */
    public DBOpenMode getDbOpenMode() {
        return DBOpenMode.getOpenMode(sql.simpleQueryNoError(null, "select open_mode from v$database;"));
    }

    private String pdbOpenMode(String con) throws AutoUpgException {
        try {
            for (String row : sql.run(null, "select name||'|'||open_mode from v$pdbs;")) {
                String[] f = row.split("\\|", 2);
                if (f.length == 2 && f[0].equalsIgnoreCase(con)) {
                    return f[1];
                }
            }
        } catch (SQLException e) {
            throw new AutoUpgException(e.getMessage());
        }
        throw new AutoUpgException("Container " + con + " not found in " + dbName);
    }

    /** Status of a PDB: MOUNTED, OPEN, or OPEN_MIGRATE when opened for upgrade. */
    public DBStatus getDbStatus(String con) throws AutoUpgException {
        String mode = pdbOpenMode(con);
        if (mode.equals("MOUNTED")) {
            return DBStatus.MOUNTED;
        }
        return mode.equals("MIGRATE") ? DBStatus.OPEN_MIGRATE : DBStatus.OPEN;
    }

    /** Open mode of a PDB; a PDB open for upgrade is read write. */
    public DBOpenMode getDbOpenMode(String con) throws AutoUpgException {
        DBOpenMode m = DBOpenMode.getOpenMode(pdbOpenMode(con));
        return m == DBOpenMode.MIGRATE ? DBOpenMode.READ_WRITE : m;
    }

    private void exec(String script) throws AutoUpgException {
        try {
            List<String> out = sql.run(null, script);
            logger.info("[" + stage + "] " + dbName + ": " + script.replace('\n', ' ') + " -> " + String.join(" ", out));
        } catch (SQLException e) {
            logger.error("[" + stage + "] " + dbName + ": " + script.replace('\n', ' ') + " failed: " + e.getMessage());
            throw new AutoUpgException(e.getMessage());
        }
    }

    public void setPdbSeedReadOnly() throws AutoUpgException {
        exec("alter pluggable database PDB$SEED close immediate;\n" + Constants.OPEN_PLUGGABLE_SEED);
    }

    /** Closes a PDB when open, then opens it in the given mode. */
    public void dbOpenPDB(DBOpenMode mode, String con) throws AutoUpgException, SQLException {
        String pdb = SqlPlus.identifier(con);
        String open = mode == DBOpenMode.READ_ONLY ? "alter pluggable database " + pdb + " open read only;"
                : Constants.OPEN_PLUGGABLE_DB.replace("[]", pdb);
        reopen(con, pdb, open);
    }

    /** Closes a PDB when open, then opens it for upgrade. */
    public void dbOpenPdbForUpgrade(String con) {
        try {
            String pdb = SqlPlus.identifier(con);
            reopen(con, pdb, "alter pluggable database " + pdb + " open upgrade;");
        } catch (AutoUpgException | SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs the open statement of a PDB, after closing it unless it is only mounted. */
    private void reopen(String con, String pdb, String open) throws AutoUpgException {
        String close = getDbStatus(con) == DBStatus.MOUNTED ? "" : "alter pluggable database " + pdb + " close immediate;\n";
        exec(close + open);
    }

    /** Restarts the instance in the given status and open mode. */
    public void openDB(DBStatus status, DBOpenMode mode, UpgradeConfig uc) {
        StringBuilder script = new StringBuilder();
        if (getDbStatus() != DBStatus.CLOSED) {
            script.append(Constants.SHUTDOWN_IMMEDIATE).append('\n');
        }
        if (status == DBStatus.OPEN_MIGRATE) {
            script.append(Constants.STARTUP).append(" upgrade");
        } else if (status == DBStatus.MOUNTED) {
            script.append(Constants.STARTUP_MOUNT);
        } else if (mode == DBOpenMode.READ_ONLY) {
            script.append(Constants.STARTUP_MOUNT).append('\n').append(Constants.ALTER_DATABASE_RO);
        } else {
            script.append(Constants.STARTUP);
        }
        try {
            exec(script.toString());
        } catch (AutoUpgException e) {
            System.err.println("Database " + uc.getDbName() + " could not be opened: " + e.getMessage());
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** Runs statements in the root, failing on any error line. */
    public void run(String script) throws AutoUpgException {
        exec(script);
    }
}
