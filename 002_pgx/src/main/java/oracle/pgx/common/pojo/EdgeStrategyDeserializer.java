/*
 * Turns a JSON object into an EdgeStrategy. deserialize reads the required noSelfEdges flag first.
 * getEdgeStrategy then picks the strategy class from strategyType and reads only the fields that
 * type needs, passing noSelfEdges to every result. Each lookup goes through getNode, so a missing
 * field fails with an IllegalArgumentException that names it.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.common.mutations.EdgeStrategy;
import oracle.pgx.common.mutations.LabelMergingFunction;
import oracle.pgx.common.mutations.MergingFunction;
import oracle.pgx.common.mutations.MergingStrategy;
import oracle.pgx.common.mutations.PickByEdgeId;
import oracle.pgx.common.mutations.PickByProperty;
import oracle.pgx.common.mutations.PickingStrategy;
import oracle.pgx.common.mutations.PickingStrategyFunction;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.JsonUtil;

public class EdgeStrategyDeserializer extends JsonDeserializer<EdgeStrategy> {

    /**
     * Only an absent key is rejected. A key that is present is returned as is, even when its value
     * is JSON null.
     */
    private static JsonNode getNode(JsonNode jsonNode, String valueName) {
        JsonNode resultNode = jsonNode.get(valueName);
        if (resultNode == null) {
            throw new IllegalArgumentException(
                    ErrorMessages.getMessage("MISSING_JSON_FIELD_MUTATION_STRATEGY", valueName));
        }
        return resultNode;
    }

    private static EdgeStrategy getEdgeStrategy(JsonNode mEdgeStrategy, boolean noSelfEdges) throws IOException {
        EdgeStrategy.StrategyType strategyType =
                JsonUtil.fromJsonNode(getNode(mEdgeStrategy, "strategyType"), EdgeStrategy.StrategyType.class);
        // Example:
        // {"noSelfEdges":true,"strategyType":"PICK_BY_PROPERTY","edgePropertyIndex":2,"pickingStrategyFunction":...}
        // yields a PickByProperty for property index 2, with noSelfEdges set to true.
        switch (strategyType) {
        case KEEP_ALL:
            return new EdgeStrategy.KeepMultiEdgesStrategy(noSelfEdges);
        case PICK_ANY:
            return new PickingStrategy.PickAnyStrategy(noSelfEdges);
        case PICK_BY_EDGE_ID:
            return new PickByEdgeId(
                    JsonUtil.fromJsonNode(getNode(mEdgeStrategy, "pickingStrategyFunction"), PickingStrategyFunction.class),
                    noSelfEdges);
        case PICK_BY_PROPERTY:
            // Jackson's asInt returns 0 when the index value cannot be read as a number.
            return new PickByProperty(
                    getNode(mEdgeStrategy, "edgePropertyIndex").asInt(),
                    JsonUtil.fromJsonNode(getNode(mEdgeStrategy, "pickingStrategyFunction"), PickingStrategyFunction.class),
                    noSelfEdges);
        case MERGE:
            return getMergeStrategy(mEdgeStrategy, noSelfEdges);
        default:
            throw new IllegalArgumentException(ErrorMessages.getMessage("UNKNOWN_EDGE_STRATEGY",
                    getNode(mEdgeStrategy, "strategyType").asText()));
        }
    }

    private static EdgeStrategy getMergeStrategy(JsonNode mEdgeStrategy, boolean noSelfEdges) {
        JsonNode mStrategies = getNode(mEdgeStrategy, "mergingStrategies");
        // The array is sized from the JSON list, and the loop fills it in list order, so each
        // merge function keeps its position. An empty list gives an empty array.
        MergingFunction[] mergingFunctions = new MergingFunction[mStrategies.size()];

        int i = 0;
        for (JsonNode mStrategy : mStrategies) {
            // Each entry is resolved by its text name through valueOf.
            mergingFunctions[i++] = MergingFunction.valueOf(mStrategy.asText());
        }

        LabelMergingFunction labelMergingFunction =
                LabelMergingFunction.valueOf(getNode(mEdgeStrategy, "labelMergingStrategy").asText());

        boolean keepUserDefinedEdgeKeys = getNode(mEdgeStrategy, "keepUserDefinedEdgeKeys").asBoolean();

        return new MergingStrategy(mergingFunctions, labelMergingFunction, keepUserDefinedEdgeKeys, noSelfEdges);
    }


    @Override
    public EdgeStrategy deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {
        // The whole object is read into a tree first, because the fields must be read in a fixed
        // order whatever their order in the JSON.
        JsonNode jsonNode = jp.getCodec().readTree(jp);
        boolean noSelfEdges = getNode(jsonNode, "noSelfEdges").asBoolean();
        return getEdgeStrategy(jsonNode, noSelfEdges);
    }
}
