/*
 * Checks the rules of a change set made against an existing graph (MODIFY intent). It covers
 * modifying, adding and removing vertices and edges, which sequences are refused and with what
 * message, how resets undo added elements, and how the policies for adding an existing element
 * behave. Each test uses a fresh Changes instance built from the field.
 */
package oracle.pgx.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.Set;

import oracle.pgx.common.types.ChangeType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.OnAddExistingElement;

import org.junit.jupiter.api.Test;

/**
 * The rules of a change set on an existing graph: what can be added, modified and removed, and what is refused.
 */
class ChangeSetRulesTest {

  /**
   * A new instance is made for each test method, so refusals in one test do not affect another.
   */
  private final Changes<Long> changes = new Changes<>(IdType.LONG, Changes.ChangesIntent.MODIFY);

  /**
   * Requires an IllegalArgumentException whose message contains messagePart. The message is
   * printed if the check fails.
   */
  private static void assertRefused(String messagePart, Runnable change) {
    IllegalArgumentException e = assertThrows(IllegalArgumentException.class, change::run);
    assertTrue(e.getMessage().contains(messagePart), e.getMessage());
  }

  @Test
  void modifiesExistingAndAddedElements() {
    // updateVertex records vertex 1 as MODIFY, so its properties and labels can then be changed.
    changes.updateVertex(1L);
    changes.setVertexProperty(1L, "name", "a");
    changes.setVertexProperty(1L, "rank", 2);
    changes.addVertexLabel(1L, "x");
    changes.removeVertexLabel(1L, "y");
    changes.addVertex(2L);
    changes.updateVertex(2L);  // an added vertex stays added
    changes.setVertexProperty(2L, "name", "b");

    assertEquals(ChangeType.MODIFY, changes.getVertexChangeType(1L));
    assertEquals(ChangeType.ADD, changes.getVertexChangeType(2L));
    VertexChanges first = changes.getVertexChanges().get(0).getValue();
    // Both updates to vertex 1 are kept in one map. The int 2 is stored as given.
    assertEquals(Map.of("name", "a", "rank", 2), first.getPropertyUpdates());
    assertEquals(Set.of("x"), first.getAddedLabels());
    assertEquals(Set.of("y"), first.getRemovedLabels());
    // 2 means one entry per vertex: the modified vertex 1 and the added vertex 2.
    assertEquals(2, changes.getNumVertexChanges());
  }

  @Test
  void removalReplacesAModificationAndIsFinal() {
    changes.updateVertex(1L);
    changes.setVertexProperty(1L, "name", "a");
    // Removing a modified vertex replaces its entry. The value becomes null, so the pending
    // property update is dropped.
    changes.removeVertex(1L);

    assertEquals(ChangeType.REMOVE, changes.getVertexChangeType(1L));
    assertNull(changes.getVertexChanges().get(0).getValue());
    assertRefused("already been removed", () -> changes.removeVertex(1L));
    assertRefused("already been removed", () -> changes.setVertexProperty(1L, "name", "b"));
    // A removed vertex cannot be the endpoint of a new edge either.
    assertRefused("already been removed", () -> changes.addEdge(5, 1L, 2L));
    changes.addVertex(1L);  // ignored under the default policy
    assertEquals(ChangeType.REMOVE, changes.getVertexChangeType(1L));
  }

  @Test
  void refusesToRemoveAddedElementsAndVerticesInUse() {
    changes.addVertex(1L);
    // An element added in this change set cannot be removed. It has to be reset instead.
    assertRefused("already been added", () -> changes.removeVertex(1L));

    changes.addEdge(0, 2L, 3L);
    // Vertex 2 is an endpoint of added edge 0, so removing it is refused while the edge is
    // pending.
    assertRefused("edges added", () -> changes.removeVertex(2L));
    assertRefused("already been added", () -> changes.removeEdge(0));

    // resetEdge drops edge 0. After that, removing vertex 2 succeeds and is recorded as REMOVE.
    changes.resetEdge(0);
    changes.removeVertex(2L);
    assertEquals(ChangeType.REMOVE, changes.getVertexChangeType(2L));
  }

  @Test
  void resettingAnAddedVertexSkipsRemovedEdges() {
    // Edge 9 is removed before vertex 1 exists in the change set.
    changes.removeEdge(9);
    changes.addVertex(1L);
    changes.addEdge(0, 1L, 2L);

    // Resetting added vertex 1 also drops edge 0, which uses it. Removed edge 9 is left as it was.
    changes.resetVertex(1L);

    // null means the change set has no entry for the element.
    assertNull(changes.getVertexChangeType(1L));
    assertNull(changes.getEdgeChangeType(0));
    assertEquals(ChangeType.REMOVE, changes.getEdgeChangeType(9));
  }

  @Test
  void addingAnExistingElementFollowsThePolicy() {
    changes.addVertex(1L);
    changes.setVertexProperty(1L, "name", "first");
    changes.addVertex(1L);  // IGNORE by default
    // Under IGNORE, the second addVertex keeps the first entry and its "name" update.
    assertEquals(Map.of("name", "first"), changes.getVertexChanges().get(0).getValue().getPropertyUpdates());

    // The vertex policy and the edge policy are set separately. Switching the vertex policy to
    // ERROR makes a repeated add throw.
    changes.setAddExistingVertexPolicy(OnAddExistingElement.ERROR);
    assertRefused("already been added", () -> changes.addVertex(1L));

    changes.addEdge(0, 1L, 2L);
    changes.setAddExistingEdgePolicy(OnAddExistingElement.ERROR);
    // Under ERROR, adding edge 0 again is refused even with a different destination.
    assertRefused("already been added", () -> changes.addEdge(0, 1L, 3L));
  }

  @Test
  void edgesMustBeAddedOrUpdatedBeforeTheyChange() {
    // Changing an edge that was neither added nor updated throws IllegalStateException, not the
    // IllegalArgumentException used for the other refusals.
    assertThrows(IllegalStateException.class, () -> changes.setEdgeProperty(3, "w", 1.0));
    changes.updateEdge(3);
    changes.setEdgeProperty(3, "w", 1.0);
    changes.setEdgeLabel(3, "likes");
    EdgeChanges edge = changes.getEdgeChanges().get(0).getValue();
    assertEquals(Map.of("w", 1.0), edge.getPropertyUpdates());
    assertEquals("likes", edge.getLabelChange());
    // updateEdge followed by changes leaves edge 3 recorded as MODIFY.
    assertEquals(ChangeType.MODIFY, changes.getEdgeChangeType(3));
  }
}
