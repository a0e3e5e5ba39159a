/*
 * Writes an Operation to JSON and reads it back into the concrete OperationImpl class.
 */
package oracle.pgx.common.marshalers;

import java.io.IOException;

import oracle.pgx.api.Operation;
import oracle.pgx.api.internal.OperationImpl;
import oracle.pgx.common.util.JsonUtil;

public class PgqlExplainMarshaler implements Marshaler<Operation> {

  @Override
  public String marshal(Operation op) throws IOException {
    return JsonUtil.toJson(op);
  }

  @Override
  public Operation unmarshal(String json) throws IOException {
    return JsonUtil.fromJson(json, OperationImpl.class);
  }
}
