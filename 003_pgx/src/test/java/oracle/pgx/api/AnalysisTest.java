/*
 * Runs built-in algorithms on the four-vertex test graph and checks results derived by hand, then
 * builds path objects from the parent properties that the shortest-path algorithms fill. Each test
 * opens its own session, loads the graph written by StandIn.writeGraph, and passes the session ID
 * and graph name to the BuiltinAlgorithms calls. Results land in vertex properties created
 * beforehand by name, so each property must exist before the algorithm that writes it runs. The
 * two helpers read results back in vertex-ID order 1 to 4.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.BuiltinAlgorithms;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Built-in algorithms and path objects on the test graph 1->2, 1->3, 2->3, 3->4 (weights 0.5, 1.5, 2.5,
 * 3.5); expected values worked out by hand.
 */
class AnalysisTest {

  /**
   * Fresh per test, so each test writes and loads its own copy of the graph.
   */
  @TempDir
  Path dir;

  @Test
  void rankingDegreeComponentsTrianglesAndBipartite() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("algorithms")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      BuiltinAlgorithms algorithms = session.createAnalyst().getBuiltinAlgorithms();
      String sid = session.getId();

      // one step from 1/4 each: (1-0.85)/4 + 0.85 * (rank shares of the in-neighbours)
      VertexProperty<Long, Double> rank = g.createVertexProperty(PropertyType.DOUBLE, "rank");
      // One iteration with damping 0.85: vertex 1 has no in-edges, giving 0.15/4 = 0.0375; vertex
      // 3 gets 0.125 from vertex 1 (out-degree 2) plus 0.25 from vertex 2 (out-degree 1), giving
      // 0.0375 + 0.85 * 0.375 = 0.35625.
      algorithms.pgxBuiltinK1aPagerank(sid, g.getName(), 0, 0.85, 1, false, "rank").get();
      assertEquals(0.0375, rank.get(1L), 1e-9);
      assertEquals(0.14375, rank.get(2L), 1e-9);
      assertEquals(0.35625, rank.get(3L), 1e-9);
      assertEquals(0.25, rank.get(4L), 1e-9);

      VertexProperty<Long, Integer> degree = g.createVertexProperty(PropertyType.INTEGER, "degree");
      algorithms.pgxBuiltinK7cDegreeCentrality(sid, g.getName(), "degree").get();
      // In-degree plus out-degree: vertex 1 has 2 out, vertex 2 has 1 in and 1 out, vertex 3 has 2
      // in and 1 out, and vertex 4 has 1 in.
      assertEquals(Arrays.asList(2, 2, 3, 1), values(degree));

      VertexProperty<Long, Long> comp = g.createVertexProperty(PropertyType.LONG, "comp");
      // Ignoring direction all four vertices connect, so there is one component and each vertex
      // gets ID 0.
      assertEquals(1L, algorithms.pgxBuiltinG3WeaklyConnectedComponents(sid, g.getName(), "comp").get());
      assertEquals(Arrays.asList(0L, 0L, 0L, 0L), values(comp));

      // Vertices 1, 2 and 3 form the only triangle; that odd cycle is also why the graph is not
      // bipartite.
      assertEquals(1L, algorithms.pgxBuiltinS1TriangleCounting(sid, g.getName()).get());
      VertexProperty<Long, Boolean> isLeft = g.createVertexProperty(PropertyType.BOOLEAN, "isLeft");
      assertFalse(g.isBipartiteGraph(isLeft));

