/*
 * Converts GraphInfo objects to and from JSON. Reading takes the object from the "entity" field of
 * the input, while writing goes through JsonUtil.toJson.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for GraphInfos
 */
public class GraphInfoMarshaler implements Marshaler<GraphInfo> {
    @Override
    public GraphInfo unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        JsonNode node = JsonUtil.readTree(jsonString);
        // For {"entity": {...}} only the inner object is bound to GraphInfo; other top-level
        // fields are not read by this lookup.
        return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), GraphInfo.class);
    }

    @Override
    public String marshal(GraphInfo object) throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.toJson(object);
    }
}
