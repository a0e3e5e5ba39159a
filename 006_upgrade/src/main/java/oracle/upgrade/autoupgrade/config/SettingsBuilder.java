/*
 * Fills one Settings instance step by step. Each setter writes one field of that object and
 * returns the builder so calls can be chained. create() returns the same object, not a copy, so
 * setters called after create() still change the returned Settings, and calling create() twice
 * gives the same instance.
 */
package oracle.upgrade.autoupgrade.config;

import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;

/**
 * Fluent builder of {@link Settings}.
 */
public final class SettingsBuilder {

    /**
     * Created once with a null logger; setUpgLogger replaces it through Settings.setLogger.
     */
    private final Settings s = new Settings(null);

    public SettingsBuilder setUpgLogger(UpgLogger logger) {
        s.setLogger(logger);
        return this;
    }

    public SettingsBuilder setStateFile(String v) {
        s.stateFile = v;
        return this;
    }

    public SettingsBuilder setAutoUpgLogs(String v) {
        s.autoUpgLogs = v;
        return this;
    }

    public SettingsBuilder setConfigFilesBase(String v) {
        s.configFilesBase = v;
        return this;
    }

    public SettingsBuilder setConfigFilePath(String v) {
        s.configFilePath = v;
        return this;
    }

    public SettingsBuilder setSettingsFilePath(String v) {
        s.settingsFilePath = v;
        return this;
    }

    public SettingsBuilder setConsole(boolean v) {
        s.console = v;
        return this;
    }

    public SettingsBuilder setDepMode(DeployMode v) {
        s.depMode = v;
        return this;
    }

    public SettingsBuilder setFirstExecution(boolean v) {
        s.firstExecution = v;
        return this;
    }

    public SettingsBuilder setBuild(Map<String, String> v) {
        return this;
    }

    public SettingsBuilder setDebug(boolean v) {
        s.debug = v;
        return this;
    }

    public SettingsBuilder setDbs(List<UpgradeConfig> v) {
        // Stores the caller's list itself, so later changes to that list show in the settings; a
        // null argument replaces the empty default list with null.
        s.dbs = v;
        return this;
    }

    /**
     * Merges into the existing map, so repeated calls accumulate and a later value for the same
     * key overwrites an earlier one; a null map is ignored.
     */
    public SettingsBuilder addSysParams(Map<SysParameter, String> v) {
        if (v != null) {
            s.sysParams.putAll(v);
        }
        return this;
    }

    public SettingsBuilder setRestoreOnFail(boolean v) {
        s.restoreOnFail = v;
        return this;
    }

    public SettingsBuilder setAfterAction(UserAction v) {
        s.afterAction = v;
        return this;
    }

    public SettingsBuilder setBeforeAction(UserAction v) {
        s.beforeAction = v;
        return this;
    }

    public SettingsBuilder setUserConfigChecksum(String v) {
        s.userConfigChecksum = v;
        return this;
    }

    public SettingsBuilder setInternalConfigChecksum(String v) {
        s.internalConfigChecksum = v;
        return this;
    }

    public SettingsBuilder setGlobalLogsBase(String v) {
        s.globalLogsBase = v;
        return this;
    }

    public Settings create() {
        // No field is checked here, so anything left unset stays null or false in the returned
        // settings.
        return s;
    }
}
