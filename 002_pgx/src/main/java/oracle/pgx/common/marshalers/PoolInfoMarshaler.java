/*
 * Reads a PoolInfo from the "entity" field of a response and writes one as bare JSON.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.pojo.admin.PoolInfo;
import oracle.pgx.common.util.JsonUtil;

public class PoolInfoMarshaler implements Marshaler<PoolInfo> {

  @Override
  public PoolInfo unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    JsonNode node = JsonUtil.readTree(jsonString);
    // Only the "entity" subtree is converted; marshal does not add that wrapper, so marshal output
    // does not unmarshal through this method.
    return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), PoolInfo.class);
  }

  @Override
  public String marshal(PoolInfo object)
      throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.toJson(object);
  }
}
