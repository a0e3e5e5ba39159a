/*
 * Converts a single Java string to and from a JSON string literal through the shared Jackson
 * mapper. Marshal quotes and escapes the text, and unmarshal expects that quoted form.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

public class StringMarshaler implements Marshaler<String> {


  @Override
  public String unmarshal(final String jsonString) throws JsonParseException, JsonMappingException, IOException {
    // The input must be one JSON string token, such as "abc" with its quotes, which yields abc.
    return JsonUtil.OBJECT_MAPPER.readValue(jsonString, String.class);
  }

  @Override
  public String marshal(final String object) throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
  }

}
