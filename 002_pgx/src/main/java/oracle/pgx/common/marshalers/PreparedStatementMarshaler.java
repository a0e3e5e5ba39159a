/*
 * Sends a prepared statement as a PreparedStatementResponse holding its id, bind variable count,
 * graph name and base URI, and on the other side uses a factory to build a remote proxy bound to a
 * session.
 */
package oracle.pgx.common.marshalers;

import java.io.IOException;

import oracle.pgx.api.internal.PreparedStatementProxy;
import oracle.pgx.common.pojo.PreparedStatementResponse;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.RemotePreparedStatementProxyFactory;

public class PreparedStatementMarshaler implements Marshaler<PreparedStatementProxy> {

  private final String sessionId;
  private final RemotePreparedStatementProxyFactory factory;

  /**
   * Leaves the session id and factory null, so such an instance is only usable for marshal;
   * unmarshal would dereference the null factory.
   */
  public PreparedStatementMarshaler() {
    this(null, null);
  }

  public PreparedStatementMarshaler(String sessionId,
      RemotePreparedStatementProxyFactory factory) {
    this.sessionId = sessionId;
    this.factory = factory;
  }

  @Override
  public String marshal(PreparedStatementProxy proxy) throws IOException {
    PreparedStatementResponse response = new PreparedStatementResponse(proxy.getId(),
        proxy.getBindVariableCount(), proxy.getGraphName(), proxy.getBaseUri());

    return JsonUtil.OBJECT_MAPPER.writeValueAsString(response);
  }

  @Override
  public PreparedStatementProxy unmarshal(String content) throws IOException {
    PreparedStatementResponse response = JsonUtil.OBJECT_MAPPER.readValue(content,
        PreparedStatementResponse.class);

    // The base URI carried in the response is not passed to the factory; only id, bind variable
    // count and graph name are.
    return factory.createRemotePreparedStatementProxy(sessionId, response.preparedStatementId,
        response.bindVariableCount, response.graphName);
  }
}
