/*
 * Checks the global and per-database configuration held in a SettingsGear and turns each database
 * entry into an UpgradeConfig, on the first execution only. Global pfiles and global before/after
 * actions are checked first, and the accepted actions are stored back into the gear. Each entry
 * from gear.getDbEntries, keyed by its prefix, has its local values merged with the globals, then
 * goes through file, directory and live database checks via UpgradeConfigValidator and
 * UpgradeConfigDBValidator. Any failed check throws ConfigurationError, which ends the run with no
 * configs stored. Only when every entry passes is the list set on the gear and the next link
 * invoked.
 */
package oracle.upgrade.autoupgrade.config.links;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.config.CLILink;
import oracle.upgrade.autoupgrade.config.ConfigParameters;
import oracle.upgrade.autoupgrade.config.SettingsGear;
import oracle.upgrade.autoupgrade.config.UpgradeConfigDBValidator;
import oracle.upgrade.autoupgrade.config.UpgradeConfigValidator;
import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.autoupgrade.utils.pojos.ConfigParameter;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DbEdition;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.UpgradeConfigBuilder;
import oracle.upgrade.commons.pojos.UserAction;

public final class UpgradeConfigMaker extends CLILink {

  /**
   * Set at the start of each process call and shared with the helper methods, which log through
   * it. The helpers therefore depend on process having assigned it first.
   */
  private UpgLogger logger = null;
  private final Language lang = Language.getInstance();

