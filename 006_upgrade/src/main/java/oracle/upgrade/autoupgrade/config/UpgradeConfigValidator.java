package oracle.upgrade.autoupgrade.config;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.utils.errors.ConfigurationError;
import oracle.upgrade.commons.errors.UpgException;
import oracle.upgrade.commons.helpers.Utilities;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.UserAction;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

/**
 * This class is in charge of validations over the configuration file and
 * fills out some missing parameters if possible and required.
 *
 */
public final class UpgradeConfigValidator
{
    /**
     * "N/A" is the sentinel for an unset parameter throughout this class. Every check compares
     * against it before using the value.
     */
    private final Language lang = Language.getInstance();
    private final Pattern yesNo = Pattern.compile("^(yes|no)$", Pattern.CASE_INSENSITIVE);
    private final Pattern versionPattern = Pattern.compile("^\\d+(\\.\\d+){0,4}$");
    /**
     * The greedy ".+" backtracks, so group 2 is the last dot-word before the optional flag. For
     * "/u01/post.sh  Y", group 1 is "/u01/post.sh  " (trimmed later), group 2 is ".sh" and group 4
     * is "Y". Matching ignores case, so "y" and "n" are flags too.
     */
    private final Pattern action = Pattern.compile("^(.+(\\.\\w+)\\s*)(\\s+([YN]))?$", Pattern.CASE_INSENSITIVE);
    private final Pattern envPattern = ExecutionEnv.getParameterPattern();
    private final UpgLogger logger;
    private final DeployMode deployMode;

    public UpgradeConfigValidator(UpgLogger logger, DeployMode deployMode)
    {
        this.logger = logger;
        this.deployMode = deployMode;
    }

    /**
     * This method finds the target version that will be used in this upgrade
     * job.
     *
     * The target version is extracted from the Oracle Home specified by
     * <code>targetHome</code>, and its Oracle SID (if specified).
     *
     * If the Oracle Home is valid, the determined target version is compared
     * against the raw target version read from the configuration file,
     * <code>rawTargetVersion</code>. If different, an info message is logged.
     * Then, the target version always override the raw target version.
     *
     * @param rawTargetVersion the raw target version
     * @param targetHome the target Oracle Home directory
     * @param oracleSid the target Oracle SID, or it can be null otherwise
     * @return the target version extracted from the Oracle Home and its SID, or
     * the target version read from the config file if the Oracle Home and SID
     * are not available
     */
    public String findTargetVersion(String rawTargetVersion, String targetHome, String oracleSid)
    {
        String derivedVersion = "N/A";

        if (Utilities.validateDirectory(targetHome, "target_version", logger, false))
        {
            // Errors from reading the home are reported only when the configured version compares
            // at or above 18. Otherwise a failed lookup quietly falls back to the configured
            // value.
            derivedVersion = getTargetOracleVersion(targetHome, oracleSid, Utilities.cmpVersions(rawTargetVersion, "18", 1) >= 0);
        }

        // A version read from the home always overrides the configured one. The configured value
        // is used only when the home is invalid or the lookup failed.
        if (derivedVersion.equals("N/A"))
        {
            derivedVersion = rawTargetVersion;
        }

        if (derivedVersion.equals("N/A"))
        {
            logger.error(lang.entxt("UCV_TARGET_VERSION_ERR", oracleSid), lang.txt("UCV_TARGET_VERSION_ERR", oracleSid));
            return null;
        }

        // Both anchors make find() a full match: one to five numeric components, e.g.
        // "19.3.0.0.0".
        Matcher matcher = this.versionPattern.matcher(derivedVersion);
        if (!matcher.find())
        {
            logger.error(lang.entxt("UCV_TARGET_VERSION_PARSE", oracleSid, derivedVersion), lang.txt("UCV_TARGET_VERSION_PARSE", oracleSid, derivedVersion));
            return null;
        }

        // Only the configured side is trimmed, so surrounding spaces alone never trigger the
        // change message.
        if (!rawTargetVersion.trim().equals(derivedVersion))
        {
            logger.info(lang.entxt("CONFIG_PARAMETER_CHANGE", "target_version", rawTargetVersion, derivedVersion),
                        lang.txt("CONFIG_PARAMETER_CHANGE", "target_version", rawTargetVersion, derivedVersion));
        }

        return derivedVersion;
    }

