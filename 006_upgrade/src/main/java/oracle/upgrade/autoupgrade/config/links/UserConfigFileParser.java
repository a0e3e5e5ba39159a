/*
 * Parses the user configuration file on the gear's first execution, validates it, and hands the
 * global and per-database parameter maps to the gear before passing control to the next link.
 * process runs the steps in a fixed order. findDuplicateEntries fills allPrefixes from the dbName
 * keys, and loadJobsMetadataOfCurrentNode filters those into nodePrefixes by upgradeNode.
 * loadGlobalParameters and loadDBEntriesInMap then read values into globalParameters and
 * dbEntries, storing "N/A" for absent optional values, and doubleCheckParameters and
 * reviewUniqueDBEntry check the result. The ConfigParameter objects are shared, so setPrefix is
 * called on them before getFullKey is used in a message.
 */
package oracle.upgrade.autoupgrade.config.links;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.config.CLILink;
import oracle.upgrade.autoupgrade.config.ConfigParameters;
import oracle.upgrade.autoupgrade.config.FileParser;
import oracle.upgrade.autoupgrade.config.SettingsGear;
import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.autoupgrade.utils.pojos.ConfigParameter;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;

/**
 * This link helps to parse the user configuration file
 */
public final class UserConfigFileParser extends CLILink {

    private final Language lang = Language.getInstance();
    /**
     * Prefixes in file order, one per dbName line; filled by findDuplicateEntries and read by
     * loadJobsMetadataOfCurrentNode.
     */
    private final List<String> allPrefixes = new ArrayList<>();
    /**
     * Subset of allPrefixes whose upgradeNode is "localhost" or this host's name; only these
     * prefixes get an entry in dbEntries.
     */
    private final List<String> nodePrefixes = new ArrayList<>();
    /**
     * Insertion order follows globalParams; absent optional parameters map to "N/A", the marker
     * doubleCheckParameters tests for.
     */
    private final Map<ConfigParameter, String> globalParameters = new LinkedHashMap<>();
    /**
     * Keyed by prefix in nodePrefixes order; each inner map holds one value or "N/A" per entry of
     * localParams.
     */
    private final Map<String, Map<ConfigParameter, String>> dbEntries = new LinkedHashMap<>();

    /**
     * Stays null until process loads the file, so the private helpers may only run after that
     * load.
     */
    private FileParser parser = null;

    /**
     * Parameters read under each database prefix; each must report isLocal or loadDBEntriesInMap
     * throws. targetHome, targetVersion and targetBase also appear in globalParams, so they are
     * read at both levels.
     */
    private final List<ConfigParameter> localParams = Arrays.asList(
            ConfigParameters.dbName,
            ConfigParameters.sid,
            ConfigParameters.sourceHome,
            ConfigParameters.targetBase,
            ConfigParameters.startTime,
            ConfigParameters.pdbs,
            ConfigParameters.logDir,
            ConfigParameters.checkList, // checklists to be used
            ConfigParameters.upgradeNode,
            ConfigParameters.sourceTnsAdminDir,
            ConfigParameters.targetTnsAdminDir,
            ConfigParameters.runUtlrp,
            ConfigParameters.timezoneUpg,
            ConfigParameters.delDuringUpgLocal,
            ConfigParameters.addDuringUpgLocal,
            ConfigParameters.delAfterUpgLocal,
            ConfigParameters.addAfterUpgLocal,
            ConfigParameters.beforeActionLocal,
            ConfigParameters.afterActionLocal,
            ConfigParameters.env,
            ConfigParameters.targetHome,
            ConfigParameters.targetVersion,
            ConfigParameters.removeUnderscoreParametersLocal,
            ConfigParameters.restorationLocal,
            ConfigParameters.targetCdbLocal,
            ConfigParameters.dropGRPAfterUpgradeLocal
    );

    /**
     * Parameters read under the "global" prefix; each must report isGlobal or loadGlobalParameters
     * throws.
     */
    private final List<ConfigParameter> globalParams = Arrays.asList(
            ConfigParameters.upgradeXML,
            ConfigParameters.targetHome,
            ConfigParameters.targetVersion,
            ConfigParameters.beforeActionGlobal,
            ConfigParameters.afterActionGlobal,
            ConfigParameters.autoUpgLogDir,
            ConfigParameters.delDuringUpgGlobal,
            ConfigParameters.addDuringUpgGlobal,
            ConfigParameters.delAfterUpgGlobal,
            ConfigParameters.addAfterUpgGlobal,
            ConfigParameters.targetBase,
            ConfigParameters.removeUnderscoreParametersGlobal,
            ConfigParameters.restorationGlobal,
            ConfigParameters.dropGRPAfterUpgradeGlobal
    );