  @Override
  public void process(SettingsGear gear) {
    logger = gear.getLogger();

    // Later executions keep whatever configs the gear already holds, but the chain still continues
    // through nextLink.
    if (!gear.isFirstExecution()) {
      logger.info(lang.entxt("SKIP", getClass().getName()));
      nextLink(gear);
      return;
    }

    logger.debug(this.getClass().getName());

    DeployMode deployMode = gear.getDeployMode();

    UpgradeConfigValidator ucv = new UpgradeConfigValidator(this.logger, deployMode);

    List<UpgradeConfig> upgradeConfigs = new ArrayList<UpgradeConfig>();

    // When both flags are false the mode is neither UPGRADE nor DEPLOY. In that case the checks
    // below use the source home and source TNS directory, the source base is derived, and the
    // target base becomes "N/A".
    boolean isUpgrade = gear.getDeployMode().equals(DeployMode.UPGRADE);
    boolean isDeploy = gear.getDeployMode().equals(DeployMode.DEPLOY);

    // These global values are only fallbacks. A database entry's own value wins unless it is
    // "N/A".
    String removeUnderParamGlobal = gear.getGlobalParameters().get(ConfigParameters.removeUnderscoreParametersGlobal);

    String restorationGlobal = gear.getGlobalParameters().get(ConfigParameters.restorationGlobal);

    String gDropGRPAfterUpgradeGlobal = gear.getGlobalParameters().get(ConfigParameters.dropGRPAfterUpgradeGlobal);

    Map<ConfigParameter, String> gParams = gear.getGlobalParameters();

    String gDelDuringUpgradePfile = gParams.get(ConfigParameters.delDuringUpgGlobal);
    String gAddDuringUpgradePfile = gParams.get(ConfigParameters.addDuringUpgGlobal);
    String gDelAfterUpgradePfile = gParams.get(ConfigParameters.delAfterUpgGlobal);
    String gAddAfterUpgradePfile = gParams.get(ConfigParameters.addAfterUpgGlobal);

    String gUpgradeXML = gParams.get(ConfigParameters.upgradeXML);
    String gTargetVersion = gParams.get(ConfigParameters.targetVersion);
    String gTargetHome = gParams.get(ConfigParameters.targetHome);
    String gTargetBase = gParams.get(ConfigParameters.targetBase);

    // The map is keyed by pfile path, so two global pfile settings with equal values collapse into
    // one entry labelled with the later parameter's key. The LinkedHashMap keeps the checks in
    // parameter order.
    Map<String, String> globalPfiles = new LinkedHashMap<String, String>();
    globalPfiles.put(gDelDuringUpgradePfile, ConfigParameters.delDuringUpgGlobal.getFullKey());
    globalPfiles.put(gAddDuringUpgradePfile, ConfigParameters.addDuringUpgGlobal.getFullKey());
    globalPfiles.put(gDelAfterUpgradePfile, ConfigParameters.delAfterUpgGlobal.getFullKey());
    globalPfiles.put(gAddAfterUpgradePfile, ConfigParameters.addAfterUpgGlobal.getFullKey());
    logger.debug("validating global pfiles");
    // checkPfiles stops at the first file that fails Utilities.checkFile, and a single shared
    // message is thrown for any of the four.
    boolean check = checkPfiles(globalPfiles);
    if (!check) {
      throw new ConfigurationError(lang.txt("UCM_17"));
    }

    UserAction beforeActionGlobal;
    logger.debug("validating global user-defined before action");
    // A global action may be neither invalid nor a SQL script, and each case has its own message.
    // Only an action that passes both checks is stored in the gear for later links.
    beforeActionGlobal = ucv.validateAction(gear.getGlobalParameters().get(ConfigParameters.beforeActionGlobal));
    if (!beforeActionGlobal.isValid()) {
      throw new ConfigurationError(lang.txt("UCM_1", beforeActionGlobal.getScript()));
    }
    if (beforeActionGlobal.getActionType() == UserAction.Type.SQL) {
      throw new ConfigurationError(lang.txt("UCM_7", beforeActionGlobal.getScript()));
    }
    gear.addUserAction(ConfigParameters.beforeActionGlobal, beforeActionGlobal);

    logger.debug("validating global user-defined after action");
    UserAction afterActionGlobal;
    afterActionGlobal = ucv.validateAction(gear.getGlobalParameters().get(ConfigParameters.afterActionGlobal));
    if (!afterActionGlobal.isValid()) {
      throw new ConfigurationError(lang.txt("UCM_3", afterActionGlobal.getScript()));
    }
    if (afterActionGlobal.getActionType() == UserAction.Type.SQL) {
      throw new ConfigurationError(lang.txt("UCM_2", afterActionGlobal.getScript()));
    }
    gear.addUserAction(ConfigParameters.afterActionGlobal, afterActionGlobal);

    Map<String, Map<ConfigParameter, String>> dbEntries = gear.getDbEntries();

    // Each database entry is checked in the iteration order of the map that getDbEntries returns.
    // The first failure aborts all entries.
    for (Map.Entry<String, Map<ConfigParameter, String>> entry : dbEntries.entrySet()) {
      String prefix = entry.getKey();
      Map<ConfigParameter, String> dbEntry = entry.getValue();
      logger.info(lang.txt("UCM_4", prefix));
      logger.debug("dbEntry " + prefix);

      // These values are taken straight from the entry and have no global fallback.
      String dbName = dbEntry.get(ConfigParameters.dbName);

      String oracleSid = dbEntry.get(ConfigParameters.sid);
      String sourceHome = dbEntry.get(ConfigParameters.sourceHome);
      String startTime = dbEntry.get(ConfigParameters.startTime);
      String rawPdbs = dbEntry.get(ConfigParameters.pdbs);

      String logDir = dbEntry.get(ConfigParameters.logDir);
      String checklist = dbEntry.get(ConfigParameters.checkList);
      String upgradeNode = dbEntry.get(ConfigParameters.upgradeNode);

      String sourceTnsAdminDir = dbEntry.get(ConfigParameters.sourceTnsAdminDir);
      String targetTnsAdminDir = dbEntry.get(ConfigParameters.targetTnsAdminDir);

      String rawRunUtlrp = dbEntry.get(ConfigParameters.runUtlrp);
      String rawTimezoneUpg = dbEntry.get(ConfigParameters.timezoneUpg);

      String delDuringUpgradePfile = dbEntry.get(ConfigParameters.delDuringUpgLocal);
      String addDuringUpgradePfile = dbEntry.get(ConfigParameters.addDuringUpgLocal);
      String delAfterUpgradePfile = dbEntry.get(ConfigParameters.delAfterUpgLocal);
      String addAfterUpgradePfile = dbEntry.get(ConfigParameters.addAfterUpgLocal);

      String rawBeforeAction = dbEntry.get(ConfigParameters.beforeActionLocal);
      String rawAfterAction = dbEntry.get(ConfigParameters.afterActionLocal);

      String customEnv = dbEntry.get(ConfigParameters.env);

      String targetCdb = dbEntry.get(ConfigParameters.targetCdbLocal);

      // Target home, target base, target version and the three yes/no flags fall back to their
      // global values when the local value is "N/A". For example, a local target_home of "N/A"
      // with a global target_home of /u01/home19 gives /u01/home19.
      String targetHome = this.getOverridableParamValue(dbEntry, prefix, ConfigParameters.targetHome, gTargetHome);

      String rawTargetBase = this.getOverridableParamValue(dbEntry, prefix, ConfigParameters.targetBase, gTargetBase);

      String rawTargetVersion = this.getOverridableParamValue(dbEntry, prefix, ConfigParameters.targetVersion, gTargetVersion);

      String rawRemoveUnderParam = this.getOverridableParamValue(dbEntry, prefix, ConfigParameters.removeUnderscoreParametersLocal, removeUnderParamGlobal);

      String rawDropGRPAfterUpgrade = this.getOverridableParamValue(dbEntry, prefix, ConfigParameters.dropGRPAfterUpgradeLocal, gDropGRPAfterUpgradeGlobal);

      String rawRestoration = this.getOverridableParamValue(dbEntry, prefix, ConfigParameters.restorationLocal, restorationGlobal);

      // In UPGRADE mode the database is reached through the target home and the target TNS
      // directory; in any other mode, through the source ones. The parameter-name strings only
      // label the validation and its error messages.
      String oracleHome = isUpgrade ? targetHome : sourceHome;
      String oracleHomeParam = isUpgrade ? "target_home" : "source_home";

      String tnsAdmin = isUpgrade ? targetTnsAdminDir : sourceTnsAdminDir;
      String tnsAdminParam = isUpgrade ? "target_tns_admin_dir" : "source_tns_admin_dir";

      logger.debug("validating ORACLE_HOME & ORACLE_SID [" + prefix + "]");
      if (!ucv.validateOHSid(oracleHome, oracleSid, isUpgrade)) {
        throw new ConfigurationError(lang.txt("UCM_19", prefix));
      }

      logger.debug("validating ORACLE_HOME directory [" + prefix + "]");
      if (!Utilities.validateDirectory(oracleHome, oracleHomeParam, logger)) {
        throw new ConfigurationError(lang.txt("UCM_27", oracleHomeParam, prefix));
      }

      if (!ucv.validateTNSFile(tnsAdmin, tnsAdminParam)) {
        throw new ConfigurationError(lang.txt("UCM_27", tnsAdminParam, prefix));
      }

      // The validator is built with the mode-dependent home, SID and TNS directory, so every later
      // query (name, edition, version, compatible, CDB, instance name, PDB list) runs against that
      // database. isDbUp is therefore checked before any of them.
      UpgradeConfigDBValidator dbValidator = new UpgradeConfigDBValidator(dbName, oracleHome, oracleSid, tnsAdmin, deployMode, logger);

      logger.debug("validating database is available [" + prefix + "]");
      boolean updDbIsUp = dbValidator.isDbUp();
      if (!updDbIsUp) {
        throw new ConfigurationError(lang.txt("UCM_30", prefix));
      }

      logger.debug("validating database name [" + prefix + "]");
      boolean updDbNameValid = dbValidator.validateDbName();
      if (!updDbNameValid) {
        throw new ConfigurationError(lang.txt("UCM_18", "dbname", prefix));
      }

      // For DEPLOY the source side was checked above. The target home with the same SID, and the
      // target TNS directory, are checked separately here.
      if (isDeploy) {
        logger.debug("validating target's ORACLE_HOME & ORACLE_SID [" + prefix + "]");
        if (!ucv.validateOHSid(targetHome, oracleSid, true)) {
          throw new ConfigurationError(lang.txt("UCM_19", prefix));
        }

        logger.debug("validating target ORACLE_HOME directory [" + prefix + "]");
        if (!Utilities.validateDirectory(targetHome, "target_home", logger)) {
          throw new ConfigurationError(lang.txt("UCM_27", "target_home", prefix));
        }

        logger.debug("validating target TNS_ADMIN directory [" + prefix + "]");
        if (!ucv.validateTNSFile(targetTnsAdminDir, "target_tns_admin_dir")) {
          throw new ConfigurationError(lang.txt("UCM_27", "target_tns_admin_dir", prefix));
        }
      }

      /* Source Base */
      String sourceBase;
      // The source base is derived only outside UPGRADE mode, and the code treats a result of
      // "N/A" as failure. In UPGRADE mode the source base is set to "N/A".
      if (!isUpgrade) {
        logger.debug("deriving source oracle_base [" + prefix + "]");
        sourceBase = ucv.getOracleBase(sourceHome, oracleSid, false);
        if (sourceBase.equals("N/A")) {
          throw new ConfigurationError(lang.txt("UCM_20", prefix));
        }

        logger.debug("validating source ORACLE_BASE directory [" + prefix + "]");
        if (!Utilities.validateDirectory(sourceBase, "source_base", logger)) {
          throw new ConfigurationError(lang.txt("UCM_27", "source_base", prefix));
        }
      } else {
        sourceBase = "N/A";
      }

      /* Target Base */
      String targetBase;
      // The target base is derived for DEPLOY and UPGRADE. findTargetBase receives the raw,
      // possibly global, target_base and signals failure with null.
      if (isDeploy || isUpgrade) {
        logger.debug("deriving target ORACLE_BASE [" + prefix + "]");
        targetBase = ucv.findTargetBase(targetHome, oracleSid, rawTargetBase, dbName);
        if (targetBase == null) {
          throw new ConfigurationError(lang.txt("UCM_26", prefix));
        }

        logger.debug("validating target ORACLE_BASE directory [" + prefix + "]");
        if (!Utilities.validateDirectory(targetBase, "target_base", logger)) {
          throw new ConfigurationError(lang.txt("UCM_27", "target_base", prefix));
        }
      } else {
        targetBase = "N/A";
      }

      // These two flags pass "no" as the default. runUtlrp and the time zone flag below use the
      // two-argument overload instead.
      String removeUnderParam = ucv.validateYesNoValue(prefix + "." + ConfigParameters.removeUnderscoreParametersLocal.getName(), rawRemoveUnderParam, "no");

      String dropGRPAfterUpgrade = ucv.validateYesNoValue(prefix + "." + ConfigParameters.dropGRPAfterUpgradeLocal.getName(), rawDropGRPAfterUpgrade, "no");

      UserAction beforeAction;
      logger.debug("looking for before_upgrade action[" + prefix + "]");
      // Unlike the global actions, local actions are only rejected when invalid. A SQL action is
      // accepted here.
      beforeAction = ucv.validateAction(rawBeforeAction);
      if (!beforeAction.isValid()) {
        throw new ConfigurationError(lang.txt("UCM_18", "before_upgrade", prefix));
      }

      UserAction afterAction;
      logger.debug("looking for after_upgrade action[" + prefix + "]");
      afterAction = ucv.validateAction(rawAfterAction);
      if (!afterAction.isValid()) {
        throw new ConfigurationError(lang.txt("UCM_18", "after_upgrade", prefix));
      }

      logger.debug("Getting Database Edition [" + prefix + "]");
      DbEdition dbEdition = dbValidator.getDbEdition();
      // The XE edition is refused outright, and the message names the edition's value.
      if (dbEdition == DbEdition.XE) {
        throw new ConfigurationError(lang.txt("UCM_21", dbEdition.getVal(), prefix));

      }
      String restoration;
      // Only EE and CORE_EE read the restoration flag, with a default of "yes". Every other
      // edition gets "no" whatever value was configured, and this is logged.
      if (dbEdition == DbEdition.EE || dbEdition == DbEdition.CORE_EE) {
        restoration = ucv.validateYesNoValue(
                prefix + "." + ConfigParameters.restorationLocal.getName(),
                rawRestoration,
                "yes");
      } else {
        logger.info(lang.entxt("UCM_31"), lang.txt("UCM_31"));
        restoration = "no";
      }

      logger.debug("finding database version [" + prefix + "]");
      // The version must be found before findCDBValue, which takes it as an argument.
      String version = dbValidator.findDBVersion();
      if (version == null) {
        throw new ConfigurationError(lang.txt("UCM_22", prefix));
      }

      logger.debug("finding database compatible [" + prefix + "]");
      String compatible = dbValidator.findDBCompatible();
      if (compatible == null) {
        throw new ConfigurationError(lang.txt("UCM_23", prefix));
      }

      logger.debug("finding database cdb value [" + prefix + "]");
      String isCDB = dbValidator.findCDBValue(version);
      if (isCDB == null) {
        throw new ConfigurationError(lang.txt("UCM_24", prefix));
      }

      logger.debug("finding instance name [" + prefix + "]");
      String instanceName = dbValidator.findInstanceName();
      if (instanceName == null) {
        throw new ConfigurationError(lang.txt("UCM_25", prefix));
      }

      logger.debug("determining target version [" + prefix + "]");
      String targetVersion = ucv.findTargetVersion(rawTargetVersion, targetHome, oracleSid);
      // Both null and "N/A" from findTargetVersion count as failure. After that, the version must
      // also pass validateTargetVersion.
      if (targetVersion == null || targetVersion.equals("N/A")) {
        throw new ConfigurationError(lang.txt("UCM_18", "target_version", prefix));
      }

      logger.debug("validating target version [" + prefix + "]");
      if (!ucv.validateTargetVersion(targetVersion)) {
        throw new ConfigurationError(lang.txt("UCM_18", "target_version", prefix));
      }

      logger.debug("validating ncdb20 [" + prefix + "]");
      ucv.getMajorVersion(targetVersion);
      // ncdb20 is computed from the target version and the local target CDB. It shapes the PDB
      // list below and is stored in the config.
      boolean ncdb20 = ucv.isNCdb20(targetVersion, targetCdb);

      logger.debug("getting inclusion list [" + prefix + "]");
      String pdbs = dbValidator.generatePdbList(rawPdbs, isCDB, ncdb20);
      // A null PDB list is fatal only when the database is a CDB (isCDB equal to "yes", ignoring
      // case). For a non-CDB, a null list is passed into the config as it is.
      if (isCDB.equalsIgnoreCase("yes") && pdbs == null) {
        throw new ConfigurationError(lang.txt("UCM_18", "pdbs", prefix));
      }

      logger.debug("validating start time [" + prefix + "]");
      boolean startTimeCheck = ucv.validateStartTime(startTime);
      if (!startTimeCheck) {
        throw new ConfigurationError(lang.txt("UCM_18", "start_time", prefix));
      }

      logger.debug("validating checklist file [" + prefix + "]");
      boolean checkListCheck = ucv.validateCheckListFile(checklist);
      if (!checkListCheck) {
        throw new ConfigurationError(lang.txt("UCM_18", "checklist", prefix));
      }

      // Local pfiles are labelled with the short parameter name, whereas the global ones above use
      // the full key. Equal paths again collapse into one entry.
      Map<String, String> pfiles = new LinkedHashMap<String, String>();
      pfiles.put(delDuringUpgradePfile, ConfigParameters.delDuringUpgLocal.getName());
      pfiles.put(addDuringUpgradePfile, ConfigParameters.addDuringUpgLocal.getName());
      pfiles.put(delAfterUpgradePfile, ConfigParameters.delAfterUpgLocal.getName());
      pfiles.put(addAfterUpgradePfile, ConfigParameters.addAfterUpgLocal.getName());
      logger.debug("validating local pfiles [" + prefix + "]");
      boolean pfilesCheck = checkPfiles(pfiles);
      if (!pfilesCheck) {
        throw new ConfigurationError(lang.txt("UCM_28"));
      }

      logger.debug("validating utlrp run flag [" + prefix + "]");
      // No default is passed here, so what an empty or "N/A" value turns into is decided inside
      // validateYesNoValue.
      String runUtlrp = ucv.validateYesNoValue(prefix + "." + ConfigParameters.runUtlrp.getName(), rawRunUtlrp);

      logger.debug("validating time zone upgrade run flag [" + prefix + "]");
      String timeZoneUpg = ucv.validateYesNoValue(prefix + "." + ConfigParameters.timezoneUpg.getName(), rawTimezoneUpg);

      logger.debug("validating custom environment [" + prefix + "]");
      boolean envCheck = ucv.validateCustomEnv(customEnv);
      if (!envCheck) {
        throw new ConfigurationError(lang.txt("UCM_29", prefix));
      }

      logger.debug("creating UpgradeConfig object for [" + prefix + "]");
      // Each config carries its own local pfiles and also the four global pfiles and the global
      // upgrade XML, so those global values are repeated in every config.
      UpgradeConfig uc = new UpgradeConfigBuilder(dbName, oracleSid, version, compatible, deployMode).
              isCDB(isCDB).
              pdbs(pdbs).
              startTime(startTime).
              sourceHome(sourceHome).
              targetHome(targetHome).
              sourceBase(sourceBase).
              targetBase(targetBase).
              logDir(logDir).
              upgradeNode(upgradeNode).
              sourceTnsAdminDir(sourceTnsAdminDir).
              targetTnsAdminDir(targetTnsAdminDir).
              localDelDuringUpgradePFiles(delDuringUpgradePfile).
              localAddDuringUpgradePFiles(addDuringUpgradePfile).
              localDelAfterUpgradePFiles(delAfterUpgradePfile).
              localAddAfterUpgradePFiles(addAfterUpgradePfile).
              globalDelDuringUpgradePFiles(gDelDuringUpgradePfile).
              globalAddDuringUpgradePFiles(gAddDuringUpgradePfile).
              globalDelAfterUpgradePFiles(gDelAfterUpgradePfile).
              globalAddAfterUpgradePFiles(gAddAfterUpgradePfile).
              setGlobalUpgradeXML(gUpgradeXML).
              checkListFile(checklist).
              runUtlrp(runUtlrp).
              runTimeZoneUpg(timeZoneUpg).
              targetVersion(targetVersion).
              instanceName(instanceName).
              afterAction(afterAction).
              beforeAction(beforeAction).
              customEnv(customEnv).
              isRemoveUnderscoreParameters(removeUnderParam).
              isRestoration(restoration).
              dbEdition(dbEdition).
              isDropGRPAfterUpgrade(dropGRPAfterUpgrade).              
              targetCdb(targetCdb).
              setNCdb20(ncdb20).              
              build();

      logger.debug(dbName + " was successfully created");
      // Configs are collected in entry order. They reach the gear only after the loop, so a later
      // failing entry discards the earlier ones too.
      upgradeConfigs.add(uc);

      logger.info(lang.entxt("UCM_8", dbName, uc));
      // The entry prefix is logged both through entxt and txt, like the UCM_31 line above.
      logger.info(lang.entxt("UCM_5", prefix), lang.txt("UCM_5", prefix));
    }

    // This replaces the gear's list with the configs built in this run. nextLink is called only
    // after the list is set.
    gear.setUpgradeConfigs(upgradeConfigs);
    nextLink(gear);
  }

  /* Return the local value, or the global value when the local one is N/A */
  private String getOverridableParamValue(Map<ConfigParameter, String> dbEntry, String prefix, ConfigParameter param, String globalValue) {
    // dbEntry must hold a non-null value for param, since equals is called on it. The global value
    // is returned as it is, even when it is itself "N/A".
    String rawValue;
    logger.debug("looking for " + param.toString() + " [" + prefix + "]");
    if (dbEntry.get(param).equals("N/A")) {
      rawValue = globalValue;
    } else {
      rawValue = dbEntry.get(param);
    }
    return rawValue;
  }

  /* Check if pfiles exist on filesystem */
  private boolean checkPfiles(Map<String, String> map) {
    // Returns false at the first failing pfile, so later ones are not checked; an empty map
    // returns true. Keys are the pfile paths and values are the parameter labels passed to
    // checkFile.
    for (Map.Entry<String, String> e : map.entrySet()) {
      String pfile = e.getKey();
      String reference = e.getValue();
      if (!Utilities.checkFile(pfile, reference, logger)) {
        return false;
      }
    }
    return true;
  }
}