      // Diameter is not implemented; the cause's message names the algorithm so callers can tell
      // which one failed.
      ExecutionException e = assertThrows(ExecutionException.class,
          () -> algorithms.pgxBuiltinS11Diameter(sid, g.getName(), true, "rank").get());
      assertInstanceOf(UnsupportedOperationException.class, e.getCause());
      assertTrue(e.getCause().getMessage().contains("pgx_builtin_s11_diameter"));
    }
  }

  @Test
  void dijkstraAndHopDistancePaths() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("paths")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      BuiltinAlgorithms algorithms = session.createAnalyst().getBuiltinAlgorithms();
      EdgeProperty<Double> weight = g.getEdgeProperty("weight");
      // Dijkstra writes each vertex's predecessor and the edge used into these two properties;
      // createPath walks them back from the destination.
      VertexProperty<Long, PgxVertex<Long>> parent = g.createVertexProperty(PropertyType.VERTEX, "parent");
      VertexProperty<Long, PgxEdge> parentEdge = g.createVertexProperty(PropertyType.EDGE, "parentEdge");

      // 1->3->4 costs 1.5 + 3.5 = 5.0, cheaper than 1->2->3->4 (6.5)
      assertTrue(algorithms.pgxBuiltinP1aSingleSourceSingleDestinationDijkstra(session.getId(), g.getName(),
          "weight", 1L, 4L, "parent", "parentEdge").get());
      // Weights give the cost of the rebuilt path, 1.5 + 3.5 = 5.0.
      PgxPath<Long> path = g.createPath(g.getVertex(1L), g.getVertex(4L), weight, parent, parentEdge);
      assertTrue(path.exists());
      assertEquals(5.0, path.getPathLengthWithCost(), 1e-9);
      assertEquals(Arrays.asList(1L, 3L, 4L), ids(path));

      VertexProperty<Long, Integer> dist = g.createVertexProperty(PropertyType.INTEGER, "dist");
      // Hop distance from vertex 2 fills dist and overwrites the same parent properties used by
      // Dijkstra above.
      algorithms.pgxBuiltinP4SingleSourceAllDestinationsHopDistance(session.getId(), g.getName(), 2L, "dist",
          "parent", "parentEdge").get();
      // Vertex 1 has no path from 2, so it keeps Integer.MAX_VALUE; vertices 3 and 4 are one and
      // two hops away.
      assertEquals(Arrays.asList(Integer.MAX_VALUE, 0, 1, 2), values(dist));
      // All paths share source vertex 2 and the parent data from the hop-distance run; a path to
      // vertex 4 has 2 hops.
      AllPaths<Long> all = g.createAllPaths(g.getVertex(2L), null, g.createVertexProperty(PropertyType.DOUBLE),
          parent, parentEdge);
      assertEquals(Arrays.asList(2L, 3L, 4L), ids(all.getPath(g.getVertex(4L))));
      assertEquals(2, all.getPath(g.getVertex(4L)).getPathLengthWithHop());
      // Vertex 1 was unreachable, so its path reports that it does not exist.
      assertFalse(all.getPath(g.getVertex(1L)).exists());
    }
  }

  @Test
  void matrixFactorizationEstimatesTheRatings() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("factorization")) {
      // users 1..3 (left) rate items 11 and 12 (right)
      GraphBuilder<Integer> b = session.createGraphBuilder(IdType.INTEGER);
      // Each row is user, item, rating; user 1 rates item 11 with 5 and item 12 with 1.
      int[][] ratings = {{1, 11, 5}, {1, 12, 1}, {2, 11, 4}, {3, 12, 5}};
      for (int[] r : ratings) {
        b.addEdge(r[0], r[1]).setProperty("rating", (double) r[2]);
      }
      // Users have no incoming edges, which places them on the left side from the in-degree.
      BipartiteGraph g = b.build().bipartiteSubGraphFromInDegree();
      // The last argument 3 sets the feature-vector length, checked just below.
      MatrixFactorizationModel<Integer> model = session.createAnalyst().matrixFactorizationGradientDescent(g,
          g.getEdgeProperty("rating"), 0.05, 0.99, 0.01, 500, 3);
      // The error is in the assertion message so a failing run shows the value reached.
      assertTrue(model.getRootMeanSquareError() < 0.1, "rmse " + model.getRootMeanSquareError());
      assertEquals(3, model.getFeatures().get(1).getValues().size());
      VertexProperty<Integer, Double> estimated = model.getEstimatedRatings(g.getVertex(1));
      // Estimates must be within 0.3 of the ratings user 1 gave: 5 for item 11 and 1 for item 12.
      assertEquals(5, estimated.get(11), 0.3);
      assertEquals(1, estimated.get(12), 0.3);
    }
  }

  /**
   * Reads vertices 1 to 4 in order, so list positions match vertex IDs; getting a value can throw,
   * hence the throws clause.
   */
  private static <V> List<V> values(VertexProperty<Long, V> p) throws Exception {
    List<V> out = new ArrayList<>();
    for (long v = 1; v <= 4; v++) {
      out.add(p.get(v));
    }
    return out;
  }

  /**
   * Lists a path's vertex IDs from source to destination.
   */
  private static List<Long> ids(PgxPath<Long> path) {
    List<Long> out = new ArrayList<>();
    for (PgxVertex<Long> v : path.getVertices()) {
      out.add(v.getId());
    }
    return out;
  }
}
