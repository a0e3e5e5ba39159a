/*
 * Converts a set of strings to and from JSON through the JsonUtil helpers, so both directions
 * share JsonUtil's mapper settings.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Set;

import oracle.pgx.common.util.JsonUtil;

public class StringSetMarshaler implements Marshaler<Set<String>> {

  @SuppressWarnings("unchecked")
  @Override
  public Set<String> unmarshal(final String jsonString) throws JsonParseException, JsonMappingException, IOException {
    // The set class comes from JsonUtil.STRING_SET_CLASS, and the unchecked warning on this
    // generic return is suppressed.
    return JsonUtil.fromJson(jsonString, JsonUtil.STRING_SET_CLASS);
  }

  @Override
  public String marshal(final Set<String> object) throws JsonGenerationException, JsonMappingException, IOException {
    // The set is handed whole to JsonUtil.toJson, with no per-element processing.
    return JsonUtil.toJson(object);
  }

}
