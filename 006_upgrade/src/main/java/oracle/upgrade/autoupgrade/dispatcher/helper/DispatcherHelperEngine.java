package oracle.upgrade.autoupgrade.dispatcher.helper;

/**
 * Names derived from a job.
 */
public final class DispatcherHelperEngine {

    private DispatcherHelperEngine() {
    }

    /** Windows service that runs the database from the target home during the upgrade. */
    public static String getOracleAutoUpgradeServiceName(DispatcherHelper helper) {
        return "UpgradeService" + helper.getUc().getSID();
    }
}
