package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import java.util.Iterator;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.autoupgrade.utils.schema.Database;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DBOpenMode;
import oracle.upgrade.commons.pojos.DBStatus;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The Abstract class for unique and common validations.
 */
abstract class AbstractValidations {

    /**
     * The global language object.
     */
    private final Language lang = Language.getInstance();

    /**
     * The global logger.
     */
    private final UpgLogger logger;

    /**
     * The upgrade configuration to use.
     */
    protected final UpgradeConfig uc;

    /**
     * An instance of the database.
     */
    protected final Database database;

    /**
     * Creates a Validation setup for one Upgrade Configuration.
     *
     * @param uc       The UC to target.
     * @param logger   The global logger.
     * @param database The database to use.
     */
    AbstractValidations(final UpgradeConfig uc, final UpgLogger logger, final Database database) {
        // Each subclass passes a Database handle already bound to either the source or the target
        // database, so every status query and open below goes to that database.
        this.database = database;
        this.logger = logger;
        this.uc = uc;
    }

    /**
     * Executes generic and specific setups and validations.
     */
    final void runValidations() {
        // Only a CDB has PDBs to walk. A non-CDB gets the root check alone.
        if (uc.isCdb()) {
            processCDB(uc, database);
        } else {
            processNonCDB(uc, database);
        }
    }

    /**
     * Executes Validations for Non CDBs (Root)
     * This is the start of the validations.
     *
     * @param uc       The Upgrade Configuration to use.
     * @param database Provides access to the current database.
     */
    private void processNonCDB(final UpgradeConfig uc, final Database database) {
        final DBStatus dbStatus = database.getDbStatus();
        final DBOpenMode openMode = database.getDbOpenMode();
        checkDB(uc, dbStatus, openMode);
    }

    /**
     * Executes Validations for CDBs (Root and PDBs)
     * This is the start of the validations.
     *
     * @param uc       The Upgrade Configuration to use.
     * @param database Provides access to the current database.
     */
    private void processCDB(final UpgradeConfig uc, final Database database) {
        final DBStatus rootDbStatus = database.getDbStatus();
        final DBOpenMode rootOpenMode = database.getDbOpenMode();
        checkDB(uc, rootDbStatus, rootOpenMode);
        // PDBs are handled only after checkDB has run on the root, which may reopen it.
        processPDBs(uc);
    }

    /**
     * Deal with each PDB individually.
     *
     * @param uc The UC that contains the PDBs.
     */
    private void processPDBs(final UpgradeConfig uc) {
        logger.info(lang.entxt("JS_38", uc.getDbName()));

        // An explicit iterator is used because the helpers drop failing PDBs with
        // iteratorPdbs.remove(). Removing through a for-each loop would throw
        // ConcurrentModificationException. The list from getPdbNamesList is changed in place.
        final Iterator<String> iteratorPdbs = uc.getPdbNamesList().iterator();
        while (iteratorPdbs.hasNext()) {
            final String conName = iteratorPdbs.next();
            final DBOpenMode pdbOpenMode = getDBOpenMode(iteratorPdbs, conName);
            // The PDB is already removed from the iterator when the open mode could not be read
            final DBStatus pdbStatus = pdbOpenMode == null ? null : getDBStatus(iteratorPdbs, conName);
            // A null status means getDBStatus has already removed this PDB. Calling
            // executeModeRules anyway could call remove() a second time for the same element,
            // which throws IllegalStateException.
            if (pdbOpenMode == null || pdbStatus == null) {
                continue;
            }
            // executeModeRules may remove the current PDB, at most once.
            executeModeRules(iteratorPdbs, conName, pdbStatus, pdbOpenMode);
        }
    }

    /**
     * Executes the prerequisites for each PDB depending on the PDB status and open mode.
     *
     * @param iteratorPdbs  The iterator for the PDBs.
     * @param conName       The pdb container name.
     * @param pdbStatus     The PDB status.
     * @param pdbOpenMode   The DB open mode.
     */
    void executeModeRules(final Iterator<String> iteratorPdbs,
                          final String conName, final DBStatus pdbStatus, final DBOpenMode pdbOpenMode) {
        // This is the default rule, used by FixDepValidations. Analyze and Upgrade replace it.
        final boolean containerReadOnly = pdbOpenMode == DBOpenMode.READ_ONLY;
        final boolean isMounted = pdbStatus == DBStatus.MOUNTED;
        final boolean isPdbSeed = conName.equalsIgnoreCase("PDB$SEED");

        // PDB$SEED is matched case-insensitively and is never opened read write here. It is only
        // made read only if it is not already.
        if (isPdbSeed) {
            // Special treatment for PDB$SEED: it is set to read only.
            if (!containerReadOnly) {
                try {
                    database.setPdbSeedReadOnly();
                } catch (final AutoUpgException e) {
                    this.logger.error(this.lang.entxt("JS_37", this.uc.getDbName(), e.getMessage()), e);
                    // A seed failure aborts the whole run rather than dropping the PDB. The cause
                    // is not chained, so its details are only in the log line above.
                    throw new IllegalStateException("Error preparing PDB$SEED");
                }
            }
            return;
        }
        // Only MOUNTED or READ_ONLY PDBs are reopened. A PDB already open read write is left
        // untouched. pdbStatus is never null here because processPDBs filters nulls.
        if (isMounted || containerReadOnly) {
            this.logger.info(this.lang.entxt("JS_36", this.uc.getDbName(), conName, pdbStatus.name()));
            try {
                this.database.dbOpenPDB(DBOpenMode.READ_WRITE, conName);
            } catch (final Exception e) {
                // The PDB could not be opened, so it is removed from the processing list.
                removePDB(iteratorPdbs, conName, pdbOpenMode);
            }
        }
    }

