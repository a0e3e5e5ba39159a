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
 * Prerequisites for the Analyze mode.
 */
class AnalyzeValidations extends AbstractValidations {

    /**
     * The global language object.
     */
    private final Language lang = Language.getInstance();

    /**
     * The global Logger.
     */
    private final UpgLogger logger;

    /**
     * The deploy mode to use.
     */
    private final DeployMode mode;

    /**
     * Default constructor.
     *
     * @param mode   The current deploy mode.
     * @param uc     The Upgrade configurations to use.
     * @param logger Global logger.
     */
    AnalyzeValidations(final DeployMode mode, final UpgradeConfig uc, final UpgLogger logger) {
        // Analyze works on the source database, like FixDepValidations. Upgrade uses the target.
        super(uc, logger, Database.useSource(logger, uc, Stage.SETUP.name()));
        this.mode = mode;
        this.logger = logger;
    }

    /**
     * Executes the prerequisites in the Root of the database.
     *
     * @param uc         The uc to use.
     * @param dbStatus   The DB Status.
     * @param openMode   The DB Open Mode.
     */
    @Override
    public void checkDB(final UpgradeConfig uc, final DBStatus dbStatus, final DBOpenMode openMode) {
        // Analyze never changes the root. A read-only root is only logged.
        if (openMode == DBOpenMode.READ_ONLY) {
            this.logger.info(this.lang.entxt("JS_35", uc.getDbName(), openMode, this.mode.name()));
        }
    }

    /**
     * Executes the prerequisites for each PDB depending on the PDB status.
     *
     * @param iteratorPdbs  The iterator for the PDBs.
     * @param conName       The pdb container name.
     * @param pdbStatus     The PDB status.
     * @param pdbOpenMode   The DB open mode.
     */
    @Override
    public void executeModeRules(final Iterator<String> iteratorPdbs,
                                 final String conName, final DBStatus pdbStatus, final DBOpenMode pdbOpenMode) {
        // For ANALYZE, MOUNTED PDBs are removed from the processing list
        final boolean isMounted = pdbStatus == DBStatus.MOUNTED;
        // Mounted PDBs are dropped from the list. All others, PDB$SEED included, are left as they
        // are; nothing is opened or set read only.
        if (isMounted) {
            removePDB(iteratorPdbs, conName, pdbOpenMode);
        }
    }
}