    private String getTargetOracleVersion(String oracleHome, String oracleSid, boolean reportError)
    {
        try
        {
            // The environment is built without TNS settings. Only the home and SID are needed to
            // query the home.
            ExecutionEnv env = ExecutionEnv.getBasicEnvNoTNS(oracleHome, oracleSid);
            ExecuteProcess executeProcess = new ExecuteProcess(env, this.logger);
            String oracleVersion = Utilities.getOracleVersion(env, "-compositeVersion", executeProcess);

            logger.info(lang.entxt("ORAVERSION_VALUE", oracleHome, oracleVersion));
            return oracleVersion;

        }
        catch (UpgException e)
        {
            if (reportError)
            {
                // Failures are written to both the log and standard error, so they are visible at
                // the console as well.
                logger.error(lang.entxt("INVALID_VALUE", "ORAVERSION_VALUE", oracleHome), e, lang.txt("INVALID_VALUE", "ORAVERSION_VALUE", oracleHome));
                System.err.println(lang.txt("INVALID_VALUE", "ORAVERSION_VALUE", oracleHome));
            }
            // "N/A" signals failure to the caller, which then falls back to the configured value.
            return "N/A";
        }
    }

    public String findTargetBase(String targetHome, String oracleSid, String rawTargetBase, String dbName)
    {
        String derivedTargetBase = "N/A";

        if (Utilities.validateDirectory(targetHome, "target_version", logger, false))
        {
            derivedTargetBase = getOracleBase(targetHome, oracleSid, true);
        }

        if (derivedTargetBase.equals("N/A"))
        {
            derivedTargetBase = rawTargetBase;
        }

        // A missing base is fatal only in DEPLOY and UPGRADE modes. In other modes "N/A" is
        // returned to the caller.
        if (derivedTargetBase.equals("N/A") &&
            (this.deployMode.equals(DeployMode.DEPLOY) || this.deployMode.equals(DeployMode.UPGRADE)))
        {
            logger.error(lang.entxt("UCV_TARGET_ORACLE_BASE_ERR", oracleSid, targetHome, dbName), lang.txt("UCV_TARGET_ORACLE_BASE_ERR", oracleSid, targetHome, dbName));
            System.err.println(lang.txt("UCV_TARGET_ORACLE_BASE_ERR", oracleSid, targetHome, dbName));
            return null;
        }

        // When both the home lookup and the configuration give "N/A", the values are equal and
        // nothing is logged.
        if (!rawTargetBase.trim().equals(derivedTargetBase))
        {
            logger.info(lang.entxt("CONFIG_PARAMETER_CHANGE", "target_base", rawTargetBase, derivedTargetBase),
                        lang.txt("CONFIG_PARAMETER_CHANGE", "target_base", rawTargetBase, derivedTargetBase));
        }

        return derivedTargetBase;
    }

    public String getOracleBase(String oracleHome, String oracleSid, boolean reportError)
    {
        try
        {
            ExecutionEnv env = ExecutionEnv.getBasicEnvNoTNS(oracleHome, oracleSid);
            ExecuteProcess executeProcess = new ExecuteProcess(env, this.logger);
            String oracleBase = Utilities.getOracleBase(env, executeProcess);

            logger.info(lang.entxt("ORABASE_VALUE", oracleHome, oracleBase));
            return oracleBase;

        }
        catch (UpgException e)
        {
            if (reportError)
            {
                logger.error(lang.entxt("INVALID_VALUE", "ORABASE_VALUE", oracleHome), lang.txt("INVALID_VALUE", "ORABASE_VALUE", oracleHome));
                System.err.println(lang.txt("INVALID_VALUE", "ORABASE_VALUE", oracleHome));
            }
            return "N/A";
        }
    }

    public boolean validateOHSid(String oracleHome, String sid, boolean isUpgrade)
    {
        // The SID is checked first, so when both values are missing only the SID error is
        // reported.
        if (sid.equals("N/A"))
        {
            System.err.println(lang.txt("INVALID_VALUE", "SID", sid));
            logger.error(lang.entxt("INVALID_VALUE", "SID", sid), lang.txt("INVALID_VALUE", "SID", sid));
            return false;
        }

        // Validate if home is valid
        if (oracleHome.equals("N/A"))
        {
            String errHome;
            // The home key in the message: the target home when isUpgrade is set (a target home
            // is checked), otherwise the source home.
            if (isUpgrade)
            {
                errHome = "target_home";
            }
            else
            {
                errHome = "source_home";
            }

            System.err.println(lang.txt("INVALID_VALUE", errHome, oracleHome));
            logger.error(lang.entxt("INVALID_VALUE", errHome, oracleHome), lang.txt("INVALID_VALUE", errHome, oracleHome));
            return false;
        }

        return true;
    }

    /**
     * Checks if an attribute contain a yes or no value. If the attribute
     * equals to N/A, set as default yes. If the attribute contains invalid
     * value, an exception is thrown.
     *
     * @param attrName the attribute name to test.
     * @param rawValue the attribute value, it must be yes or no.
     * @return the validated value in lower case.
     */
    public String validateYesNoValue(String attrName, String rawValue)
    {
        // Unset yes/no attributes default to "yes".
        return this.validateYesNoValue(attrName, rawValue, "yes");
    }

