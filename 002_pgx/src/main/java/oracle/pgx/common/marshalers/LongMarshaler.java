/*
 * Converts Long values to and from JSON with the shared object mapper, reading the number from an
 * "entity" field and writing the bare value.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for Long.
 */
public class LongMarshaler implements Marshaler<Long> {

    @Override
    public Long unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        JsonNode node = JsonUtil.readTree(jsonString);
        // For {"entity": 42} the numeric node 42 converts to the Long 42.
        return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), Long.class);
    }

    @Override
    public String marshal(Long object) throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }
}
