/*
 * Converts deques of GraphMetaData to and from JSON. Writing serializes the deque with the object
 * mapper, and reading binds the "items" array of the input to a LinkedList.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.Deque;
import java.util.LinkedList;

import oracle.pgx.api.GraphMetaData;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for list of {@link GraphMetaData}.
 */
public class GraphMetaDataListMarshaler implements Marshaler<Deque<GraphMetaData>> {

    @Override
    public String marshal(Deque<GraphMetaData> obj)
            throws JsonGenerationException, JsonMappingException, IOException {
        return JsonUtil.OBJECT_MAPPER.writeValueAsString(obj);
    }

    @Override
    public Deque<GraphMetaData> unmarshal(String jsonString)
            throws JsonParseException, JsonMappingException, IOException {
        // the list elements are read from the "items" field
        JsonNode node = JsonUtil.fromJson(jsonString, JsonNode.class);
        // LinkedList is used because it implements Deque, so the list the mapper builds can be
        // returned as the declared Deque type. Items keep their document order.
        JavaType collectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(LinkedList.class,
                GraphMetaData.class);
        // The "items" value is turned into a token stream so the mapper can read it with the
        // collection type above.
        JsonParser items = JsonUtil.getValues(node, "items");
        Deque<GraphMetaData> list = JsonUtil.OBJECT_MAPPER.readValue(items, collectionClass);
        return list;
    }
}