    /**
     * Checks if an attribute contain a yes or no value. If the attribute equals
     * to N/A, the given default is returned. If the attribute contains invalid
     * value, an exception is thrown.
     *
     * @param attrName the attribute name to test.
     * @param rawValue the attribute value, it must be yes or no.
     * @param def the value returned when the attribute equals to N/A.
     * @return the validated value in lower case.
     */
    public String validateYesNoValue(String attrName, String rawValue, String def)
    {
        Matcher runUtlrpMatcher = yesNo.matcher(rawValue);
        if (runUtlrpMatcher.find())
        {
            // "N/A" never matches the pattern, so it always reaches the default branch.
            return rawValue.toLowerCase();
        }
        else if (rawValue.equals("N/A"))
        {
            // The default is returned as given, without lower-casing.
            return def;
        }

        throw new ConfigurationError(lang.txt("UCV_INV_VAL", attrName, rawValue));
    }

    /**
     * Checks if the target version has a valid number format: [nn][.nn]*
     * A version without sub versions must have a major version of at least 18.
     *
     * @param targetVersion the target version to validate
     * @return if the target version has a valid format
     */
    public boolean validateTargetVersion(String targetVersion)
    {
        if (targetVersion == null)
        {
            logger.error(lang.entxt("INVALID_VALUE", "target_version", "null"), lang.txt("INVALID_VALUE", "target_version", "null"));
            System.err.println(lang.txt("INVALID_VALUE", "target_version", "null"));
            return false;
        }
        else
        {
            String val = targetVersion.trim();
            Pattern pattern = Pattern.compile("^(\\d+)(\\.\\d+)*$");
            Matcher m = pattern.matcher(val);

            // A repeated group keeps only its last match, so group(2) is ".0" for "19.3.0". It is
            // null only when there is no dot. "12" is rejected, but "12.2" and "18" are accepted.
            if (!m.find() || (m.group(2) == null && Integer.parseInt(m.group(1)) < 18))
            {
                // When the value has no sub versions, and major version is lower than 18
                logger.error(lang.entxt("INVALID_VALUE", "target_version", val), lang.txt("INVALID_VALUE", "target_version", val));
                System.err.println(lang.txt("INVALID_VALUE", "target_version", val));
                return false;
            }
        }
        return true;
    }

    /**
     * Checks if the target version is 20 or later and a target CDB is set.
     *
     * @param targetVersion targetVersion read from the config.
     * @param targetCdb target CDB read from the config.
     *
     * @return if the target version is 20 or later and a target CDB is set.
     */
    public boolean isNCdb20(String targetVersion, String targetCdb)
    {
        // targetCdb must not be null. The version must begin with digits, or parsing throws
        // NumberFormatException.
        int version = getMajorVersion(targetVersion);
        return version >= 20 && !targetCdb.equals("N/A");
    }

    /**
     * Extracts the major version
     *
     * @param targetVersion the version to read the major version from
     *
     * @return the major version number.
     */
    public int getMajorVersion(String targetVersion)
    {
        // Only the text before the first dot is parsed, e.g. "19.3.0" gives 19. A version without
        // a dot is parsed whole.
        if (targetVersion.contains("."))
        {
            return Integer.parseInt(targetVersion.substring(0, targetVersion.indexOf(".")));
        }
        else
        {
            return Integer.parseInt(targetVersion);
        }
    }

    /**
     * Checks if the startTime variable conforms a date-time pattern with the
     * following format: <b>dd/MM/yyyy HH:mm:ss</b>.
     *
     * @param startTime the start time value
     * @return true if it's valid, false otherwise
     */
    public boolean validateStartTime(String startTime)
    {
        String datePattern = "dd/MM/yyyy HH:mm:ss";
        String startTimeStr = "startTime = ";
        String startTimeInfo = startTimeStr + datePattern;

        // "now" (in any case) and "N/A" are accepted without parsing.
        if (!startTime.equalsIgnoreCase("now") && !startTime.equals("N/A"))
        {
            try
            {
                SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
                Date date = sdf.parse(startTime);

                // Extra validation for the Date type. For example, a time of 25:00:45 will
                // give an invalid number of hours, but its not throw it as an error. However
                // if we format the date from the string date, an error will be catched before.
                if (!startTime.equals(sdf.format(date)))
                {
                    logger.error(lang.entxt("INVALID_VALUE", startTimeInfo, startTime), lang.txt("INVALID_VALUE", startTimeInfo, startTime));
                    System.err.println(lang.txt("INVALID_VALUE", startTimeInfo, startTime));
                    return false;
                }
            }
            catch (ParseException ex)
            {
                // The log entry carries the parser's message, while the localized text shows the
                // expected pattern.
                logger.error(lang.entxt("INVALID_VALUE", startTimeInfo, ex.getMessage()), lang.txt("INVALID_VALUE", startTimeStr, datePattern));
                System.err.println(lang.txt("INVALID_VALUE", startTimeInfo, ex.getMessage()));
                return false;
            }
        }
        return true;
    }

