package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import java.util.Iterator;

import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

/**
 * Prerequisites for the Upgrade mode.
 */
class UpgradeValidations extends AbstractValidations {

    /**
     * The global language object.
     */
    private final Language lang = Language.getInstance();

    /**
     * The global Logger.
     */
    private final UpgLogger logger;

    /**
     * The database to use.
     */
    private final Database database;

    /**
     * The deploy mode to use.
     */
    private final DeployMode mode;

    /**
     * Creates a validation setup for one DB.
     *
     * @param logger The general logger.
     * @param mode   Deploy mode we use is UPGRADE in this class
     * @param uc     The Upgrade Configurations to use.
     */
    public UpgradeValidations(final DeployMode mode, final UpgradeConfig uc, final UpgLogger logger) {
        // Upgrade reads and changes the target database.
        super(uc, logger, Database.useTarget(logger, uc, Stage.SETUP.name()));
        this.mode = mode;
        this.logger = logger;
        // This field hides the base class field. checkDB and executeModeRules here use the handle
        // from this second useTarget call, while the base class reads statuses through the one
        // passed to super.
        this.database = Database.useTarget(logger, uc, Stage.SETUP.name());
    }

    /**
     * Executes the prerequisites in the Root of the database.
     *
     * @param uc         The uc to use.
     * @param dbStatus   The DB Status.
     * @param openMode   The DB Open Mode.
     */
    @Override
    void checkDB(final UpgradeConfig uc, final DBStatus dbStatus, final DBOpenMode openMode) {
        // The upgrade needs the root in OPEN_MIGRATE and READ_WRITE. Any other combination, even
        // OPEN + READ_WRITE, is reopened.
        if (dbStatus != DBStatus.OPEN_MIGRATE || openMode != DBOpenMode.READ_WRITE) {
            this.logger.info(this.lang.entxt("JS_25", uc.getDbName(), dbStatus.name(), this.mode.name()),
                             this.lang.txt("JS_25", uc.getDbName(), dbStatus.name(), this.mode.name()));
            System.out.println(this.lang.txt("JS_25", uc.getDbName(), dbStatus.name(), this.mode.name()));
            // This does not use openDBinReadWrite, because that opens with DBStatus.OPEN rather
            // than OPEN_MIGRATE.
            database.openDB(DBStatus.OPEN_MIGRATE, DBOpenMode.READ_WRITE, uc);
        }
    }

    /**
     * Executes the prerequisites for each PDB depending on the PDB status.
     *
     * @param iteratorPdbs  The iterator of PDBs to work with.
     * @param conName       The container name.
     * @param pdbStatus     The PDB Status.
     * @param pdbOpenMode   The DB Open Mode.
     */
    @Override
    public void executeModeRules(final Iterator<String> iteratorPdbs,
                                 final String conName, final DBStatus pdbStatus, final DBOpenMode pdbOpenMode) {
        final boolean isMigrate = pdbStatus == DBStatus.OPEN_MIGRATE;
        final boolean isPdbSeed = conName.equalsIgnoreCase("PDB$SEED");
        // This call is outside the try, so a failure to open the seed propagates instead of
        // dropping the seed.
        if (isPdbSeed && !isMigrate) {
            database.dbOpenPdbForUpgrade("PDB$SEED");
        }
        // A PDB already in OPEN_MIGRATE is left alone whatever its open mode. Every other PDB, the
        // seed included, is opened for upgrade.
        if (!isMigrate) {
            this.logger.info(this.lang.entxt("JS_36", this.uc.getDbName(), conName, pdbStatus.name()));
            try {
                // Any exception drops the PDB from processing instead of stopping the run.
                database.dbOpenPdbForUpgrade(conName);
            } catch (final Exception e) {
                // The PDB could not be opened, so it is removed from the processing list.
                removePDB(iteratorPdbs, conName, pdbOpenMode);
            }
        }
    }
}
