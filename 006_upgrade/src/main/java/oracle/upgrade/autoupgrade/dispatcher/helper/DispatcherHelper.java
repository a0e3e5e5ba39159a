package oracle.upgrade.autoupgrade.dispatcher.helper;

import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * What the steps of one job share: its configuration and its log.
 */
public final class DispatcherHelper {
    private final UpgradeConfig uc;
    private final UpgLogger logger;

    public DispatcherHelper(UpgradeConfig uc, UpgLogger logger) {
        this.uc = uc;
        this.logger = logger;
    }

    public UpgradeConfig getUc() {
        return uc;
    }

    public UpgLogger getLogger() {
        return logger;
    }
}
