package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Prerequisites for FixUps & Deploy.
 */
class FixDepValidations extends AbstractValidations {

    /**
     * The deploy mode to use.
     */
    private final DeployMode mode;

    /**
     * Default constructor.
     *
     * @param mode           The current deploy mode.
     * @param uc             The Upgrade configurations to use.
     * @param logger         Global logger.
     */
    FixDepValidations(final DeployMode mode, final UpgradeConfig uc, final UpgLogger logger) {
        // Fixups and deploy work on the source database.
        super(uc, logger, Database.useSource(logger, uc, Stage.SETUP.name()));
        this.mode = mode;
    }

    /**
     * Executes the prerequisites in the Root of the database.
     *
     * @param uc         The UC to use.
     * @param dbStatus   The DB Status.
     * @param openMode   The DB Open Mode.
     */
    @Override
    public void checkDB(final UpgradeConfig uc, final DBStatus dbStatus, final DBOpenMode openMode) {
        // The root is reopened unless it is both OPEN and READ_WRITE. For example, OPEN +
        // READ_ONLY or MOUNTED triggers a reopen. PDBs then follow the base executeModeRules.
        if (dbStatus != DBStatus.OPEN || openMode != DBOpenMode.READ_WRITE) {
            openDBinReadWrite(uc, dbStatus, openMode, this.mode);
        }
    }
}
