/*
 * Converts Boolean values to and from JSON with the shared object mapper.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for {@link Boolean} class.
 */
public class BooleanMarshaler implements Marshaler<Boolean> {

    @Override
    public Boolean unmarshal(String jsonString)
            throws JsonParseException, JsonMappingException, IOException {

        // Reading expects an object that wraps the value under an "entity" field, while marshal
        // writes the bare true or false, so the two directions do not use the same shape.
        JsonNode node = JsonUtil.readTree(jsonString);
        return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), Boolean.class);
    }

    @Override
    public String marshal(Boolean object)
            throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }
}
