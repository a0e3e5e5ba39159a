package oracle.upgrade.commons.processes;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * The environment a child process of a job runs with: ORACLE_HOME, ORACLE_SID, TNS_ADMIN and the
 * user's custom variables (the {@code env} key: {@code NAME=value,NAME2=value2}).
 */
public final class ExecutionEnv {

    /** Which side of an upgrade a process works on. */
    public enum SelectDB { SOURCE, TARGET }

    private static final Pattern PARAMETER_PATTERN =
            Pattern.compile("^\\s*[A-Za-z_]\\w*\\s*=[^,=]*(,\\s*[A-Za-z_]\\w*\\s*=[^,=]*)*$");

    private final Map<String, String> vars = new LinkedHashMap<>();
    private final String oracleHome;

    private ExecutionEnv(String oracleHome, String sid, String tnsAdmin, String customEnv) {
        this.oracleHome = oracleHome == null ? null : new File(oracleHome).getAbsolutePath();
        if (customEnv != null && !customEnv.equals("N/A")) {
            for (String kv : customEnv.split(",")) {
                int eq = kv.indexOf('=');
                vars.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        vars.put("ORACLE_HOME", this.oracleHome);
        vars.put("ORACLE_SID", sid);
        if (tnsAdmin != null && !tnsAdmin.equals("N/A")) {
            vars.put("TNS_ADMIN", new File(tnsAdmin).getAbsolutePath());
        }
    }

    public static ExecutionEnv getBasicEnvNoTNS(String oracleHome, String sid) {
        return new ExecutionEnv(oracleHome, sid, null, null);
    }

    public static ExecutionEnv getBasicEnv(String oracleHome, String sid, String tnsAdmin) {
        return new ExecutionEnv(oracleHome, sid, tnsAdmin, null);
    }

    public static ExecutionEnv getEnv(UpgradeConfig uc, SelectDB db) {
        if (db == SelectDB.SOURCE) {
            return new ExecutionEnv(uc.getSourceHome(), uc.getSID(), uc.getSourceTnsAdminDir(), uc.getCustomEnv());
        }
        return new ExecutionEnv(uc.getTargetHome(), uc.getSID(), uc.getTargetTnsAdminDir(), uc.getCustomEnv());
    }

    /** Pattern a custom {@code env} value must match. */
    public static Pattern getParameterPattern() {
        return PARAMETER_PATTERN;
    }

    public String getOracleHome() {
        return oracleHome;
    }

    /** Path of a tool in the home's bin directory. */
    public String tool(String name) {
        return oracleHome + File.separator + "bin" + File.separator + name;
    }

    public Map<String, String> getVars() {
        return vars;
    }
}
