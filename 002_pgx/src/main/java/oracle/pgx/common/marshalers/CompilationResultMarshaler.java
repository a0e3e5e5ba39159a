/*
 * Converts a CompilationResult to and from JSON by having the shared object mapper bind the whole
 * object directly, with no wrapper field around it on either side, so the JSON read must match
 * what the mapper writes for that class.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.api.internal.CompilationResult;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for {@link CompilationResult}
 */
public class CompilationResultMarshaler implements Marshaler<CompilationResult> {

    @Override
    public CompilationResult unmarshal(String jsonString)
            throws JsonParseException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.readValue(jsonString, CompilationResult.class);
    }

    @Override
    public String marshal(CompilationResult object)
            throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }
}
