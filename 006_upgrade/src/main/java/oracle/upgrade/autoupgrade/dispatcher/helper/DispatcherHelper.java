package oracle.upgrade.autoupgrade.dispatcher.helper;

import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * What the steps of one job share: its configuration, job record, log and the run's settings.
 */
public final class DispatcherHelper {
    private final UpgradeConfig uc;
    private final Job job;
    private final UpgLogger logger;
    private final Settings settings;

    public DispatcherHelper(UpgradeConfig uc, Job job, UpgLogger logger, Settings settings) {
        this.uc = uc;
        this.job = job;
        this.logger = logger;
        this.settings = settings;
    }

    public UpgradeConfig getUc() {
        return uc;
    }

    public UpgLogger getLogger() {
        return logger;
    }

    public Settings getSettings() {
        return settings;
    }
}
