/*
 * Converts FrameMetaData to and from JSON with the shared object mapper. The whole document binds
 * to the object in one step, with no "entity" or "items" field to unwrap.
 */
package oracle.pgx.common.marshalers;

import java.io.IOException;

import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for FrameMetaData
 */
public class FrameMetaDataMarshaler implements Marshaler<FrameMetaData> {

    @Override
    public FrameMetaData unmarshal(String jsonString) throws IOException {
        return JsonUtil.OBJECT_MAPPER.readValue(jsonString, FrameMetaData.class);
    }

    @Override
    public String marshal(FrameMetaData object) throws IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(object);
    }
}
