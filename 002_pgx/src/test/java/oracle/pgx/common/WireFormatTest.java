/*
 * Writes graph filters to JSON and reads them back with GraphFilterDeserializer, the reader used
 * on the server side. It checks that nested filters keep their kind, type, expression and
 * result-set id through that round trip.
 */
package oracle.pgx.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import oracle.pgx.api.filter.BinaryGraphFilterOperation;
import oracle.pgx.api.filter.EdgeFilter;
import oracle.pgx.api.filter.FilterType;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.filter.PathFindingFilter;
import oracle.pgx.api.filter.ResultSetVertexFilter;
import oracle.pgx.api.filter.VertexFilter;
import oracle.pgx.common.pojo.GraphFilterDeserializer;
import oracle.pgx.common.util.JsonUtil;

import org.junit.jupiter.api.Test;

/**
 * What the client writes is what the readers of the same library (server side) read back.
 */
class WireFormatTest {

  /**
   * Goes through a JSON tree and the deserializer's own parse method rather than a generic
   * fromJson, so the test exercises that reader directly.
   */
  private static GraphFilter roundTrip(GraphFilter filter) throws Exception {
    return GraphFilterDeserializer.parseGraphFilter(JsonUtil.readTree(JsonUtil.toJson(filter)));
  }

  @Test
  void graphFiltersRoundTrip() throws Exception {
    // A UNION of an expression vertex filter and a result-set vertex filter. This puts both filter
    // kinds in one tree.
    GraphFilter union = BinaryGraphFilterOperation.fromTypeAndFilters(FilterType.UNION,
        new VertexFilter("vertex.age > 3"), new ResultSetVertexFilter("rs1", "v"));
    // The union is nested inside a path-finding filter with vertices 1 and 2. After reading back,
    // the source vertex should be 1.
    PathFindingFilter read = (PathFindingFilter) roundTrip(new PathFindingFilter(union, 1, 2));

    assertEquals(1, read.getSourceVertex());
    BinaryGraphFilterOperation op = (BinaryGraphFilterOperation) read.getGraphFilter();
    assertEquals(FilterType.UNION, op.getType());
    assertEquals("vertex.age > 3", ((VertexFilter) op.getLeftFilter()).getFilterExpression());
    assertEquals("rs1", ((ResultSetVertexFilter) op.getRightFilter()).getResultSetId());
    // A plain edge filter should read back as expression-based, not as a result-set filter.
    EdgeFilter edge = (EdgeFilter) roundTrip(new EdgeFilter("edge.w < 1"));
    assertTrue(edge.hasExpression());
    assertFalse(edge.isResultSetFilter());
  }
}
