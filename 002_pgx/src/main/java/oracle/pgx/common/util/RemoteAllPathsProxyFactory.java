package oracle.pgx.common.util;

import oracle.pgx.api.internal.AllPathsProxy;

/**
 * Factory for AllPathsProxy instances.
 */
public interface RemoteAllPathsProxyFactory {

  /**
   * Create an AllPathsProxy for a given graph.
   *
   * @param graphName name of the graph
   * @param proxyUuid uuid used to detect if a proxy is outdated
   *
   * @return a remote AllPathsProxy instance
   */
  AllPathsProxy createRemoteAllPathsProxy(String graphName, String proxyUuid);

}