    @Override
    public void process(SettingsGear gear) {
        final UpgLogger logger = gear.getLogger();
        // Later executions skip all parsing and only forward the gear down the chain.
        if (!gear.isFirstExecution()) {
            logger.info(lang.entxt("SKIPPING_LINK", getClass().getName()));
            nextLink(gear);
            return;
        }

        logger.debug(getClass().getName());
        try {
            // An IOException while reading the file becomes a ConfigurationError naming the file.
            parser = FileParser.newInstance(gear.getUserConfigFile());
            logger.info(lang.entxt("UCF_DEFINITION", String.join(Constants.NEW_LINE, parser.getLines())));
        } catch (IOException e) {
            logger.error(lang.entxt("UCF_INV_FILE", gear.getUserConfigFile()));
            throw new ConfigurationError(lang.txt("UCF_INV_FILE", gear.getUserConfigFile()));
        }
        // In debug mode the raw lines are also echoed to standard output.
        if (gear.isDebug()) {
            for (final String line : parser.getLines()) {
                System.out.println(line);
            }
        }
        // Must run first because it fills allPrefixes, which the node filter below walks; a
        // repeated prefix stops processing.
        if (findDuplicateEntries(logger, gear.getUserConfigFile())) {
            logger.error(lang.entxt("UCF_DUPLICATE_ENT", gear.getUserConfigFile()));
            throw new ConfigurationError(lang.txt("UCF_DUPLICATE_ENT", gear.getUserConfigFile()));
        }
        // A true result means no database in the file targets this host.
        if (loadJobsMetadataOfCurrentNode(logger)) {
            logger.error(lang.entxt("UCF_NO_DATABASES", gear.getUserConfigFile()));
            throw new ConfigurationError(lang.txt("UCF_NO_DATABASES", gear.getUserConfigFile()));
        }
        logger.debug(" all prefixes: " + String.join(" ", allPrefixes));
        logger.debug("node prefixes: " + String.join(" ", nodePrefixes));
        // Globals are loaded before the per-entry check, because doubleCheckParameters compares
        // each local value against its global counterpart.
        loadGlobalParameters(logger);
        loadDBEntriesInMap(logger);
        dbEntries.keySet().forEach(prefix -> doubleCheckParameters(logger, gear, prefix));
        reviewUniqueDBEntry(logger);
        // The maps reach the gear only after every check above has passed.
        gear.setGlobalParameters(globalParameters);
        gear.setDbEntries(dbEntries);
        nextLink(gear);
    }

    /**
     * Compares every ordered pair of distinct entries and throws on the first pair sharing a
     * dbName or sid value; for example, prefixes upg1 and upg2 both with sid ORCL fail with a
     * message naming upg1 and upg2.
     */
    private void reviewUniqueDBEntry(UpgLogger logger) {
        // With zero or one entry there is no pair to compare.
        if (dbEntries.size() <= 1) {
            return;
        }
        logger.info(lang.txt("UCF_FIND_DUP"));
        for (final Map.Entry<String, Map<ConfigParameter, String>> outer : dbEntries.entrySet()) {
            final String oPrefix = outer.getKey();
            final String oDbName = outer.getValue().get(ConfigParameters.dbName);
            final String oOracleSid = outer.getValue().get(ConfigParameters.sid);
            for (final Map.Entry<String, Map<ConfigParameter, String>> inner : dbEntries.entrySet()) {
                final String iPrefix = inner.getKey();
                final String iDbName = inner.getValue().get(ConfigParameters.dbName);
                final String iOracleSid = inner.getValue().get(ConfigParameters.sid);
                // do not cover the same item of the loop
                if (oPrefix.equals(iPrefix)) {
                    continue;
                }
                if (oDbName.equals(iDbName) || oOracleSid.equals(iOracleSid)) {
                    logger.error(lang.txt("UCF_DUP", oPrefix, iPrefix));
                    throw new ConfigurationError(lang.txt("UCF_DUP", oPrefix, iPrefix));
                }
            }
        }
    }

