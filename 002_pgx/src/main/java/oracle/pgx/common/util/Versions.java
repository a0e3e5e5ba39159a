package oracle.pgx.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Versions of the library and whether a client and a server version work together.
 */
public final class Versions {

  private static final String VERSION_RESOURCE = "/oracle/pgx/common/util/version.properties";

  private Versions() {
  }

  /**
   * @return the implementation version in the manifest of the jar holding the class, else the version this library
   *     was built as, else null
   */
  public static String getVersionOf(Class<?> type) {
    Package pkg = type.getPackage();
    if (pkg != null && pkg.getImplementationVersion() != null) {
      return pkg.getImplementationVersion();
    }
    try (InputStream in = Versions.class.getResourceAsStream(VERSION_RESOURCE)) {
      if (in == null) {
        return null;
      }
      Properties properties = new Properties();
      properties.load(in);
      return properties.getProperty("version");
    } catch (IOException e) {
      return null;
    }
  }

  /**
   * Versions are compatible when their major and minor numbers are equal. An unknown (null) version is compatible
   * with any.
   */
  public static boolean isCompatible(String clientVersion, String serverVersion) {
    if (clientVersion == null || serverVersion == null) {
      return true;
    }
    String[] client = clientVersion.split("[.-]");
    String[] server = serverVersion.split("[.-]");
    for (int i = 0; i < 2; i++) {
      String c = i < client.length ? client[i] : "0";
      String s = i < server.length ? server[i] : "0";
      if (!c.equals(s)) {
        return false;
      }
    }
    return true;
  }
}
