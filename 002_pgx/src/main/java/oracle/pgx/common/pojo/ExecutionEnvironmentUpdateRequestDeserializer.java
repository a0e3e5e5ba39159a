package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.PoolType;
import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;
import oracle.pgx.common.util.JsonUtil;

/**
 * Reads an {@link ExecutionEnvironmentUpdateRequest}: the value is read as the type of the field it is for (e.g. an
 * Integer for MAX_NUM_THREADS, an enum constant for UPDATE_CONSISTENCY_MODEL). A missing or null value or pool type
 * stays null.
 */
public class ExecutionEnvironmentUpdateRequestDeserializer extends JsonDeserializer<ExecutionEnvironmentUpdateRequest> {

  @Override
  public ExecutionEnvironmentUpdateRequest deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);
    ExecutionEnvironmentUpdateRequest request = new ExecutionEnvironmentUpdateRequest();
    request.csrfToken = textOrNull(node.get("_csrf_token"));
    JsonNode poolType = node.get("poolType");
    request.poolType = isNull(poolType) ? null : JsonUtil.fromJsonNode(poolType, PoolType.class);
    request.field = JsonUtil.fromJsonNode(node.get("field"), ExecutionEnvironmentField.class);
    JsonNode value = node.get("value");
    request.value = isNull(value) ? null : JsonUtil.fromJsonNode(value, request.field.getType());
    return request;
  }

  private static boolean isNull(JsonNode node) {
    return node == null || node.isNull();
  }

  private static String textOrNull(JsonNode node) {
    return isNull(node) ? null : node.asText();
  }
}
