package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.internal.Argument;
import oracle.pgx.common.types.ArgumentType;
import oracle.pgx.common.util.JsonUtil;

/**
 * Custom JSON deserializer for {@link Argument}. It does not use automatic Jackson deserialization
 * but instead manually parses JSON. The "value" field of {@code Argument} is polymorphic, so
 * filter arguments are delegated to {@link GraphFilterDeserializer}.
 */
public class ArgumentDeserializer extends JsonDeserializer<Argument> {

  @Override
  public Argument deserialize(JsonParser jp, DeserializationContext ctxt)
      throws IOException, JsonProcessingException {
    JsonNode node = jp.readValueAsTree();

    // The type is read first because it decides how "value" is parsed.
    ArgumentType t = JsonUtil.fromJsonNode(node.get("type"), ArgumentType.class);
    JsonNode valueNode = node.get("value");

    Argument arg = new Argument();
    arg.setType(t);
    // Filters need their own parser; the generic Object path would leave them as plain maps and
    // lists.
    if (t == ArgumentType.PATH_FINDING_FILTER || t == ArgumentType.GENERIC_FILTER) {
      arg.setValue(GraphFilterDeserializer.parseGraphFilter(valueNode));
    } else {
      // Read untyped, so numbers come back as Jackson's default Integer, Long or Double.
      Object value = JsonUtil.fromJsonNode(valueNode, Object.class);
      arg.setValue(value);
    }

    return arg;
  }
}
