package oracle.upgrade.autoupgrade.postupgrade;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;

/**
 * A step run after a database was upgraded.
 */
public interface PostUpgradeStep {
    void executeStep() throws AutoUpgException;

    String getMessage();

    String getDetails();

    String getENDetails();
}
