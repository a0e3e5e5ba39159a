/*
 * Converts Integer values to and from JSON with the shared object mapper.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for Integer.
 */
public class IntegerMarshaler implements Marshaler<Integer> {

    @Override
    public Integer unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        // Unlike the Double and Long marshalers, the whole input is the number itself, with no
        // "entity" field: "42" reads as 42.
        return JsonUtil.OBJECT_MAPPER.readValue(jsonString, Integer.class);
    }

    @Override
    public String marshal(Integer object) throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }
}