    /**
     * Executes the prerequisites in the Root of the database.
     *
     * @param uc         The UC to use.
     * @param dbStatus   The DB Status.
     * @param openMode   The DB Open Mode.
     */
    abstract void checkDB(UpgradeConfig uc, DBStatus dbStatus, DBOpenMode openMode);

    /**
     * Extracts the PDB status.
     *
     * @param iteratorPdbs The PDB iterator.
     * @param conName      The Container name.
     * @return The PDB status or null if an error took place.
     */
    private DBStatus getDBStatus(final Iterator<String> iteratorPdbs, final String conName) {
        try {
            return this.database.getDbStatus(conName);
        } catch (final AutoUpgException e) {
            operationError(iteratorPdbs, conName);
            return null;
        }
    }

    /**
     * Extracts the PDB Open Mode.
     *
     * @param iteratorPdbs The PDB iterator.
     * @param conName      The Container name.
     * @return The PDB Open Mode or null if an error took place.
     */
    private DBOpenMode getDBOpenMode(final Iterator<String> iteratorPdbs, final String conName) {
        try {
            return this.database.getDbOpenMode(conName);
        } catch (final AutoUpgException e) {
            operationError(iteratorPdbs, conName);
            return null;
        }
    }

    /**
     * Logs a PDB operation error.
     *
     * @param iteratorPdbs The PDB iterator.
     * @param conName The Container Name.
     */
    private void operationError(final Iterator<String> iteratorPdbs, final String conName) {
        // This must be the only remove() for the element last returned by next(). A second call
        // throws IllegalStateException.
        iteratorPdbs.remove();
        // The same message goes to the console and to the log.
        System.out.println(this.lang.txt("JS_INIT_ERR", this.uc.getDbName(), conName));
        this.logger.error(this.lang.entxt("JS_INIT_ERR", this.uc.getDbName(), conName),
                         this.lang.txt("JS_INIT_ERR", this.uc.getDbName(), conName));
    }

    /**
     * Removes a PDB from the processing.
     *
     * @param iteratorPdbs The PDB iterator.
     * @param conName      The Container name.
     * @param pdbOpenMode  The PDB open mode.
     */
    final void removePDB(final Iterator<String> iteratorPdbs, final String conName,
                               final DBOpenMode pdbOpenMode) {
        // Same rule as operationError: call this only for the current PDB, and at most once per
        // next().
        iteratorPdbs.remove();
        System.out.println(this.lang.txt("JS_PDB_NOT_AVAILABLE", conName, this.uc.getDbName(), pdbOpenMode));
        this.logger.warn(this.lang.entxt("JS_PDB_NOT_AVAILABLE", conName, this.uc.getDbName(), pdbOpenMode),
                         this.lang.txt("JS_PDB_NOT_AVAILABLE", conName, this.uc.getDbName(), pdbOpenMode));
    }

    /**
     * Opens the database in Read Write for the current mode.
     *
     * @param uc       The UC to use.
     * @param dbStatus The DB status.
     * @param openMode The DB open mode.
     * @param mode     The operation mode.
     */
    final void openDBinReadWrite(final UpgradeConfig uc, final DBStatus dbStatus, final DBOpenMode openMode,
                                 final DeployMode mode) {
        logger.info(lang.entxt("JS_25", uc.getDbName(), dbStatus.name(), mode.name()),
                    lang.txt("JS_25", uc.getDbName(), dbStatus.name(), mode.name()));
        System.out.println(lang.txt("JS_25", uc.getDbName(), dbStatus.name(), mode.name()));
        // The database is opened OPEN / READ_WRITE whatever its current state. Callers decide
        // whether that is needed.
        database.openDB(DBStatus.OPEN, DBOpenMode.READ_WRITE, uc);
    }
}
