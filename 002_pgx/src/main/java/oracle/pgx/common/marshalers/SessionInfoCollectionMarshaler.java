/*
 * Reads a list of SessionInfo from the "items" field of a response and writes a collection as a
 * bare JSON array.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.common.util.JsonUtil;

public class SessionInfoCollectionMarshaler implements Marshaler<Collection<SessionInfo>> {

  @Override
  public Collection<SessionInfo> unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    JsonNode node = JsonUtil.readTree(jsonString);
    // An explicit element type makes Jackson build SessionInfo objects instead of maps.
    JavaType sessionInfoCollectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory()
        .constructCollectionType(ArrayList.class, SessionInfo.class);
    // Only the "items" array is read, through a parser that JsonUtil.getValues returns; marshal
    // adds no such field, so its output does not unmarshal here.
    JsonParser items = JsonUtil.getValues(node, "items");
    return JsonUtil.OBJECT_MAPPER.readValue(items, sessionInfoCollectionClass);
  }

  @Override
  public String marshal(Collection<SessionInfo> object)
      throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.toJson(object);
  }
}
