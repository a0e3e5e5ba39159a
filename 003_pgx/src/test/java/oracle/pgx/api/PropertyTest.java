/*
 * Reads the CSV graph that StandIn.writeGraph puts in a temporary directory, then takes one vertex
 * property through its whole life and checks each step through the graph's own lookups by name.
 * The session comes from an instance that pages by two, so the reads of four values cross page
 * boundaries. The keys and ekeys helpers turn result entries into lists of IDs in iteration order,
 * so the order of the top-k and bottom-k results is checked too.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vertex and edge properties: create, set/get, fill, rename, clone, top/bottom-k (paged), publish, destroy. */
class PropertyTest {

  @TempDir
  Path dir;

  @Test
  void propertiesAreCreatedChangedPagedAndDestroyed() throws Exception {
    // pages of two values: the reads below span several pages
    try (PgxSession session = StandIn.smallBatchInstance().createSession("properties")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());

      VertexProperty<Long, Double> score = g.createVertexProperty(PropertyType.DOUBLE, "score");
      // A new double property reads 0.0 before any value is set.
      assertEquals(0.0, score.get(1L));
      score.fill(1.0);
      Map<PgxVertex<Long>, Double> values = new HashMap<>();
      values.put(g.getVertex(2L), 5.0);
      values.put(g.getVertex(3L), 3.0);
      values.put(g.getVertex(4L), 4.0);
      score.setValues(values);
      // Values are now 1.0 for vertex 1, 5.0 for vertex 2, 3.0 for vertex 3 and 4.0 for vertex 4:
      // the top three, descending, are 2, 4, 3, and the bottom two, ascending, are 1, 3.
      assertEquals(Arrays.asList(2L, 4L, 3L), keys(score.getTopKValues(3)));
      assertEquals(Arrays.asList(1L, 3L), keys(score.getBottomKValues(2)));
      assertEquals(4, keys(score.getValues()).size());

      score.rename("rank");
      assertEquals("rank", score.getName());
      assertNull(g.getVertexProperty("score"));
      VertexProperty<Long, Double> copy = score.clone("rank2");
      score.set(g.getVertex(1L), 9.0);
      // The clone was taken before the set, so it keeps 1.0 while the renamed original reads 9.0.
      assertEquals(1.0, copy.get(1L));
      assertEquals(9.0, g.<Long, Double>getVertexProperty("rank").get(1L));

      EdgeProperty<Double> weight = g.getEdgeProperty("weight");
      // Edge IDs follow file order from zero, so edge 3 (weight 3.5) comes before edge 2 (weight
      // 2.5).
      assertEquals(Arrays.asList(3L, 2L), ekeys(weight.getTopKValues(2)));
      assertFalse(weight.isPublished());
      weight.publish();
      assertTrue(weight.isPublished());

      copy.destroy();
      assertNull(g.getVertexProperty("rank2"));
      // the client checks the type of a value, the stand-in checks it again against the property
      assertThrows(Exception.class, () -> g.getVertexProperty("age").set(g.getVertex(1L), "old"));
    }
  }

  private static <V> List<Long> keys(Iterable<Map.Entry<PgxVertex<Long>, V>> entries) {
    List<Long> keys = new ArrayList<>();
    entries.forEach(e -> keys.add(e.getKey().getId()));
    return keys;
  }

  private static <V> List<Long> ekeys(Iterable<Map.Entry<PgxEdge, V>> entries) {
    List<Long> keys = new ArrayList<>();
    entries.forEach(e -> keys.add(e.getKey().getId()));
    return keys;
  }
}
