/*
 * Converts AnalysisResult objects to and from JSON, using the expected return type to bind the
 * generic result when reading.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;

import oracle.pgx.api.internal.AnalysisResult;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for Procedure invocations.
 */
public class InvocationResultMarshaler<T> implements Marshaler<AnalysisResult<T>> {

    private final Class<T> expectedReturnType;

    public InvocationResultMarshaler(Class<T> expectedReturnType) {
        this.expectedReturnType = expectedReturnType;
    }

    @Override
    public AnalysisResult<T> unmarshal(String jsonString) throws IOException {
        // The parametric type AnalysisResult<expectedReturnType> lets the mapper bind members
        // typed T to that class instead of generic defaults. With Long.class, for example, a
        // result value 5 comes back as a Long.
        JavaType javaType = JsonUtil.OBJECT_MAPPER.getTypeFactory().constructParametricType(AnalysisResult.class, expectedReturnType);
        AnalysisResult<T> ret = JsonUtil.OBJECT_MAPPER.readValue(jsonString, javaType);
        return ret;
    }

    @Override
    public String marshal(AnalysisResult<T> object) throws IOException {
        String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
        return jsonString;
    }
}
