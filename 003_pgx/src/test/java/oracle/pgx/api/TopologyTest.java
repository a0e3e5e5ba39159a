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
      assertTrue(g.hasVertex(4L));
      assertFalse(g.hasVertex(5L));
      assertTrue(g.hasEdge(3L));
      assertFalse(g.hasEdge(4L));

      PgxVertex<Long> v1 = g.getVertex(1L);
      assertEquals(Arrays.asList(2L, 3L), ids(v1.getOutNeighbors()));
      assertEquals(Arrays.asList(1L, 2L), ids(g.getVertex(3L).getInNeighbors()));
      assertEquals(2, v1.getOutDegree());
      assertEquals(0, v1.getInDegree());
      assertEquals(2, g.getVertex(3L).getInEdges().size());

      PgxEdge e = g.getEdge(2L);
      assertEquals(2L, (long) e.getSource().<Long>getId());
      assertEquals(3L, (long) e.getDestination().<Long>getId());
      assertEquals(2.5, (double) e.getProperty("weight"));
      assertEquals("Cid", g.getVertex(3L).getProperty("name"));

      g.getVertex(4L).setProperty("age", 20);
      assertEquals(20, (int) g.getVertex(4L).getProperty("age"));
    }
  }

  @Test
  void readsTheLabelsOfAVertexWhoseIdNeedsEncoding() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("labels")) {
      GraphBuilder<String> builder = session.createGraphBuilder(IdType.STRING);
      builder.addVertex("x y").addLabel("Person");
      PgxGraph g = builder.build();
      assertEquals(Collections.singleton("Person"), g.getVertex("x y").getLabels());
    }
  }

  private static List<Long> ids(Iterable<PgxVertex<Long>> vertices) {
    List<Long> ids = new ArrayList<>();
    vertices.forEach(v -> ids.add(v.getId()));
    return ids;
  }
}
