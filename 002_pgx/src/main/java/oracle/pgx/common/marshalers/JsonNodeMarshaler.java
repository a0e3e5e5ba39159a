/*
 * Passes JSON trees through: unmarshal returns the "entity" field of the input as a node, and
 * marshal returns the node's JSON text.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for JsonNode.
 */
public class JsonNodeMarshaler implements Marshaler<JsonNode> {

    @Override
    public JsonNode unmarshal(String jsonString)
            throws IOException {
        JsonNode node = JsonUtil.readTree(jsonString);
        // The result is null if the input has no "entity" field.
        return node.get("entity");
    }

    @Override
    public String marshal(JsonNode object)
            throws IOException {
        return object.toString();
    }
}
