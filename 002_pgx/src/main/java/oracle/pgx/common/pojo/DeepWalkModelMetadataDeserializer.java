package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.common.util.JsonUtil;

/**
 * Reads the DeepWalk model metadata of a create request; settings the JSON leaves out keep their defaults.
 */
public class DeepWalkModelMetadataDeserializer extends JsonDeserializer<DeepWalkModelMetadata> {

  @Override
  public DeepWalkModelMetadata deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);
    return JsonUtil.fromJsonNode(node, DeepWalkModelMetadata.class);
  }
}
