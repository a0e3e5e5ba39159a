/*
 * Two tests run against the shared test server. One loads the CSV graph from StandIn.writeGraph
 * and checks lookups, adjacency, degrees, and property reads and writes. The other builds a graph
 * whose string IDs contain a space, then reads labels, property values, a component partition and
 * a path computed by a built-in hop-distance run. The ids helper keeps iteration order, so
 * neighbour lists are compared in order.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vertex and edge lookups, neighbours, edges, degrees and property values of a loaded graph. */
class TopologyTest {

  @TempDir
  Path dir;

  @Test
  void readsTheStructureOfTheGraph() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("topology")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      // Vertices are 1 to 4 and the four edges get IDs 0 to 3 in file order, so vertex 5 and edge
      // 4 do not exist.
      assertTrue(g.hasVertex(4L));
      assertFalse(g.hasVertex(5L));
      assertTrue(g.hasEdge(3L));
      assertFalse(g.hasEdge(4L));

      PgxVertex<Long> v1 = g.getVertex(1L);
      // Vertex 1 has edges to 2 and 3 and none coming in; vertex 3 is reached from 1 and 2.
      assertEquals(Arrays.asList(2L, 3L), ids(v1.getOutNeighbors()));
      assertEquals(Arrays.asList(1L, 2L), ids(g.getVertex(3L).getInNeighbors()));
      assertEquals(2, v1.getOutDegree());
      assertEquals(0, v1.getInDegree());
      assertEquals(2, g.getVertex(3L).getInEdges().size());

      // Edge 2 is the third row, from 2 to 3 with weight 2.5.
      PgxEdge e = g.getEdge(2L);
      assertEquals(2L, (long) e.getSource().<Long>getId());
      assertEquals(3L, (long) e.getDestination().<Long>getId());
      assertEquals(2.5, (double) e.getProperty("weight"));
      assertEquals("Cid", g.getVertex(3L).getProperty("name"));

      // Vertex 4 was loaded with age 19; reading it again shows the written 20.
      g.getVertex(4L).setProperty("age", 20);
      assertEquals(20, (int) g.getVertex(4L).getProperty("age"));
    }
  }

  @Test
  void readsTheLabelsValuePathAndComponentOfAVertexWhoseIdNeedsEncoding() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("labels")) {
      GraphBuilder<String> builder = session.createGraphBuilder(IdType.STRING);
      builder.addVertex("x y").addLabel("Person").setProperty("age", 3);
      builder.addEdge("p q", "x y");
      PgxGraph g = builder.build();
      assertEquals(Collections.singleton("Person"), g.getVertex("x y").getLabels());
      assertEquals(3, (int) g.<String, Integer>getVertexProperty("age").get("x y"));

      VertexProperty<String, Long> part = g.createVertexProperty(PropertyType.LONG, "part");
      part.set(g.getVertex("x y"), 1L);
      // Vertex x y carries part value 1 and is reported in component 1 of the two.
      assertEquals(1, g.createComponents(part, 2).getPartitionIndexOfVertex(g.getVertex("x y")));

      VertexProperty<String, PgxVertex<String>> parent = g.createVertexProperty(PropertyType.VERTEX, "parent");
      VertexProperty<String, PgxEdge> parentEdge = g.createVertexProperty(PropertyType.EDGE, "parentEdge");
      g.createVertexProperty(PropertyType.INTEGER, "dist");
      // get() waits for the run to finish, so dist, parent and parentEdge are filled before the
      // paths are built from them.
      session.createAnalyst().getBuiltinAlgorithms().pgxBuiltinP4SingleSourceAllDestinationsHopDistance(
          session.getId(), g.getName(), "p q", "dist", "parent", "parentEdge").get();
      AllPaths<String> all = g.createAllPaths(g.getVertex("p q"), null, g.createVertexProperty(PropertyType.DOUBLE),
          parent, parentEdge);
      assertEquals(1, all.getPath(g.getVertex("x y")).getPathLengthWithHop());
    }
  }

  private static List<Long> ids(Iterable<PgxVertex<Long>> vertices) {
    List<Long> ids = new ArrayList<>();
    vertices.forEach(v -> ids.add(v.getId()));
    return ids;
  }
}