    /**
     * Fails when a local-overridable parameter has no value at either level and is not derivable.
     * The one exception is targetHome in ANALYZE or FIXUPS mode when targetVersion is set globally
     * or for this entry.
     */
    private void doubleCheckParameters(UpgLogger logger, SettingsGear gear, String prefix) {
        final List<ConfigParameter> allParams = new ArrayList<>();
        allParams.addAll(globalParams);
        allParams.addAll(localParams);
        // Parameters appearing in both lists are checked twice, once from each list.
        for (final ConfigParameter param : allParams) {
            if (!param.isLocalOverridable()) {
                continue;
            }
            final String globalValue = globalParameters.get(param);
            // Sets the entry's prefix on the shared parameter, so getFullKey below names this entry.
            param.setPrefix(prefix);
            final String localValue = dbEntries.get(prefix).get(param);
            // "N/A" is the marker both loaders store for an absent optional value.
            final boolean notGloballyDefined = globalValue.equals("N/A");
            final boolean notLocallyDefined = localValue.equals("N/A");
            final boolean notDerivable = !param.isDerivable();
            if (notGloballyDefined && notLocallyDefined && notDerivable) {
                final boolean isAnalyze = gear.getDeployMode() == DeployMode.ANALYZE;
                final boolean isFixups = gear.getDeployMode() == DeployMode.FIXUPS;
                final boolean isTargetVersionLocallyDefined =
                        !dbEntries.get(prefix).get(ConfigParameters.targetVersion).equals("N/A");
                final boolean isTargetVersionGloballyDefined =
                    !globalParameters.get(ConfigParameters.targetVersion).equals("N/A");
                final boolean isTargetHome = param.getName().equalsIgnoreCase(ConfigParameters.targetHome.getName());
                // False only when all three hold: the parameter is targetHome, the mode is ANALYZE
                // or FIXUPS, and targetVersion is defined somewhere. For example, ANALYZE with
                // targetHome unset but a global targetVersion passes, while the same file in
                // another mode throws.
                final boolean isNotSpecialOptionalField = !isTargetHome || (!isAnalyze && !isFixups) ||
                        (!isTargetVersionGloballyDefined && !isTargetVersionLocallyDefined);
                if (isNotSpecialOptionalField) {
                    logger.error(lang.entxt("UCF_PARAM_NO_VAL", param.getFullKey()));
                    throw new ConfigurationError(lang.txt("UCF_PARAM_NO_VAL", param.getFullKey()));
                }
            }
        }
    }

    /**
     * Builds one map per selected prefix by reading every parameter in localParams under that
     * prefix.
     */
    private void loadDBEntriesInMap(UpgLogger logger) {
        logger.info(lang.entxt("UCF_LOAD_DB_ENTRY"));
        for (final String prefix : nodePrefixes) {
            final Map<ConfigParameter, String> map = new HashMap<>();
            for (final ConfigParameter param : localParams) {
                if (!param.isLocal()) {
                    throw new RuntimeException("Non-local parameter in local parameters list " + param.getName());
                }
                // The value is read by prefix and name directly; setPrefix afterwards only makes
                // getFullKey in the messages name this entry.
                final String propValue = parser.getPropertyValue(prefix, param.getName());
                param.setPrefix(prefix);
                // A missing mandatory value aborts the whole load; a missing optional one is
                // stored as "N/A" so later lookups never see an absent key.
                if (!param.isOptional() && propValue == null) {
                    // mandatory parameter has no value, end process with err
                    logger.error(lang.entxt("UCF_LOCAL_PARAM_NO_VAL", param.getFullKey()));
                    throw new ConfigurationError(lang.txt("UCF_LOCAL_PARAM_NO_VAL", param.getFullKey()));
                } else if (propValue == null) { // optional, but worth recording
                    logger.info(lang.entxt("UCF_LOCAL_PARAM_NO_VAL_2", param.getName()));
                    map.put(param, "N/A");
                    continue;
                }
                logger.info(lang.entxt("UCF_LOCAL_PARAM", param.getFullKey()));
                map.put(param, propValue);
            }
            // Entries land in dbEntries in the same order as nodePrefixes.
            dbEntries.put(prefix, map);
        }
    }

