/*
 * Rebuilds a GraphFilter tree from JSON. deserialize reads the value as a tree and hands it to
 * parseGraphFilter, which switches on the type field. EDGE and VERTEX become expression filters or
 * result set filters, UNION and INTERSECTION recurse into two child filters, and PATH_FINDING
 * recurses into one. parseGraphFilter is public and static, so callers can parse a node without a
 * parser.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.filter.BinaryGraphFilterOperation;
import oracle.pgx.api.filter.FilterType;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.filter.GraphFilterWithExpression;
import oracle.pgx.api.filter.PathFindingFilter;
import oracle.pgx.api.filter.ResultSetEdgeFilter;
import oracle.pgx.api.filter.ResultSetVertexFilter;
import oracle.pgx.common.IllegalEnumConstantException;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.JsonUtil;

/**
 * Deserializes the {@code GraphFilter} from JSON
 */
public class GraphFilterDeserializer extends JsonDeserializer<GraphFilter> {

    @Override
    public GraphFilter deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException,
            JsonProcessingException {

        JsonNode node = jp.readValueAsTree();
        return parseGraphFilter(node);
    }

    public static GraphFilter parseGraphFilter(JsonNode node) throws IOException, JsonParseException,
            JsonMappingException {

        FilterType type = JsonUtil.fromJsonNode(node.get("type"), FilterType.class);

        switch (type) {
        case EDGE:
        case VERTEX:
            // filterExpression is read on both branches but is used only for expression filters.
            String filterExpression = node.get("filterExpression").textValue();
            // Example: {"type":"EDGE","filterExpression":...,"resultSetId":""} gives an expression
            // filter, because an empty id counts as absent.
            if (isResultSetFilter(node)) {
                String resultSetId = node.get("resultSetId").textValue();
                String columnName = node.get("columnName").textValue();
                return fromResultSet(type, resultSetId, columnName);
            } else {
                return GraphFilterWithExpression.fromTypeAndExpression(type, filterExpression);
            }
        case UNION:
        case INTERSECTION:
            // Each nested filter adds one level of recursion.
            GraphFilter leftFilter = parseGraphFilter(node.get("leftFilter"));
            GraphFilter rightFilter = parseGraphFilter(node.get("rightFilter"));
            return BinaryGraphFilterOperation.fromTypeAndFilters(type, leftFilter, rightFilter);
        case PATH_FINDING:
            GraphFilter filter = parseGraphFilter(node.get("graphFilter"));
            Object sourceVertex = JsonUtil.fromJsonNode(node.get("sourceVertex"), Object.class);
            Object destinationVertex = JsonUtil.fromJsonNode(node.get("destinationVertex"), Object.class);
            return new PathFindingFilter(filter, sourceVertex, destinationVertex);
        default:
            throw new IllegalEnumConstantException(type);
        }
    }

    /**
     * Called only for EDGE and VERTEX, so parseGraphFilter never reaches the default branch.
     */
    private static GraphFilter fromResultSet(FilterType type, String resultSetId, String columnName) {
        switch (type) {
        case EDGE:
            return new ResultSetEdgeFilter(resultSetId, columnName);
        case VERTEX:
            return new ResultSetVertexFilter(resultSetId, columnName);
        default:
            throw new IllegalArgumentException(ErrorMessages.getMessage("NO_EXPRESSION_FILTER", type.toString().toLowerCase()));
        }
    }

    private static boolean isResultSetFilter(JsonNode node) {
        JsonNode resultSetIdNode = node.get("resultSetId");
        if (resultSetIdNode == null) {
            return false;
        }
        // textValue is null for non-text nodes, so a numeric resultSetId is also treated as
        // absent.
        String resultSetId = resultSetIdNode.textValue();
        return resultSetId != null && !resultSetId.isEmpty();
    }
}
