/*
 * Checks graph builders and change sets: elements and their properties and labels are added on the
 * client, sent to the server when building, and turned into a named graph. The first test uses an
 * instance with small upload batches so the changes travel in several requests; the result must
 * match a single upload. The second test applies adds, updates and a removal to a copy of an
 * existing graph, leaving the original as it was, and shows that the error policy for existing
 * vertices makes the build fail.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import oracle.pgx.common.types.IdType;
import oracle.pgx.config.OnAddExistingElement;

import org.junit.jupiter.api.Test;

/** Graph builders and change sets (uploaded in batches, then built). */
class BuilderTest {

  @Test
  void builderUploadsChangesInBatchesAndBuilds() throws Exception {
    // upload batches of two changes: vertices and edges travel in several requests
    try (PgxSession session = StandIn.smallBatchInstance().createSession("builder")) {
      GraphBuilder<String> b = session.createGraphBuilder(IdType.STRING);
      // Setters return the element being built, so property and label calls chain on one vertex or
      // edge.
      b.addVertex("a").setProperty("score", 1.5).addLabel("Person");
      b.addVertex("b").setProperty("score", 2.5);
      b.addVertex("c");
      b.addEdge("a", "b").setProperty("w", 7).setLabel("knows");
      b.addEdge("b", "c").setProperty("w", 8);
      b.addEdge("c", "a");
      // Building with a name makes the graph retrievable under "built".
      PgxGraph g = b.build("built");

      assertEquals("built", g.getName());
      assertEquals(3, g.getNumVertices());
      assertEquals(3, g.getNumEdges());
      assertEquals(2.5, g.getVertexProperty("score").get("b"));
      // c never got a score; a double property without a value reads as 0.0.
      assertEquals(0.0, g.getVertexProperty("score").get("c"));
      assertEquals(Collections.singleton("Person"), g.getVertex("a").getLabels());
      VertexLabels<String> labels = g.getVertexLabels();
      assertEquals(Collections.singleton("Person"), labels.get("a"));
      Map<String, Set<String>> allLabels = new HashMap<>();
      // Collects every vertex's labels by ID, so vertices without labels appear with an empty set.
      labels.getValues().forEach(e -> allLabels.put(e.getKey().getId(), e.getValue()));
      assertEquals(Map.of("a", Set.of("Person"), "b", Set.of(), "c", Set.of()), allLabels);
      // a has only the edge to b, so the first out-edge is that one.
      PgxEdge ab = g.getVertex("a").getOutEdges().iterator().next();
      assertEquals("knows", ab.getLabel());
      // The property was set from the int 7 and is read back as an integer.
      assertEquals(7, (int) ab.getProperty("w"));
    }
  }

  @Test
  void changeSetAppliesAddsModificationsAndRemovalsToACopy() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("changes")) {
      // Edges are added before vertex 1's property; adding vertex 1 again only sets its name.
      GraphBuilder<Long> b = session.createGraphBuilder(IdType.LONG);
      b.addEdge(1L, 2L).setProperty("w", 1.0);
      b.addEdge(2L, 3L).setProperty("w", 2.0);
      b.addVertex(1L).setProperty("name", "one");
      PgxGraph old = b.build("old");

      GraphChangeSet<Long> cs = old.createChangeSet();
      cs.addVertex(4L).setProperty("name", "four");
      cs.addEdge(3L, 4L).setProperty("w", 3.0);
      cs.updateVertex(1L).setProperty("name", "uno");
      // Removes edge ID 1; edges took IDs in insertion order, so 1->2 is 0 and 2->3 is 1, and 2->3
      // goes.
      cs.removeEdge(1L);
      PgxGraph changed = cs.build("changed");

      assertEquals(4, changed.getNumVertices());
      // 2 old edges minus 1 removed plus 1 added gives 2; 3 vertices plus vertex 4 gives 4.
      assertEquals(2, changed.getNumEdges());
      assertEquals("uno", changed.getVertexProperty("name").get(1L));
      assertEquals("four", changed.getVertexProperty("name").get(4L));
      // Vertex 2 lost its only out-edge, 2->3; vertex 4 gets the new edge from 3.
      assertEquals(0, changed.getVertex(2L).getOutDegree());
      assertEquals(1, changed.getVertex(4L).getInDegree());
      // the old graph is unchanged
      assertEquals(2, old.getNumEdges());
      assertEquals("one", old.getVertexProperty("name").get(1L));

      GraphChangeSet<Long> again = old.createChangeSet();
      // Under this policy adding a vertex that exists is an error, not a merge.
      again.setAddExistingVertexPolicy(OnAddExistingElement.ERROR);
      again.addVertex(1L);
      // The failure shows at build time, as an ExecutionException whose cause names the vertex.
      ExecutionException e = assertThrows(ExecutionException.class, () -> again.build());
      assertInstanceOf(IllegalArgumentException.class, e.getCause());
      assertTrue(e.getCause().getMessage().contains("vertex 1 already exists"));
    }
  }
}
