package oracle.upgrade.commons.processes;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import oracle.upgrade.autoupgrade.utils.errors.AutoUpgException;
import oracle.upgrade.commons.logger.UpgLogger;

/**
 * Runs a child process in an {@link ExecutionEnv}, with the home's bin directory first on PATH,
 * and collects its output (stdout and stderr together).
 */
public class ExecuteProcess {

    /** Exit code and output of a finished process. */
    public static final class ProcessResult {
        public final int errorCode;
        public final String outputStr;

        ProcessResult(int errorCode, String outputStr) {
            this.errorCode = errorCode;
            this.outputStr = outputStr;
        }
    }

    private final ExecutionEnv env;
    private final UpgLogger logger;

    public ExecuteProcess(ExecutionEnv env, UpgLogger logger) {
        this.env = env;
        this.logger = logger;
    }

    /**
     * @param cmd          the command and its arguments
     * @param input        text written to the process's stdin, or null
     * @param workDir      working directory, or null for the current one
     * @param ignoreErrors false: a non-zero exit code throws
     */
    public ProcessResult doCmds(List<String> cmd, String input, File workDir, boolean ignoreErrors) throws AutoUpgException {
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (workDir != null) {
            pb.directory(workDir);
        }
        Map<String, String> penv = pb.environment();
        env.getVars().forEach((k, v) -> {
            if (v != null) {
                penv.put(k, v);
            }
        });
        if (env.getOracleHome() != null) {
            penv.put("PATH", env.getOracleHome() + File.separator + "bin" + File.pathSeparator + penv.getOrDefault("PATH", ""));
        }
        logger.debug("running " + cmd + " with ORACLE_HOME=" + env.getOracleHome() + " ORACLE_SID=" + env.getVars().get("ORACLE_SID"));
        try {
            Process p = pb.start();
            try (OutputStream os = p.getOutputStream()) {
                if (input != null) {
                    os.write(input.getBytes(StandardCharsets.UTF_8));
                }
            } catch (IOException e) {
                // The command ended (or closed its input) without reading it: its exit code and output tell how it went.
                logger.debug("input not written to " + cmd + ": " + e.getMessage());
            }
            String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int rc = p.waitFor();
            if (rc != 0 && !ignoreErrors) {
                throw new AutoUpgException("Command " + cmd + " ended with exit code " + rc + ": " + out.trim());
            }
            return new ProcessResult(rc, out);
        } catch (IOException e) {
            throw new AutoUpgException("Command " + cmd + " could not be run: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new AutoUpgException("Command " + cmd + " interrupted");
        }
    }
}
