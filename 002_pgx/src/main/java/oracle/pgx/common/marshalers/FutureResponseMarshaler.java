/*
 * Converts FutureResponse objects to and from JSON with the shared object mapper.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.common.pojo.FutureResponse;
import oracle.pgx.common.util.JsonUtil;

public class FutureResponseMarshaler implements Marshaler<FutureResponse> {

    @Override
    public String marshal(FutureResponse object)
            throws JsonGenerationException, JsonMappingException, IOException {
        // Written with the object mapper directly rather than through JsonUtil.toJson.
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }

    @Override
    public FutureResponse unmarshal(String json)
            throws JsonParseException, JsonMappingException, IOException {
        // The whole input binds to FutureResponse directly, unlike the marshalers here that first
        // unwrap an "entity" field.
        return JsonUtil.OBJECT_MAPPER.readValue(json, FutureResponse.class);
    }
}