    /**
     * Reads every parameter in globalParams from the "global" prefix into globalParameters.
     */
    private void loadGlobalParameters(UpgLogger logger) {
        logger.info(lang.entxt("UCF_LOAD_GLOBAL_PARAMS"));
        for (final ConfigParameter param : globalParams) {
            if (!param.isGlobal()) {
                throw new RuntimeException("Non-global parameter in global parameters list " + param.getName());
            }
            final String propValue = parser.getPropertyValue("global", param.getName());
            param.setPrefix("global");
            // A missing mandatory global value is written to standard error and thrown; an
            // optional one becomes "N/A".
            if (!param.isOptional() && propValue == null) {
                System.err.println(lang.entxt("UCF_GLOBAL_PARAM_NO_VAL", param.getFullKey()));
                throw new ConfigurationError(lang.entxt("UCF_GLOBAL_PARAM_NO_VAL", param.getFullKey()));
            } else if (propValue == null) {
                logger.info(lang.entxt("UCF_GLOBAL_PARAM_NO_VAL_2", param.getName()));
                globalParameters.put(param, "N/A");
                continue;
            }
            logger.info(lang.entxt("UCF_GLOBAL_PARAM", param.getFullKey()));
            globalParameters.put(param, propValue);
        }
    }

    /**
     * Selects the prefixes whose upgradeNode names this machine; returns true when none is
     * selected.
     */
    private boolean loadJobsMetadataOfCurrentNode(UpgLogger logger) {
        String host;
        try {
            // The resolved host name is what upgradeNode values are matched against below.
            host = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            // fall back to localhost when the host name cannot be resolved
            host = "localhost";
            logger.warn(lang.entxt("CONFIG_LOAD_PREFIX_ERR", host), e,
                    lang.txt("CONFIG_LOAD_PREFIX_ERR", host));
        }
        final String currentHost = host;
        logger.info(lang.entxt("CONFIG_HOST_NAME", currentHost));
        logger.info(lang.entxt("CONFIG_LOAD_JOBS"), lang.txt("CONFIG_LOAD_JOBS"));
        for (final String prefix : allPrefixes) {
            // prepare jobs from prefixes available in config
            final String cNode = parser.getPropertyValue(prefix, ConfigParameters.upgradeNode.getName());
            final String dbName = parser.getPropertyValue(prefix, ConfigParameters.dbName.getName());
            // An entry without upgradeNode is excluded and logged as not present.
            if (cNode == null) {
                logger.info(lang.entxt("CONFIG_EXCLUDE_JOB", dbName, "Not present"),
                        lang.txt("CONFIG_EXCLUDE_JOB", dbName, "Not present"));
                continue;
            }
            // Exact, case-sensitive match: upgradeNode=localhost selects the entry on any host,
            // while upgradeNode=hostA selects it only where the local host name is exactly hostA.
            if (cNode.equals("localhost") || cNode.equals(currentHost)) {
                nodePrefixes.add(prefix);
                continue;
            }
            logger.info(lang.entxt("CONFIG_EXCLUDE_JOB", dbName, cNode),
                    lang.txt("CONFIG_EXCLUDE_JOB", dbName, cNode));
        }
        // if node prefixes is empty, it means not a single database can be
        // upgraded from this host
        return nodePrefixes.size() == 0;
    }

    /**
     * Scans the raw lines and registers a prefix for each dbName key; returns true at the first
     * prefix seen twice, with allPrefixes then only partly filled.
     */
    private boolean findDuplicateEntries(UpgLogger logger, String userConfigFile) {
        for (final String line : parser.getLines()) {
            // Empty lines and lines starting with # carry no keys.
            if (line.equals("") || line.startsWith("#")) {
                continue;
            }
            if (line.indexOf(".") == -1) {
                continue;
            }
            // The prefix is the text before the first dot; for example, "upg1.<dbName key>=X"
            // yields upg1.
            final String prefix = line.substring(0, line.indexOf("."));
            // Only lines whose key is the dbName parameter register a prefix, so a prefix counts
            // once per such line.
            if (!line.split("=", 2)[0].trim().equalsIgnoreCase(prefix + "." + ConfigParameters.dbName.getName())) {
                continue;
            }
            // A second dbName line for the same prefix counts as a duplicate entry.
            if (allPrefixes.contains(prefix)) {
                System.err.println(lang.txt("CONFIG_DUPLICATE_PREFIX", prefix));
                logger.error(lang.entxt("CONFIG_DUPLICATE_PREFIX", prefix),
                        lang.txt("CONFIG_DUPLICATE_PREFIX", prefix));
                return true;
            }
            allPrefixes.add(prefix);
        }
        logger.info(lang.entxt("UCF_NO_DUPLICATES", userConfigFile));
        return false;
    }
}
