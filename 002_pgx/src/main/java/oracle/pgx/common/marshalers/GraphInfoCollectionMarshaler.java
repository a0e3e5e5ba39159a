/*
 * Reads GraphInfo lists from the "items" field of a JSON document and writes GraphInfo collections
 * with JsonUtil.toJson.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for GraphInfoCollections
 */
public class GraphInfoCollectionMarshaler implements Marshaler<Collection<GraphInfo>> {

    @Override
    public Collection<GraphInfo> unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {

        JsonNode node = JsonUtil.readTree(jsonString);
        // The collection type is rebuilt on every call. ArrayList keeps document order, so items
        // [a, b] come back as the list [a, b].
        JavaType graphInfoCollectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, GraphInfo.class);
        // getValues exposes the value of the "items" field as a token stream, which the mapper
        // then binds to the list type.
        JsonParser items = JsonUtil.getValues(node, "items");
        return JsonUtil.OBJECT_MAPPER.readValue(items, graphInfoCollectionClass);
    }

    @Override
    public String marshal(Collection<GraphInfo> object) throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.toJson(object);
    }
}