    /**
     * The given tnsFile is a placeholder for the TNS_ADMIN env. variable value.
     * If not N/A, it must be a valied directory.
     *
     * @param tnsFile TNS_ADMIN main setting
     * @param referenceName Dafult/source/target reference name
     * @return test result
     */
    public boolean validateTNSFile(String tnsFile, String referenceName)
    {
        try
        {
            // TNS_ADMIN is optional, so an unset value passes.
            if (tnsFile.equals("N/A"))
            {
                return true;
            }

            File tnsAdmin = new File(tnsFile);
            // The path must name an existing directory, not a file.
            if (!tnsAdmin.exists() || !tnsAdmin.isDirectory())
            {
                logger.error(lang.entxt("INVALID_VALUE", referenceName, tnsFile), lang.txt("INVALID_VALUE", referenceName, tnsFile));
                System.err.println(lang.txt("INVALID_VALUE", referenceName, tnsFile));
                return false;
            }
        }
        catch (NullPointerException e)
        {
            System.err.println("Invalid " + referenceName + " TNS_ADMIN directory: " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Validate the upgrade precheck checklist file.
     *
     * @param checkListFile the checklist file path, or null or "N/A" if none is given
     * @return test result
     */
    public boolean validateCheckListFile(String checkListFile)
    {
        if (checkListFile != null && !checkListFile.equals("N/A"))
        {
            File f = new File(checkListFile);
            if (!f.isFile())
            {
                logger.error(lang.entxt("INVALID_VALUE", "checkList", checkListFile), lang.txt("INVALID_VALUE", "checkList", checkListFile));
                System.err.println(lang.txt("INVALID_VALUE", "checkList", checkListFile));
                return false;
            }
        }
        return true;
    }

    /**
     * Validates each user action.
     *
     * @param rawAction the action read from the config: a script path with an
     * optional Y/N critical flag
     * @return the parsed user action, marked invalid if it cannot be parsed.
     */
    public UserAction validateAction(String rawAction)
    {
        // An unset action is valid and empty, as opposed to the invalid action returned for
        // unparsable text.
        if (rawAction.equals("N/A"))
        {
            return UserAction.newValidEmptyUserAction();
        }

        Matcher matcher = action.matcher(rawAction);
        if (!matcher.find())
        {
            return UserAction.newInvalidUserAction();
        }

        String path = matcher.group(1).trim();
        // The extension is lower-cased so that ".SQL" and ".sql" select the same type.
        String extension = matcher.group(2).toLowerCase();
        String yN = matcher.group(4);
        boolean isCritical;
        // Without a flag, an action is non-critical.
        if (yN == null)
        {
            isCritical = false;
        }
        else
        {
            isCritical = yN.equalsIgnoreCase("Y");
        }

        UserAction.Type type;
        switch (extension)
        {
            case ".sql":
                type = UserAction.Type.SQL;
                break;
            case ".sh":
                type = UserAction.Type.SHELL;
                break;
            case ".ps1":
                type = UserAction.Type.POWERSHELL;
                break;
            case ".bat":
                type = UserAction.Type.BATCH;
                break;
            case ".cmd":
                type = UserAction.Type.CMD;
                break;
            default:
                // A line that matches the pattern but has an unsupported extension throws. A line
                // that does not match returns an invalid action instead.
                throw new ConfigurationError(lang.txt("UCV_INV_ACT", extension));
        }

        return UserAction.newUserAction(path, type, isCritical);
    }

    /**
     * Validate the custom environment parameters
     *
     * @param customEnv the custom environment parameters read from the config
     * @return if the parameters values are OK or not
     */
    public boolean validateCustomEnv(String customEnv)
    {
        // Custom environment parameters are optional, so an unset value passes.
        if (customEnv.equals("N/A"))
        {
            return true;
        }

        Matcher envMatcher = this.envPattern.matcher(customEnv);
        // find() accepts the value whenever the pattern from ExecutionEnv matches somewhere in it.
        // How strict that is depends on that pattern's anchors.
        boolean envParamOK = envMatcher.find();
        if (!envParamOK)
        {
            this.logger.error(this.lang.entxt("INVALID_VALUE", "env", customEnv), this.lang.txt("INVALID_VALUE", "env", customEnv));
        }

        return envParamOK;
    }
}
