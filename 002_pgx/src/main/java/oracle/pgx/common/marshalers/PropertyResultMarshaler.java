/*
 * Converts a single Property to and from JSON through JsonUtil.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.api.internal.Property;
import oracle.pgx.common.util.JsonUtil;

public class PropertyResultMarshaler implements Marshaler<Property> {

  @Override
  public String marshal(Property object)
      throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.toJson(object);
  }

  @Override
  public Property unmarshal(String json)
      throws JsonParseException, JsonMappingException, IOException {
    return JsonUtil.fromJson(json, Property.class);
  }
}
