/*
 * Reads a server config sent under an "entity" field and returns only the values set explicitly,
 * leaving out defaults; marshal writes the map directly with no wrapper.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.PgxConfig;

import org.apache.commons.io.IOUtils;

public class PgxConfigMarshaler implements Marshaler<Map<PgxConfig.Field, Object>> {
  @Override
  public Map<PgxConfig.Field, Object> unmarshal(String jsonString) throws IOException {
    JsonNode node = JsonUtil.readTree(jsonString);
    // The "entity" subtree is turned back into text so it can be streamed into PgxConfig.parse as
    // UTF-8.
    jsonString = node.get("entity").toString();
    try (InputStream inputStream =
        IOUtils.toInputStream(jsonString, StandardCharsets.UTF_8)) {
      PgxConfig pgxConfig = PgxConfig.parse(inputStream, false, null);
      // Only explicitly set values are returned, so fields left at their defaults are absent from
      // the map.
      return pgxConfig.getValuesWithoutDefaults();
    }
  }

  @Override
  public String marshal(Map<PgxConfig.Field, Object> object) throws IOException {
    return JsonUtil.toJson(object);
  }
}
