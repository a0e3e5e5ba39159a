/*
 * Holds the run-wide state gathered at startup in one mutable object: parsed command-line options,
 * run flags, log and config directories, file paths, config checksums, global and per-entry
 * parameters, raw settings, fatal errors, upgrade configs and a file lock with its path. Each
 * field has a plain getter and setter, except user actions, which are read as a map and added one
 * at a time. Nothing is validated or copied, so maps and lists are shared by reference with
 * callers. Most reference fields stay null until their setter runs, so readers depend on setup
 * having happened first.
 */
package oracle.upgrade.autoupgrade.config;

import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.pojos.ConfigParameter;
import oracle.upgrade.autoupgrade.utils.pojos.SysParameter;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UserAction;

import org.apache.commons.cli.CommandLine;

public final class SettingsGear {
    private boolean debug = false;
    private DeployMode deployMode = null;
    /**
     * console and firstExecution are the only flags that start true; debug, restoreOnFail and
     * disableRecovery start false.
     */
    private boolean console = true;
    private boolean restoreOnFail = false;
    private CommandLine options = null;
    private Map<String, String> buildInfo = null;
    private boolean disableRecovery = false;
    private String logsBase = null;
    private String configFilesBase = null;
    private  String glbLogsBase = null;
    private String userConfigFile = null;
    private String internalConfigFile = null;
    private String stateFile = null;
    private UpgLogger logger = null;
    private boolean firstExecution = true;
    /**
     * Both checksums are only stored here as strings; nothing in this class computes or compares
     * them.
     */
    private String userConfigChecksum = null;
    private String internalConfigChecksum = null;
    private Map<ConfigParameter, String> globalParameters = null;
    /**
     * The only collection created up front, so getUserActions never returns null and addUserAction
     * works without a setter.
     */
    private Map<ConfigParameter, UserAction> userActions = new HashMap<>();
    /**
     * Outer map keyed by a string, each inner map holding that entry's parameter values.
     */
    private Map<String, Map<ConfigParameter, String>> dbEntries = null;
    private Map<SysParameter, String> rawSettings = null;
    private List<String> fatalErrors = null;
    private List<UpgradeConfig> upgradeConfigs = null;
    private Settings settings = null;
    /**
     * No initializer, so it is null until setFileLock is called.
     */
    private FileLock fileLock;
    private String lockFile = null;


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("debug").append(" ").append(debug).append(System.lineSeparator());
        // deployMode is skipped while null because name() would fail on it.
        if(deployMode!=null) {
            sb.append("deployMode").append(" ").append(deployMode.name()).append(System.lineSeparator());
        }
        sb.append("console").append(" ").append(console).append(System.lineSeparator());
        sb.append("restoreOnFail").append(" ").append(restoreOnFail).append(System.lineSeparator());
        // Unset paths print as the word null, as StringBuilder does for a null String.
        sb.append("logsBase").append(" ").append(logsBase).append(System.lineSeparator());
        sb.append("configFilesBase").append(" ").append(configFilesBase).append(System.lineSeparator());
        sb.append("userConfigFile").append(" ").append(userConfigFile).append(System.lineSeparator());
        sb.append("internalConfigFile").append(" ").append(internalConfigFile).append(System.lineSeparator());
        // Expects options to be set before toString is called, since getOptions is invoked on it
        // directly.
        sb.append("optionsList").append(" ").append(Arrays.toString(options.getOptions())).append(System.lineSeparator());
        return sb.toString();
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public DeployMode getDeployMode() {
        return deployMode;
    }

    public void setDeployMode(DeployMode deployMode) {
        this.deployMode = deployMode;
    }

    public boolean isConsole() {
        return console;
    }

    public void setConsole(boolean console) {
        this.console = console;
    }

    public boolean isRestoreOnFail() {
        return restoreOnFail;
    }

    public void setRestoreOnFail(boolean restoreOnFail) {
        this.restoreOnFail = restoreOnFail;
    }

    public String getInternalConfigFile() {
        return internalConfigFile;
    }

    public void setInternalConfigFile(String internalConfigFile) {
        this.internalConfigFile = internalConfigFile;
    }

    public String getUserConfigFile() {
        return userConfigFile;
    }

    public void setUserConfigFile(String userConfigFile) {
        this.userConfigFile = userConfigFile;
    }

