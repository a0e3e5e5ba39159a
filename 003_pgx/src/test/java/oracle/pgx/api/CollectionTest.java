/*
 * Checks vertex and edge collections, scalar collections and partitions on the loaded four-vertex
 * graph. Sets keep the order of first insertion and drop duplicates, sequences keep duplicates,
 * and clones and mutable copies are independent of their source. A partition is built from a
 * vertex property holding component numbers; each index returns its own vertex collection.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vertex and edge collections, scalar collections and partitions. */
class CollectionTest {

  @TempDir
  Path dir;

  @Test
  void vertexAndEdgeCollections() throws Exception {
    try (PgxSession session = StandIn.smallBatchInstance().createSession("collections")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      VertexSet<Long> set = g.createVertexSet("picked");
      // Duplicate 1 is dropped and first-insertion order kept, giving 3, 1, 4.
      set.addAllById(3L, 1L, 4L, 1L);
      assertEquals(Arrays.asList(3L, 1L, 4L), ids(set));
      set.remove(g.getVertex(1L));
      assertFalse(set.contains(g.getVertex(1L)));
      assertTrue(set.contains(g.getVertex(4L)));

      // The clone is taken before clear and is registered under its name, so it keeps its 2
      // elements.
      PgxCollection<PgxVertex<Long>, Long> copy = set.clone("copy");
      set.clear();
      assertEquals(0, set.size());
      assertEquals(2, copy.size());
      assertTrue(g.getCollections().containsKey("copy"));

      VertexSequence<Long> seq = g.createVertexSequence();
      // A sequence keeps the duplicate, so its size is 2.
      seq.addAllById(2L, 2L);
      assertEquals(2, seq.size());
      // The graph's own vertex and edge collections list all 4 vertices and 4 edges.
      assertEquals(4, g.getVertices().size());
      assertEquals(4, g.getEdges().size());
    }
  }

  @Test
  void scalarCollectionsAndPartitions() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("scalar-collections")) {
      ScalarSet<String> words = session.createSet(PropertyType.STRING, "words");
      // The repeated "b" counts once, leaving 2 elements.
      words.addAllElements(Arrays.asList("b", "a", "b"));
      assertEquals(2, words.size());
      assertTrue(words.contains("a"));

      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      // Vertices 1 and 2 keep the default 0 and vertices 3 and 4 are set to 1, giving two
      // components.
      VertexProperty<Long, Long> part = g.createVertexProperty(PropertyType.LONG, "part");
      part.set(g.getVertex(3L), 1L);
      part.set(g.getVertex(4L), 1L);
      // The 2 is the number of components; vertex 4 is in component 1.
      Partition<Long> partition = g.createComponents(part, 2);
      assertEquals(2, partition.size());
      assertEquals(1, partition.getPartitionIndexOfVertex(g.getVertex(4L)));
      VertexCollection<Long> second = partition.getPartitionByIndex(1);
      // Component 1 holds vertices 3 and 4 in ID order.
      assertEquals(Arrays.asList(3L, 4L), ids(second));
      assertTrue(second.contains(g.getVertex(3L)));
      // toMutable gives a named, changeable copy with the same 2 vertices.
      assertEquals(2, second.toMutable("second").size());
      partition.destroy();
    }
  }

  /**
   * Turns any vertex iterable into its IDs in iteration order.
   */
  private static List<Long> ids(Iterable<PgxVertex<Long>> vertices) {
    List<Long> ids = new ArrayList<>();
    vertices.forEach(v -> ids.add(v.getId()));
    return ids;
  }
}
