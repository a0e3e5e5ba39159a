/*
 * Holds the Windows service names and paths that drain-step subclasses use, and runs their
 * external commands. The constructor derives everything once from the job's upgrade config: the
 * OracleService name from the SID, oradim.exe paths under the source and target homes, and
 * ORACLE.EXE command lines for each home. Subclasses put their work in action and call process,
 * which runs a command in the environment of the chosen source or target database and decides from
 * exit code, output and an ignore pattern whether to throw.
 */
package oracle.upgrade.autoupgrade.dispatcher.helper.drainhelper;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelper;
import oracle.upgrade.autoupgrade.dispatcher.helper.DispatcherHelperEngine;
import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.processes.ExecuteProcess;
import oracle.upgrade.commons.processes.ExecutionEnv;

public abstract class WindowsWork {

    private final DispatcherHelper dispatcherHelper;
    private final ExecutionEnv.SelectDB executionEnv;

    final String oracleAutoUpgradeServiceName;
    final String sourceSvcName;   // == oraSvc

    final String oradimSourceVersion;
    final String oradimTargetVersion;

    final String serviceInstance;
    final String serviceOnly;

    final String binPath;

    final String pathDefault;

    final String pathRestore;

    //ora svc
    final String oraSvc;

    public WindowsWork(DispatcherHelper dispatcherHelper, ExecutionEnv.SelectDB executionEnv) {
        this.dispatcherHelper = dispatcherHelper;
        this.executionEnv = executionEnv;
        final UpgradeConfig upgradeConfig = dispatcherHelper.getUc();
        sourceSvcName = "OracleService" + upgradeConfig.getSID();
        final String fileSeparator = File.separator;
        final String oradim =  fileSeparator + "bin" + fileSeparator + "oradim.exe";
        // Keeps a space and the SID after ORACLE.EXE, so for SID ORCL the default path becomes the
        // target home plus \bin\ORACLE.EXE ORCL.
        final String pth = fileSeparator + "bin" + fileSeparator + "ORACLE.EXE " + upgradeConfig.getSID();
        oradimSourceVersion = upgradeConfig.getSourceHome() + oradim;
        oradimTargetVersion = upgradeConfig.getTargetHome() + oradim;
        serviceInstance = "srvc" + "," + "inst";
        serviceOnly = "srvc";
        binPath="binPath=";
        pathDefault = upgradeConfig.getTargetHome() + pth;
        pathRestore = upgradeConfig.getSourceHome() + pth;
        oraSvc = "OracleService" + upgradeConfig.getSID();
        oracleAutoUpgradeServiceName = DispatcherHelperEngine.getOracleAutoUpgradeServiceName(dispatcherHelper);
    }

    /***
     * @param runCommand the command to run
     * @param token the token in output to expect
     * @param error the error to process when the expected token is not found
     * @param ignorePattern a pattern to look for ignoring exceptions
     * ***/
    protected void process(final List<String> runCommand, final String token,
                           final String error, final Pattern ignorePattern) throws AutoUpgException {
        // A new ExecuteProcess is built on each call, for the source or target environment picked
        // in the constructor.
        final ExecuteProcess exProc = new ExecuteProcess(ExecutionEnv.getEnv(dispatcherHelper.getUc(), executionEnv), dispatcherHelper.getLogger());
        final ExecuteProcess.ProcessResult pResult = exProc.doCmds(runCommand, null, null, ignorePattern != null);
        // A run passes only with exit code 0 and the token in the lowercased output, so the token
        // must be lowercase to match; with token "success", the output "The service was stopped
        // successfully" passes.
        if (pResult.errorCode != 0 || !pResult.outputStr.toLowerCase().contains(token)) {
            final String excMessage = error + "#" + pResult.outputStr;
            // The error text includes the command output, so the pattern can match either part; a
            // null pattern makes every failure return without an exception.
            if (ignorePattern == null || ignorePattern.matcher(excMessage).find()) {
                return;
            }
            throw new AutoUpgException(excMessage);
        }
    }

    public abstract void action() throws AutoUpgException;

}