    /**
     * Accessor names differ from the field: options holds the parsed command line.
     */
    public CommandLine getOptionsList() {
        return options;
    }

    public void setOptionsList(CommandLine options) {
        this.options = options;
    }

    public String getGlobalLogsBase() {
        return glbLogsBase;
    }

    /**
     * The global logs base is kept apart from logsBase; both are stored as given.
     */
    public void setGlobalLogsBase(String glbLogsBase) {
        this.glbLogsBase = glbLogsBase;
    }

    public String getLogsBase() {
        return logsBase;
    }

    public void setLogsBase(String logsBase) {
        this.logsBase = logsBase;
    }

    public String getConfigFilesBase() {
        return configFilesBase;
    }

    public void setConfigFilesBase(String configFilesBase) {
        this.configFilesBase = configFilesBase;
    }

    public UpgLogger getLogger() {
        return logger;
    }

    public void setLogger(UpgLogger logger) {
        this.logger = logger;
    }

    public Map<ConfigParameter, String> getGlobalParameters() {
        return globalParameters;
    }

    public void setGlobalParameters(Map<ConfigParameter, String> globalParameters) {
        this.globalParameters = globalParameters;
    }

    public Map<String, Map<ConfigParameter, String>> getDbEntries() {
        return dbEntries;
    }

    public void setDbEntries(Map<String, Map<ConfigParameter, String>> dbEntries) {
        this.dbEntries = dbEntries;
    }

    public Map<SysParameter, String> getRawSettings() {
        return rawSettings;
    }

    public void setRawSettings(Map<SysParameter, String> rawSettings) {
        this.rawSettings = rawSettings;
    }

    public List<UpgradeConfig> getUpgradeConfigs() {
        return upgradeConfigs;
    }

    public void setUpgradeConfigs(List<UpgradeConfig> upgradeConfigs) {
        this.upgradeConfigs = upgradeConfigs;
    }

    public Settings getSettings() {
        return settings;
    }

    public void setSettings(Settings settings) {
        this.settings = settings;
    }

    public Map<String, String> getBuildInfo() {
        return buildInfo;
    }

    public void setBuildInfo(Map<String, String> buildInfo) {
        this.buildInfo = buildInfo;
    }

    /**
     * The list is stored by reference, so later additions by the caller show up here.
     */
    public void setUpgFatalErrors(List<String> fatalErrors) {
        this.fatalErrors = fatalErrors;
    }

    public List<String> getUpgFatalErrors() {
        return fatalErrors;
    }

    public boolean isFirstExecution() {
        return firstExecution;
    }

    public void setFirstExecution(boolean firstExecution) {
        this.firstExecution = firstExecution;
    }

    public void setStateFile(String stateFile) {
        this.stateFile = stateFile;
    }

    public String getStateFile() {
        return stateFile;
    }

    /**
     * Returns the live map, so changes made through it change this object's user actions.
     */
    public Map<ConfigParameter, UserAction> getUserActions() {
        return userActions;
    }

    public void addUserAction(ConfigParameter param, UserAction userAction) {
        // A second action for an equal parameter replaces the first, following HashMap.put.
        userActions.put(param, userAction);
    }

    public void setFileLock(FileLock fileLock) {
        // Only stored; nothing in this class acquires or releases the lock.
        this.fileLock = fileLock;
    }

    public FileLock getFileLock() {
        return fileLock;
    }


    /**
     * Path of the lock file, held alongside the FileLock but set separately.
     */
    public void setLockFile(String lockFile) {
        this.lockFile = lockFile;
    }
    public String getLockFile() {
        return lockFile;
    }

    public String getUserConfigChecksum() {
        return userConfigChecksum;

    }

    public void setUserConfigChecksum(String userConfigChecksum) {
        this.userConfigChecksum = userConfigChecksum;
    }

    public String getInternalConfigChecksum() {
        return internalConfigChecksum;
    }

    public void setInternalConfigChecksum(String internalConfigChecksum) {
        this.internalConfigChecksum = internalConfigChecksum;
    }

    public void setDisableRecovery(boolean disableRecovery) {
        this.disableRecovery = disableRecovery;
    }

    public boolean isDisableRecovery() {
        return disableRecovery;
    }
}
