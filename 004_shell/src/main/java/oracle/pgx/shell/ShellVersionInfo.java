package oracle.pgx.shell;

/**
 * Versions the shell shows in its banner and with :version. The server fields stay null as long
 * as the shell is not connected.
 */
public class ShellVersionInfo {

    private String clientVersion;
    private String serverVersion;
    private String pgqlVersion;
    private String serverType;

    public String getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }

    public String getPgqlVersion() {
        return pgqlVersion;
    }

    public void setPgqlVersion(String pgqlVersion) {
        this.pgqlVersion = pgqlVersion;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }
}
