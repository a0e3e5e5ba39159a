/*
 * Converts MemoryInfo to and from JSON through JsonUtil, with no wrapping object in either
 * direction.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.common.pojo.admin.MemoryInfo;
import oracle.pgx.common.util.JsonUtil;

public class MemoryInfoMarshaler implements Marshaler<MemoryInfo> {

  @Override
  public MemoryInfo unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    // The whole body is read as the object itself, unlike PoolInfoMarshaler and
    // SessionInfoMarshaler, which first step into an "entity" field.
    return JsonUtil.fromJson(jsonString, MemoryInfo.class);
  }

  @Override
  public String marshal(MemoryInfo object)
      throws JsonGenerationException, JsonMappingException, IOException {
    return JsonUtil.toJson(object);
  }
}
