/*
 * Reads a string that arrives wrapped in a JSON object's "entity" member, so {"entity":"abc"}
 * yields abc. Marshal writes only the bare quoted literal "abc", with no wrapper.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * A class that marshals a String
 */
public class WrappedStringMarshaler implements Marshaler<String> {

  /**
   * {@inheritDoc}
   */
  @Override
  public String unmarshal(final String jsonString) throws JsonParseException, JsonMappingException, IOException {
    JsonNode jsonNode = JsonUtil.readTree(jsonString);
    // The lookup uses get, so only a top-level "entity" member is found and nested ones are
    // ignored.
    jsonNode = jsonNode.get("entity");
    return JsonUtil.OBJECT_MAPPER.treeToValue(jsonNode, String.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String marshal(final String object) throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
  }

}
