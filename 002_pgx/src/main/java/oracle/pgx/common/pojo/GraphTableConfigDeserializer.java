/*
 * Builds a GraphTableConfig by reading the current JSON value as a tree, turning it back into a
 * string and passing that string to a table config factory.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import oracle.pgx.config.AnyFormatTableConfigFactory;
import oracle.pgx.config.GraphTableConfig;

/**
 * Deserializes the {@code GraphTableConfig} from JSON
 */
public class GraphTableConfigDeserializer extends JsonDeserializer<GraphTableConfig> {

    @Override
    public GraphTableConfig deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // Consuming the whole subtree leaves the parser positioned after the config object.
        String json = jp.getCodec().readTree(jp).toString();
        return new AnyFormatTableConfigFactory(true).fromJson(json);
    }
}
