/*
 * Converts Double values to and from JSON through the shared JsonUtil object mapper. unmarshal
 * reads the number from an "entity" field of the input, while marshal writes the value itself with
 * no such field added.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for Double.
 */
public class DoubleMarshaler implements Marshaler<Double> {

    @Override
    public Double unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        JsonNode node = JsonUtil.readTree(jsonString);
        // For {"entity": 2.5} the lookup returns the numeric node 2.5, which converts to the
        // Double 2.5.
        return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), Double.class);
    }

    @Override
    public String marshal(Double object) throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }
}
