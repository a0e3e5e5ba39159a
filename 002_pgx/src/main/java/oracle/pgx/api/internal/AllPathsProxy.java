package oracle.pgx.api.internal;

import java.net.URI;

/**
 * AllPathsProxy proxies a remote AllPaths.
 */

public interface AllPathsProxy {

  /**
   * Fetches one path by its id; a failure surfaces as a ProxyException.
   */
  PathProxy getPath(Object pathId) throws ProxyException;

  URI getBaseUri();
}
