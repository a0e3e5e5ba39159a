package oracle.upgrade.autoupgrade.config;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DbEdition;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.processes.ExecutionEnv;
import oracle.upgrade.commons.processes.SqlPlus;

/**
 * Reads what a configuration entry needs from its live database: availability, name, edition,
 * version, compatible, CDB flag, instance name and PDBs. String lookups give null on failure.
 */
public final class UpgradeConfigDBValidator {

    private final String dbName;
    private final SqlPlus sql;
    private final UpgLogger logger;

    public UpgradeConfigDBValidator(String dbName, String oracleHome, String sid, String tnsAdmin,
                                    DeployMode mode, UpgLogger logger) {
        this.dbName = dbName;
        this.logger = logger;
        this.sql = new SqlPlus(ExecutionEnv.getBasicEnv(oracleHome, sid, tnsAdmin), logger);
    }

    public boolean isDbUp() {
        String status = sql.simpleQueryNoError(null, "select status from v$instance;");
        return DBStatus.getStatus(status) != DBStatus.CLOSED;
    }

    public boolean validateDbName() {
        String name = sql.simpleQueryNoError(null, "select name from v$database;");
        boolean ok = name != null && name.equalsIgnoreCase(dbName);
        if (!ok) {
            logger.error("dbname " + dbName + " does not match the database name " + name);
        }
        return ok;
    }

    public DbEdition getDbEdition() {
        return DbEdition.fromColumn(sql.simpleQueryNoError(null, "select edition from v$instance;"));
    }

    public String findDBVersion() {
        return sql.simpleQueryNoError(null, "select version from v$instance;");
    }

    public String findDBCompatible() {
        return sql.simpleQueryNoError(null, "select value from v$parameter where name = 'compatible';");
    }

    /** YES or NO; releases before 12 have no containers. */
    public String findCDBValue(String version) {
        if (Utilities.cmpVersions(version, "12", 1) < 0) {
            return "NO";
        }
        return sql.simpleQueryNoError(null, "select cdb from v$database;");
    }

    public String findInstanceName() {
        return sql.simpleQueryNoError(null, "select instance_name from v$instance;");
    }

    /**
     * The containers to work on, upper-cased and comma-separated: all PDBs of a CDB when
     * {@code rawPdbs} is unset or "*", otherwise the listed ones, which must exist. Null for a
     * non-CDB, or when a listed PDB is unknown or the list cannot be read.
     */
    public String generatePdbList(String rawPdbs, String isCdb, boolean ncdb20) {
        if (!"YES".equalsIgnoreCase(isCdb)) {
            return null;
        }
        List<String> all = new ArrayList<>();
        try {
            for (String row : sql.run(null, "select name||'|'||open_mode from v$pdbs order by con_id;")) {
                all.add(row.split("\\|")[0].toUpperCase());
            }
        } catch (SQLException e) {
            logger.error("PDB list of " + dbName + " could not be read: " + e.getMessage());
            return null;
        }
        if (rawPdbs == null || rawPdbs.equals("N/A") || rawPdbs.trim().equals("*")) {
            return String.join(",", all);
        }
        List<String> chosen = new ArrayList<>();
        for (String p : rawPdbs.split(",")) {
            String name = p.trim().toUpperCase();
            if (name.isEmpty()) {
                continue;
            }
            if (!all.contains(name)) {
                logger.error("PDB " + name + " is not in database " + dbName);
                System.err.println("PDB " + name + " is not in database " + dbName);
                return null;
            }
            chosen.add(name);
        }
        return String.join(",", chosen);
    }
}
