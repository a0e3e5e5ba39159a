package oracle.pgx.common.util;

import oracle.pgx.api.internal.ComponentsProxy;

/**
 * Factory for ComponentsProxy instances.
 */
public interface RemoteComponentsProxyFactory {

  /**
   * Create a ComponentsProxy for the components of the graph.
   *
   * @param graphName name of the graph
   * @param proxyUuid uuid used to detect if a proxy is outdated
   * @param nodeSize size of the node property
   * @param edgeName name of the edge property
   * @param componentsName name of the components
   *
   * @return a remote ComponentsProxy instance
   */
  ComponentsProxy createRemoteComponentsProxy(String graphName, String proxyUuid, long nodeSize, String edgeName,
      String componentsName);

}
