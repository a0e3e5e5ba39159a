package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Map;

import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.GraphBuilderConfig;

/**
 * Reads a {@link GraphBuilderConfig} from its JSON form, the map of its config keys, through the config parser, so
 * that values get their field types and missing fields their defaults.
 */
public class GraphBuilderConfigDeserializer extends JsonDeserializer<GraphBuilderConfig> {

  @Override
  public GraphBuilderConfig deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);
    Map<String, Object> raw = JsonUtil.OBJECT_MAPPER.convertValue(node, new TypeReference<Map<String, Object>>() { });
    return GraphBuilderConfig.parse(raw, false, null);
  }
}
