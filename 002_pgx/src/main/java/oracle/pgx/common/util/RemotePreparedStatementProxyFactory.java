package oracle.pgx.common.util;

import oracle.pgx.api.internal.PreparedStatementProxy;

/**
 * Factory for PreparedStatementProxy instances.
 */
public interface RemotePreparedStatementProxyFactory {

  /**
   * Create a PreparedStatementProxy for the given query template.
   *
   * @param graphName     name of the graph used
   * @param query         query template to wrap in a prepared statement.
   * @param parameterCount  number of query parameters.
   * @param proxyUuid uuid used to check whether proxy is out of sync
   *
   * @return a new PreparedStatementProxy
   */
  PreparedStatementProxy createRemotePreparedStatementProxy(String graphName, String query, int parameterCount,
      String proxyUuid);

}
