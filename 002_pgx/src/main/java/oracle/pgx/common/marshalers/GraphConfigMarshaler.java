/*
 * Converts GraphConfig objects to and from JSON, writing through JsonUtil.toJson and reading
 * through the graph config factory instead of the object mapper.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphConfigFactory;

/**
 * marshal graph configs to JSON
 */
public class GraphConfigMarshaler implements Marshaler<GraphConfig> {

    @Override
    public GraphConfig unmarshal(String jsonString)
            throws JsonParseException, JsonMappingException, IOException {
        // Parsing is done by the factory returned from forAnyFormat, so no single target class is
        // named here, unlike the mapper-based marshalers.
        return GraphConfigFactory.forAnyFormat().fromJson(jsonString);
    }

    @Override
    public String marshal(GraphConfig object)
            throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.toJson(object);
    }
}
