/*
 * Builds a GraphConfig from the JSON at the parser's position. It turns that subtree back into
 * text and passes the text to a config factory.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import oracle.pgx.config.AnyFormatGraphConfigFactory;
import oracle.pgx.config.GraphConfig;

/**
 * Deserializes the {@code GraphConfig} from JSON
 */
public class GraphConfigDeserializer extends JsonDeserializer<GraphConfig> {

    @Override
    public GraphConfig deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        // Reading the full tree consumes the whole config object, so the parser resumes at the
        // next field of the enclosing request.
        String json = jp.getCodec().readTree(jp).toString();
        return new AnyFormatGraphConfigFactory(true).fromJson(json);
    }
}
