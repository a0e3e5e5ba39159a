package oracle.pgx.common.util;

import oracle.pgx.api.internal.PgqlResultSetProxy;

/**
 * Factory for PgqlResultSetProxy instances.
 */
public interface RemotePgqlResultSetProxyFactory {

  /**
   * Create a PgqlResultSetProxy for the provided query
   *
   * @param graphName name of the graph
   * @param query the PGQL query
   * @param proxyUuid uuid used to check if a proxy is out of sync
   * @param scn the scn of the graph
   * @return a new remote PgqlResultSetProxy
   */
  PgqlResultSetProxy createPgqlResultSetProxy(String graphName, String query, String proxyUuid, long scn);

}
