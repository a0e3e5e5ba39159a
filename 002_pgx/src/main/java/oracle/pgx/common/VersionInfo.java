/*
 * Plain holder of three strings. The no-arg constructor leaves all of them null, and the full
 * constructor stores them unchanged without checks.
 */
package oracle.pgx.common;

/**
 * Version information of the server, as sent by its version endpoint with extended info.
 */
public class VersionInfo {

  private String version;
  private String pgqlVersion;
  private String serverType;

  public VersionInfo() {
  }

  public VersionInfo(String version, String pgqlVersion, String serverType) {
    this.version = version;
    this.pgqlVersion = pgqlVersion;
    this.serverType = serverType;
  }

  public String getVersion() {
    return version;
  }

  public String getPgqlVersion() {
    return pgqlVersion;
  }

  public String getServerType() {
    return serverType;
  }

  @Override
  public String toString() {
    // Null fields print as the word null, as in VersionInfo[version=null, pgqlVersion=null,
    // serverType=null].
    return "VersionInfo[version=" + version + ", pgqlVersion=" + pgqlVersion
        + ", serverType=" + serverType + "]";
  }
}
