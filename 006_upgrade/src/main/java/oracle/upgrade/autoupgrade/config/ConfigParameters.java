/*
 * Declares the fixed set of configuration keys as shared constants, each built by a
 * ConfigParameter factory that marks it required or optional and local, global or overridable
 * local. Several key strings, such as before_action, restoration and the four pfile keys, appear
 * twice, once as a local and once as a global constant, so code picks the constant by scope rather
 * than by key name alone.
 */
package oracle.upgrade.autoupgrade.config;

import oracle.upgrade.autoupgrade.utils.pojos.ConfigParameter;

public class ConfigParameters {

    /**
     * Private so the class stays a holder of constants and is never instantiated.
     */
    private ConfigParameters(){}
    // Local parameters
    public static final ConfigParameter dbName = ConfigParameter.newRequiredLocalParameter("dbname");
    /**
     * Among the local keys, only dbname, sid, source_home, log_dir and upgrade_node are required;
     * every other local key is optional.
     */
    public static final ConfigParameter sid = ConfigParameter.newRequiredLocalParameter("sid");
    public static final ConfigParameter sourceHome = ConfigParameter.newRequiredLocalParameter("source_home");
    public static final ConfigParameter startTime = ConfigParameter.newOptionalLocalParameter("start_time");
    public static final ConfigParameter pdbs = ConfigParameter.newOptionalLocalParameter("pdbs");
    public static final ConfigParameter logDir = ConfigParameter.newRequiredLocalParameter("log_dir");
    public static final ConfigParameter checkList = ConfigParameter.newOptionalLocalParameter("checklist");
    public static final ConfigParameter upgradeNode = ConfigParameter.newRequiredLocalParameter("upgrade_node");
    public static final ConfigParameter sourceTnsAdminDir = ConfigParameter.newOptionalLocalParameter("source_tns_admin_dir");
    public static final ConfigParameter targetTnsAdminDir = ConfigParameter.newOptionalLocalParameter("target_tns_admin_dir");
    public static final ConfigParameter runUtlrp = ConfigParameter.newOptionalLocalParameter("run_utlrp");
    public static final ConfigParameter timezoneUpg = ConfigParameter.newOptionalLocalParameter("timezone_upg");
    /**
     * The four pfile keys share their strings with the global constants of the same names, giving
     * each a local and a global form.
     */
    public static final ConfigParameter delDuringUpgLocal = ConfigParameter.newOptionalLocalParameter("del_during_upgrade_pfile");
    public static final ConfigParameter addDuringUpgLocal =ConfigParameter.newOptionalLocalParameter("add_during_upgrade_pfile");
    public static final ConfigParameter delAfterUpgLocal = ConfigParameter.newOptionalLocalParameter("del_after_upgrade_pfile");
    public static final ConfigParameter addAfterUpgLocal = ConfigParameter.newOptionalLocalParameter("add_after_upgrade_pfile");

    /**
     * before_action and after_action likewise exist in both local and global form.
     */
    public static final ConfigParameter beforeActionLocal = ConfigParameter.newOptionalLocalParameter("before_action");
    public static final ConfigParameter afterActionLocal = ConfigParameter.newOptionalLocalParameter("after_action");
    public static final ConfigParameter env = ConfigParameter.newOptionalLocalParameter("env");

    /**
     * remove_underscore_parameters, restoration and drop_grp_after_upgrade also have global twins
     * with identical strings.
     */
    public static final ConfigParameter removeUnderscoreParametersLocal = ConfigParameter.newOptionalLocalParameter("remove_underscore_parameters");
    public static final ConfigParameter restorationLocal = ConfigParameter.newOptionalLocalParameter("restoration");

    public static final ConfigParameter targetCdbLocal = ConfigParameter.newOptionalLocalParameter("target_cdb");
    public static final ConfigParameter dropGRPAfterUpgradeLocal = ConfigParameter.newOptionalLocalParameter("drop_grp_after_upgrade");

    // Global parameters
    public static final ConfigParameter upgradeXML = ConfigParameter.newOptionalGlobalParameter("upgradexml");
    public static final ConfigParameter beforeActionGlobal = ConfigParameter.newOptionalGlobalParameter("before_action");
    public static final ConfigParameter afterActionGlobal = ConfigParameter.newOptionalGlobalParameter("after_action");
    /**
     * autoupg_log_dir is the only required key among the global constants; every other global key
     * is optional.
     */
    public static final ConfigParameter autoUpgLogDir = ConfigParameter.newRequiredGlobalParameter("autoupg_log_dir");
    public static final ConfigParameter delDuringUpgGlobal = ConfigParameter.newOptionalGlobalParameter("del_during_upgrade_pfile");
    public static final ConfigParameter addDuringUpgGlobal = ConfigParameter.newOptionalGlobalParameter("add_during_upgrade_pfile");
    public static final ConfigParameter delAfterUpgGlobal = ConfigParameter.newOptionalGlobalParameter("del_after_upgrade_pfile");
    public static final ConfigParameter addAfterUpgGlobal = ConfigParameter.newOptionalGlobalParameter("add_after_upgrade_pfile");
    public static final ConfigParameter removeUnderscoreParametersGlobal = ConfigParameter.newOptionalGlobalParameter("remove_underscore_parameters");
    public static final ConfigParameter restorationGlobal = ConfigParameter.newOptionalGlobalParameter("restoration");
    public static final ConfigParameter dropGRPAfterUpgradeGlobal = ConfigParameter.newOptionalGlobalParameter("drop_grp_after_upgrade");
    // Global & Local parameters
    public static final ConfigParameter targetHome = ConfigParameter.newRequiredOverridableLocalParameter("target_home");
    /**
     * target_home and target_version are built as required overridable local parameters, the one
     * group that is neither plain local nor plain global.
     */
    public static final ConfigParameter targetVersion = ConfigParameter.newRequiredOverridableLocalParameter("target_version");

    /**
     * target_base is the only constant built with the extra boolean argument set to true.
     */
    public static final ConfigParameter targetBase = ConfigParameter.newRequiredOverridableLocalParameter("target_base", true);

}
