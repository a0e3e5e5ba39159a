/*
 * Covers typed containers held on the server: a session map with string keys, a graph map keyed by
 * vertex, and graph scalars, including vector-valued ones. Values are written with put or set and
 * read back to check overwrite, removal, missing keys, initial values and element types. Both
 * tests load the graph written by StandIn.writeGraph and close their session with
 * try-with-resources.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Graph and session maps, and scalars. */
class MapScalarTest {

  @TempDir
  Path dir;

  @Test
  void mapsHoldTypedEntries() throws Exception {
    try (PgxSession session = StandIn.smallBatchInstance().createSession("maps")) {
      PgxMap<String, Integer> counts = session.createMap(PropertyType.STRING, PropertyType.INTEGER, "counts");
      counts.put("a", 1);
      counts.put("b", 2);
      counts.put("c d", 3);
      // Putting an existing key replaces its value, so the size stays 3 and a maps to 10.
      counts.put("a", 10);
      assertEquals(3, counts.size());
      assertEquals(10, counts.get("a"));
      assertTrue(counts.containsKey("c d"));
      // remove reports true for a present key; afterwards only a and b remain.
      assertTrue(counts.remove("c d"));
      assertFalse(counts.containsKey("c d"));
      Map<String, Integer> all = new HashMap<>();
      // The entries are copied into a HashMap so that the comparison ignores iteration order.
      counts.entries().forEach(e -> all.put(e.getKey(), e.getValue()));
      assertEquals(Map.of("a", 10, "b", 2), all);

      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      PgxMap<PgxVertex<Long>, Double> byVertex = g.createMap(PropertyType.VERTEX, PropertyType.DOUBLE);
      byVertex.put(g.getVertex(2L), 0.5);
      assertEquals(0.5, byVertex.get(g.getVertex(2L)));
      // Vertex 3 was never put, so get returns null rather than 0.0.
      assertNull(byVertex.get(g.getVertex(3L)));
    }
  }

  @Test
  void scalarsKeepTheirValue() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("scalars")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      Scalar<Double> total = g.createScalar(PropertyType.DOUBLE, "total");
      // A new DOUBLE scalar reads 0.0 before any set.
      assertEquals(0.0, total.get());
      total.set(12.5);
      assertEquals(12.5, total.get());
      Scalar<PgxVertex<Long>> best = g.createScalar(PropertyType.VERTEX);
      best.set(g.getVertex(3L));
      // A VERTEX scalar hands back the vertex itself, whose id is the LONG 3.
      assertEquals(3L, best.get().getId());
      // vector values read back take the element class of their type
      Scalar<PgxVect<Float>> vector = g.createVectorScalar(PropertyType.FLOAT, 2);
      vector.set(new PgxVect<>(List.of(1.5f, 2.5f), PropertyType.FLOAT));
      assertEquals(new PgxVect<>(List.of(1.5f, 2.5f), PropertyType.FLOAT), vector.get());
      VertexProperty<Long, PgxVect<Float>> p = g.createVertexVectorProperty(PropertyType.FLOAT, 2);
      p.set(g.getVertex(1L), new PgxVect<>(List.of(0.5f, 1.5f), PropertyType.FLOAT));
      assertEquals(Float.class, p.get(1L).getValues().get(0).getClass());
      total.destroy();
    }
  }
}
