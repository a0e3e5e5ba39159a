/*
 * Reads a SessionInfo from the "entity" field of a response and writes one as bare JSON.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.common.util.JsonUtil;

public class SessionInfoMarshaler implements Marshaler<SessionInfo> {

  @Override
  public SessionInfo unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    JsonNode node = JsonUtil.readTree(jsonString);
    // Only the "entity" subtree is converted; marshal writes no wrapper, so its output does not
    // unmarshal through this method.
    return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), SessionInfo.class);
  }

  @Override
  public String marshal(SessionInfo object)
      throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.toJson(object);
  }
}
