/*
 * Exercises graph transformations on two inputs. One is the four-vertex weighted graph from
 * StandIn.writeGraph; the other is a small multigraph with parallel, reverse and self edges plus
 * an isolated vertex. The operations here return new graphs unless MUTATE_IN_PLACE is given, so
 * the source is checked afterwards to confirm it is unchanged. Results are verified through
 * counts, degrees, vertex properties and column(), which collects the first column of a PGQL
 * query.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.pgx.api.filter.EdgeFilter;
import oracle.pgx.api.filter.VertexFilter;
import oracle.pgx.common.mutations.MergingFunction;
import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Graph mutations; the test graph is 1->2, 1->3, 2->3, 3->4 with ages 30, 25, 41, 19. */
class MutationTest {

  @TempDir
  Path dir;

  @Test
  void cloneFilterBipartiteAndSparsify() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("mutations")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      PgxGraph copy = g.clone("copy");
      assertEquals("copy", copy.getName());
      assertEquals(4, copy.getNumEdges());
      assertEquals(41, copy.getVertexProperty("age").get(3L));

      // Only Dee, aged 19, is dropped, and her single edge 3->4 goes with her, leaving 3 edges.
      PgxGraph adults = g.filter(new VertexFilter("vertex.age > 20"));
      assertEquals(3, adults.getNumVertices());
      assertEquals(3, adults.getNumEdges());

      // Only Cid (41) passes src.age > 35, and his edge 3->4 weighs 3.5, so just vertices 3 and 4
      // remain.
      PgxGraph heavy = g.filter(new EdgeFilter("edge.weight > 1.0 && src.age > 35"));
      assertEquals(2, heavy.getNumVertices());
      VertexProperty<Long, Boolean> heavyLeft = heavy.createVertexProperty(PropertyType.BOOLEAN);
      // With a single edge the graph is bipartite; heavyLeft marks the source 3 as left and 4 as
      // right.
      assertTrue(heavy.isBipartiteGraph(heavyLeft));
      assertTrue(heavyLeft.get(3L));
      assertFalse(heavyLeft.get(4L));

      // vertex 1 alone has no incoming edge: left side {1}, edges 1->2 and 1->3 stay
      BipartiteGraph bipartite = g.bipartiteSubGraphFromInDegree();
      assertEquals(2, bipartite.getNumEdges());
      assertTrue(bipartite.<Long>getIsLeftProperty().get(1L));
      assertFalse(bipartite.<Long>getIsLeftProperty().get(3L));

      // each vertex keeps its edge of best Jaccard score: 1-2 (1/3) for 1 and 2, 1-3 for 3, 3-4 for 4
      assertEquals(3, g.sparsify(0).getNumEdges());
    }
  }

  @Test
  void undirectTransposeSimplifyWithStrategiesAndSort() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("strategies")) {
      GraphBuilder<Integer> b = session.createGraphBuilder();
      b.addVertex(3);
      b.addEdge(1, 2).setProperty("w", 1.0);
      b.addEdge(1, 2).setProperty("w", 3.0);
      b.addEdge(2, 1).setProperty("w", 5.0);
      // The edges are two parallel 1->2, the reverse 2->1 and a self edge on 2, while vertex 3 has
      // no edge.
      b.addEdge(2, 2).setProperty("w", 7.0);
      PgxGraph multi = b.build("multi");

      // The assertions show the self edge and one parallel copy removed, keeping 1->2 and 2->1,
      // and the edgeless vertex 3 not kept.
      PgxGraph simple = multi.simplify();
      assertEquals(2, simple.getNumVertices());
      assertEquals(2, simple.getNumEdges());

      // When undirected, the three 1-2 edges collapse into one and the self edge is dropped; MAX
      // keeps w = 5.0, taken from 2->1.
      PgxGraph merged = multi.undirect(multi.createMergingStrategyBuilder()
          .setMultiEdges(PgxGraph.MultiEdges.REMOVE_MULTI_EDGES).setSelfEdges(PgxGraph.SelfEdges.REMOVE_SELF_EDGES)
          .setPropertyMergingStrategy("w", MergingFunction.MAX).build());
      assertFalse(merged.isDirected());
      assertEquals(1, merged.getNumEdges());
      // The single undirected edge is matched in both directions, giving two rows of 5.0.
      assertEquals(Arrays.asList(5.0, 5.0), column(merged, "SELECT e.w FROM MATCH (a)-[e]->(b)"));

      // By default transpose returns a copy. The copy's vertex 1 has one out edge (the reversed
      // 2->1) and two in, while multi keeps its two out edges.
      PgxGraph transposed = multi.transpose();
      assertEquals(1, transposed.getVertex(1).getOutDegree());
      assertEquals(2, transposed.getVertex(1).getInDegree());
      assertEquals(2, multi.getVertex(1).getOutDegree());
      // In place, the same object comes back, and multi's vertex 1 now has in-degree 2.
      assertSame(multi, multi.transpose(PgxGraph.Mode.MUTATE_IN_PLACE));
      assertEquals(2, multi.getVertex(1).getInDegree());

      // ascending in-degree on the test graph: 1 (0), 2 (1), 4 (1), 3 (2)
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      PgxGraph sorted = g.sortByDegree(PgxGraph.SortOrder.ASCENDING, PgxGraph.Degree.IN, PgxGraph.Mode.CREATE_COPY,
          "sorted");
      assertNotEquals(g.getName(), sorted.getName());
      // The query has no ORDER BY, so this check relies on rows following the vertex order of the
      // sorted copy.
      assertEquals(Arrays.asList(1L, 2L, 4L, 3L), column(sorted, "SELECT id(v) FROM MATCH (v)"));
    }
  }

  /**
   * Collects column 1 of every row, so the query should project the value of interest first.
   */
  private static List<Object> column(PgxGraph g, String query) throws Exception {
    PgqlResultSet rs = g.queryPgql(query);
    List<Object> out = new ArrayList<>();
    while (rs.next()) {
      out.add(rs.getObject(1));
    }
    rs.close();
    return out;
  }
}
