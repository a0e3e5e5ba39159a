/*
 * Converts CompiledProgramMetaData to and from JSON through the JsonUtil helpers toJson and
 * fromJson, binding the whole object with no wrapper field in either direction.
 */
package oracle.pgx.common.marshalers;

import java.io.IOException;

import oracle.pgx.api.internal.CompiledProgramMetaData;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for {@link CompiledProgramMetaData}
 */
public class CompiledProgramMetaDataMarshaler implements Marshaler<CompiledProgramMetaData> {

    @Override
    public String marshal(CompiledProgramMetaData object) throws IOException {
        return JsonUtil.toJson(object);
    }

    @Override
    public CompiledProgramMetaData unmarshal(String content) throws IOException {
        return JsonUtil.fromJson(content, CompiledProgramMetaData.class);
    }
}
