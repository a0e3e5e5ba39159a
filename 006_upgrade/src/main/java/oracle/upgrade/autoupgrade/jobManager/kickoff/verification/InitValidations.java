package oracle.upgrade.autoupgrade.jobManager.kickoff.verification;

import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * Initial Validations from the Kickoff Module.
 * Validations are run once per execution and not per Upgrade job.
 */
public class InitValidations {

    /**
     * The global language object.
     */
    private final Language lang = Language.getInstance();

    /**
     * The global Settings.
     */
    private final Settings settings;

    /**
     * The logger to use.
     */
    private final UpgLogger logger;

    /**
     * Instances are created only through createInstance.
     */
    private InitValidations(final Settings settings) {
        this.settings = settings;
        this.logger = settings.getLogger();
    }

    /**
     * Creates an instance of this controller or pre-requisites.
     *
     * @param settings The global settings.
     * @return An instance of validations.
     */
    public static InitValidations createInstance(final Settings settings) {
        return new InitValidations(settings);
    }

    /**
     * Runs the initial bootstrap validations.
     * This is the folder per folder (database per database) style.
     */
    public void runBootstrapValidations() {
        // Validations run only on the first execution. Later executions just log and return.
        if (!this.settings.isFirstExecution()) {
            this.logger.info(this.lang.entxt("JS_21"));
            return;
        }

        this.logger.info(this.lang.entxt("JS_13"));
        this.logger.info(this.lang.entxt("JS_14", this.settings.getDbs().size()));

        // Processing all the upgrades folders.
        for (final UpgradeConfig uc : this.settings.getDbs()) {
            // Processing individual databases
            this.logger.info(this.lang.entxt("JS_23", uc.getDbName()));
            this.logger.info(this.lang.entxt("JS_22", uc.getDbName()));
            // A new validations object, with its own Database handle, is built for each database.
            final AbstractValidations validations = getValidations(uc);
            // Exceptions are not caught here. A failure such as the PDB$SEED IllegalStateException
            // stops the remaining databases, and JS_15 is not logged.
            validations.runValidations();
        }
        this.logger.info(this.lang.entxt("JS_15", this.settings.getDbs().size()));
    }

    /**
     * Creates a validations object.
     *
     * @param uc The Upgrade Configuration to use.
     * @return An implementation of Validations depending on the mode.
     */
    private AbstractValidations getValidations(final UpgradeConfig uc) {
        // A null deploy mode throws NullPointerException at the switch.
        switch (this.settings.getDepMode()) {
            case UPGRADE:
                return new UpgradeValidations(DeployMode.UPGRADE, uc, this.logger);
            case DEPLOY:
            case FIXUPS:
                // DEPLOY and FIXUPS share one class, so the actual mode is passed on for messages.
                return new FixDepValidations(this.settings.getDepMode(), uc, this.settings.getLogger());
            case ANALYZE:
                return new AnalyzeValidations(DeployMode.ANALYZE, uc, this.settings.getLogger());
        }
        // Reached for any deploy mode without a case above.
        throw new IllegalArgumentException(this.settings.getDepMode().name());
    }
}
