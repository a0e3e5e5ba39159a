/*
 * Holds the settings of one run. SettingsBuilder, in the same package, writes the package-private
 * fields directly and returns the instance from create(); callers then read them through the
 * getters. The object is serializable so it can be saved with the run's state. The logger is
 * transient and comes back null after deserialization, so a resumed run must call setLogger before
 * getLogger is useful.
 */
package oracle.upgrade.autoupgrade.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;

/**
 * The settings of a run, built once by {@link SettingsBuilder} and saved with the run's state.
 */
public final class Settings implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Transient, so it is left out of the saved state; setLogger puts it back on resume.
     */
    private transient UpgLogger logger;
    String stateFile;
    String autoUpgLogs;
    String configFilesBase;
    String configFilePath;
    String settingsFilePath;
    boolean console;
    DeployMode depMode;
    boolean firstExecution;
    boolean debug;
    List<UpgradeConfig> dbs = new ArrayList<>();
    /**
     * Final, so the builder merges into this map instead of replacing it; EnumMap keeps keys in
     * SysParameter declaration order and rejects null keys.
     */
    final Map<SysParameter, String> sysParams = new EnumMap<>(SysParameter.class);
    boolean restoreOnFail;
    UserAction afterAction;
    UserAction beforeAction;
    String userConfigChecksum;
    String internalConfigChecksum;
    String globalLogsBase;

    Settings(UpgLogger logger) {
        this.logger = logger;
    }

    public UpgLogger getLogger() {
        return logger;
    }

    /** Sets the logger of a run that resumes saved settings. */
    public void setLogger(UpgLogger logger) {
        this.logger = logger;
    }

    public boolean isFirstExecution() {
        return firstExecution;
    }

    public void setFirstExecution(boolean firstExecution) {
        this.firstExecution = firstExecution;
    }

    public List<UpgradeConfig> getDbs() {
        return dbs;
    }

    public DeployMode getDepMode() {
        return depMode;
    }

    /** The configuration of a database by name (any case), or null. */
    public UpgradeConfig getDbSettings(String dbName) {
        // Linear scan in list order, so with duplicate names the first entry wins; for example
        // "prod" matches an entry named "PROD".
        for (UpgradeConfig uc : dbs) {
            if (uc.getDbName().equalsIgnoreCase(dbName)) {
                return uc;
            }
        }
        return null;
    }

    public String getStateFile() {
        return stateFile;
    }

    public String getAutoUpgLogs() {
        return autoUpgLogs;
    }

    public boolean isConsole() {
        return console;
    }

    public boolean isRestoreOnFail() {
        return restoreOnFail;
    }

    public UserAction getAfterAction() {
        return afterAction;
    }

    public UserAction getBeforeAction() {
        return beforeAction;
    }

    public String getUserConfigChecksum() {
        return userConfigChecksum;
    }

    /** An internal setting, or the default when unset. */
    public String getSysParam(SysParameter p, String def) {
        // Gives def for a parameter that was never added, so each caller picks its own default, as
        // the dispatcher does with "1" for NUM_PDBS_UPG_IN_PARALLEL.
        return sysParams.getOrDefault(p, def);
    }
}
