package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;
import oracle.pgx.common.util.JsonUtil;

/**
 * Reads the Pg2vec model metadata of a create request; settings the JSON leaves out keep their defaults.
 */
public class Pg2vecModelMetadataDeserializer extends JsonDeserializer<Pg2vecModelMetadata> {

  @Override
  public Pg2vecModelMetadata deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
    JsonNode node = jp.getCodec().readTree(jp);
    return JsonUtil.fromJsonNode(node, Pg2vecModelMetadata.class);
  }
}
