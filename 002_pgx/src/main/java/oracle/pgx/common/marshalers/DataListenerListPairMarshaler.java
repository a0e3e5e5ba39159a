/*
 * Converts a pair of two DataListener lists to and from JSON; marshal writes the pair directly,
 * while unmarshal expects it wrapped under an "entity" field.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.List;

import oracle.pgx.api.DataListener;
import oracle.pgx.common.Pair;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for a pair of {@link DataListener} lists
 */
public class DataListenerListPairMarshaler implements
        Marshaler<Pair<List<DataListener>, List<DataListener>>> {

    @Override
    public String marshal(Pair<List<DataListener>, List<DataListener>> object) throws IOException {
        return JsonUtil.toJson(object);
    }

    @Override
    public Pair<List<DataListener>, List<DataListener>> unmarshal(String content) throws IOException {
        JsonNode node = JsonUtil.readTree(content);
        // Only the "entity" subtree is parsed, and the anonymous TypeReference keeps the nested
        // generic types, which plain Class arguments would lose to erasure.
        JsonParser entity = JsonUtil.getValues(node, "entity");

        return JsonUtil.OBJECT_MAPPER.readValue(entity,
                new TypeReference<Pair<List<DataListener>, List<DataListener>>>() {});
    }
}
