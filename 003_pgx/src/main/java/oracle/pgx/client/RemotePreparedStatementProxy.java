/*
 * Holds the id, bind-variable count and graph name of a prepared statement; it makes no requests
 * and has no remote URL, so getBaseUri returns null.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.internal.PreparedStatementProxy;

public class RemotePreparedStatementProxy implements PreparedStatementProxy {

  private final String id;
  private final String graphName;
  private final int bindVariableCount;

  public RemotePreparedStatementProxy(String id, int bindVariableCount, String graphName) {
    this.id = id;
    this.bindVariableCount = bindVariableCount;
    this.graphName = graphName;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public int getBindVariableCount() {
    return bindVariableCount;
  }

  @Override
  public String getGraphName() {
    return graphName;
  }

  @Override
  public URI getBaseUri() {
    return null;
  }
}
