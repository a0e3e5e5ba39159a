/*
 * Builds the final Settings object from the values gathered in a SettingsGear, but only on the
 * first execution, and stores it back into the gear. It reads the upgrade configs and the global
 * before/after user actions that UpgradeConfigMaker puts into the same gear, so that link has to
 * run earlier in the chain for those fields to be filled.
 */
package oracle.upgrade.autoupgrade.config.links;

import oracle.upgrade.autoupgrade.config.CLILink;
import oracle.upgrade.autoupgrade.config.ConfigParameters;
import oracle.upgrade.autoupgrade.config.Settings;
import oracle.upgrade.autoupgrade.config.SettingsBuilder;
import oracle.upgrade.autoupgrade.config.SettingsGear;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.UserAction;

public final class SettingsMaker extends CLILink {

  private final Language lang = Language.getInstance();

  @Override
  public void process(SettingsGear gear) {
    UpgLogger logger = gear.getLogger();

    // On a later execution nothing is built and the gear's settings are left as they are. Neither
    // this return nor the normal path calls nextLink.
    if (!gear.isFirstExecution()) {
      logger.info(lang.entxt("SKIP", getClass().getName()));
      return;
    }

    logger.debug(this.getClass().getName());
    logger.debug("Crafting final settings object");

    // setFirstExecution always receives true here, because the branch above returns otherwise. The
    // before and after actions are looked up under the same ConfigParameters keys that
    // UpgradeConfigMaker passes to gear.addUserAction.
    Settings settings = new SettingsBuilder().setUpgLogger(gear.getLogger()).
            setStateFile(gear.getStateFile()).
            setAutoUpgLogs(gear.getLogsBase()).
            setConfigFilesBase(gear.getConfigFilesBase()).
            setConfigFilePath(gear.getUserConfigFile()).
            setSettingsFilePath(gear.getInternalConfigFile()).
            setConsole(gear.isConsole()).
            setDepMode(gear.getDeployMode()).
            setFirstExecution(gear.isFirstExecution()).
            setBuild(gear.getBuildInfo()).
            setDebug(gear.isDebug()).
            setDbs(gear.getUpgradeConfigs()).
            addSysParams(gear.getRawSettings()).
            setRestoreOnFail(gear.isRestoreOnFail()).
            setAfterAction(gear.getUserActions().get(ConfigParameters.afterActionGlobal)).
            setBeforeAction(gear.getUserActions().get(ConfigParameters.beforeActionGlobal)).
            setUserConfigChecksum(gear.getUserConfigChecksum()).
            setInternalConfigChecksum(gear.getInternalConfigChecksum()).
            setGlobalLogsBase(gear.getGlobalLogsBase()).
            create();

    gear.setSettings(settings);
  }
}
