package oracle.pgx.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.pgx.api.filter.BinaryGraphFilterOperation;
import oracle.pgx.api.filter.EdgeFilter;
import oracle.pgx.api.filter.FilterType;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.filter.PathFindingFilter;
import oracle.pgx.api.filter.ResultSetVertexFilter;
import oracle.pgx.api.filter.VertexFilter;
import oracle.pgx.common.mutations.EdgeStrategy;
import oracle.pgx.common.mutations.LabelMergingFunction;
import oracle.pgx.common.mutations.MergingFunction;
import oracle.pgx.common.mutations.MergingStrategy;
import oracle.pgx.common.mutations.MutationStrategy;
import oracle.pgx.common.mutations.PickingStrategy;
import oracle.pgx.common.pojo.BindValueImpl;
import oracle.pgx.common.pojo.GraphFilterDeserializer;
import oracle.pgx.common.pojo.MutateGraphRequest;
import oracle.pgx.common.types.internal.ValueType;
import oracle.pgx.common.util.JsonUtil;

import org.junit.jupiter.api.Test;

/**
 * What the client writes is what the readers of the same library (server side) read back.
 */
class WireFormatTest {

  private static GraphFilter roundTrip(GraphFilter filter) throws Exception {
    return GraphFilterDeserializer.parseGraphFilter(JsonUtil.readTree(JsonUtil.toJson(filter)));
  }

  @Test
  void graphFiltersRoundTrip() throws Exception {
    GraphFilter union = BinaryGraphFilterOperation.fromTypeAndFilters(FilterType.UNION,
        new VertexFilter("vertex.age > 3"), new ResultSetVertexFilter("rs1", "v"));
    PathFindingFilter read = (PathFindingFilter) roundTrip(new PathFindingFilter(union, 1, 2));

    assertEquals(1, read.getSourceVertex());
    BinaryGraphFilterOperation op = (BinaryGraphFilterOperation) read.getGraphFilter();
    assertEquals(FilterType.UNION, op.getType());
    assertEquals("vertex.age > 3", ((VertexFilter) op.getLeftFilter()).getFilterExpression());
    assertEquals("rs1", ((ResultSetVertexFilter) op.getRightFilter()).getResultSetId());
    EdgeFilter edge = (EdgeFilter) roundTrip(new EdgeFilter("edge.w < 1"));
    assertTrue(edge.hasExpression());
    assertFalse(edge.isResultSetFilter());
  }

  @Test
  void edgeStrategiesRoundTrip() throws Exception {
    MutateGraphRequest request = new MutateGraphRequest();
    request.initMutationStrategy(new MutationStrategy(List.of("a"), List.of("w"), false, "g2", true,
        new MergingStrategy(new MergingFunction[] {MergingFunction.MAX}, LabelMergingFunction.MAX, true, true)));
    MergingStrategy merge = (MergingStrategy) JsonUtil.fromJson(JsonUtil.toJson(request), MutateGraphRequest.class)
        .createMutationStrategy().getEdgeStrategy();
    assertArrayEquals(new MergingFunction[] {MergingFunction.MAX}, merge.getMergingStrategies());
    assertTrue(merge.isKeepUserDefinedEdgeKeys());
    assertTrue(merge.isNoSelfEdges());

    assertInstanceOf(PickingStrategy.PickAnyStrategy.class, EdgeStrategy.getDefaultMultiEdgeHandler(true, false));
    assertInstanceOf(EdgeStrategy.KeepMultiEdgesStrategy.class, EdgeStrategy.getDefaultMultiEdgeHandler(false, true));
  }

  @Test
  void bindValuesRoundTrip() throws Exception {
    BindValueImpl read = JsonUtil.fromJson(JsonUtil.toJson(new BindValueImpl(ValueType.LONG, 5L)), BindValueImpl.class);
    assertEquals(ValueType.LONG, read.getType());
    assertEquals(5L, read.getValue());
  }
}
