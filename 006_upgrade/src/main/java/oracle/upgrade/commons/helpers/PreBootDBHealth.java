/*
 * Checks through the source home that the job's database instance is OPEN and, for a CDB, that
 * each configured PDB is listed in v$pdbs. The names that fail are collected for getInvDatabases.
 */
package oracle.upgrade.commons.helpers;

import java.util.ArrayList;
import java.util.List;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Before jobs are scheduled: the source database must be open and each PDB it lists must exist.
 */
public final class PreBootDBHealth {

    private final UpgradeConfig uc;
    private final UpgLogger logger;
    /**
     * Holds the failing names; the list is never cleared, so a second verifyDatabases call keeps
     * earlier entries.
     */
    private final List<String> invDatabases = new ArrayList<>();

    public PreBootDBHealth(UpgradeConfig uc, UpgLogger logger, DeployMode mode) {
        this.uc = uc;
        this.logger = logger;
    }

    public boolean verifyDatabases() {
        Database db = Database.useSource(logger, uc, Stage.SETUP.name());
        DBStatus status = db.getDbStatus();
        // Any other status fails at once, and the PDBs are not looked at.
        if (status != DBStatus.OPEN) {
            logger.error("Database " + uc.getDbName() + " is " + status + ", not OPEN");
            invDatabases.add(uc.getDbName());
            return false;
        }
        if (uc.isCdb()) {
            for (String pdb : uc.getPdbNamesList()) {
                try {
                    // The returned status is ignored: a PDB fails only when the lookup throws, for
                    // example when it is not listed.
                    db.getDbStatus(pdb);
                } catch (AutoUpgException e) {
                    logger.error("Container " + pdb + " of " + uc.getDbName() + ": " + e.getMessage());
                    // Recorded as database.pdb.
                    invDatabases.add(uc.getDbName() + "." + pdb);
                }
            }
        }
        return invDatabases.isEmpty();
    }

    public List<String> getInvDatabases() {
        return invDatabases;
    }
}
