/*
 * Wraps the given id, bind-variable count and graph name in a RemotePreparedStatementProxy; the
 * session id is not used.
 */
package oracle.pgx.client;

import oracle.pgx.api.internal.PreparedStatementProxy;
import oracle.pgx.common.util.RemotePreparedStatementProxyFactory;

public class RemotePreparedStatementProxyFactoryImpl implements RemotePreparedStatementProxyFactory {

  @Override
  public PreparedStatementProxy createRemotePreparedStatementProxy(String sessionId, String preparedStatementId,
      int bindVariableCount, String graphName) {
    return new RemotePreparedStatementProxy(preparedStatementId, bindVariableCount, graphName);
  }
}
