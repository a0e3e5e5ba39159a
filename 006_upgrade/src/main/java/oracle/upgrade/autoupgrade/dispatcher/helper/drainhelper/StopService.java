/*
 * Stops two Windows services with the `net stop` command: first the VSS writer service named from
 * the database name, then the database's own service, or on the target side the AutoUpgrade
 * service named by the base class. Each command goes through the base class check, which needs
 * "success" in the output and lets failures pass when the error text matches the VSS writer
 * pattern.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper;

import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.processes.ExecutionEnv;

public class StopService extends WindowsWork {
    private final Language lang = Language.getInstance();
    private final DispatcherHelper dispatcherHelper;
    private final ExecutionEnv.SelectDB selectDB;

    public StopService(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB selectDB) {
        super(dispatcherHelper, selectDB);
        this.dispatcherHelper = dispatcherHelper;
        this.selectDB = selectDB;
    }

    @Override
    public void action() throws AutoUpgException {

        final String dbName = dispatcherHelper.getUc().getDbName();
        String svc = sourceSvcName;
        String writerSvc = "OracleVssWriter" + dbName;
        // Only the target side swaps in the AutoUpgrade service name; any other value keeps
        // OracleService plus the SID.
        if (selectDB == ExecutionEnv.SelectDB.TARGET) {
            svc = oracleAutoUpgradeServiceName;
        }
        // The writer is stopped before the main service; a failed stop whose message matches the
        // writer pattern returns without an exception, so the second stop still runs.
        process(Arrays.asList("net", "stop", writerSvc));
        process(Arrays.asList("net", "stop", svc));
    }

    private void process(List<String> runCommand) throws AutoUpgException {
        dispatcherHelper.getLogger().info(lang.entxt("RUNNING_CMD", runCommand.toString()));
        dispatcherHelper.getLogger().info(lang.entxt("STOPPING_WINDOWS_SERVICE", sourceSvcName));
        process(runCommand,
            "success",
            "ERROR1707#",
            Pattern.compile("OracleVssWriter|Oracle.*VSS\\sWriter\\sService", Pattern.CASE_INSENSITIVE)
        );
        dispatcherHelper.getLogger().info(lang.entxt("WINDOWS_SERVICE_STOPPED", sourceSvcName));
    }

}
