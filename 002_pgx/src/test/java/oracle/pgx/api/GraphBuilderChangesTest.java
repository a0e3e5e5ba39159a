/*
 * Checks, without a server, what a graph builder records: added vertices and edges with their
 * properties and labels, endpoints added for an edge, and the rules for property and id types. The
 * first test also writes the recorded changes as an AddChangesRequest to JSON and reads them back.
 * This shows that the ids, change types and derived property types survive the round trip once
 * fixTypes has run.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pgx.api.internal.Changes;
import oracle.pgx.api.internal.EdgeChanges;
import oracle.pgx.api.internal.VertexChanges;
import oracle.pgx.common.pojo.AddChangesRequest;
import oracle.pgx.common.types.ChangeType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ChangeTrackingMap.ChangeSetEntry;
import oracle.pgx.common.util.JsonUtil;

import org.junit.jupiter.api.Test;

/**
 * What a graph builder records before it sends its changes to the server (no server needed).
 */
class GraphBuilderChangesTest {

  /**
   * The builder is given null and IdType.LONG, which is enough to record changes locally. The
   * tests read its package-visible changes field directly.
   */
  private final GraphBuilderImpl<Long> builder = new GraphBuilderImpl<>(null, IdType.LONG);

  @Test
  void buildsVerticesAndEdgesAndSendsThemAsJson() throws Exception {
    // Each call returns an object that can be chained, so one line adds the vertex, sets a
    // property and adds a label.
    builder.addVertex(1L).setProperty("name", "alice").addLabel("person");
    builder.addVertex(2L).setProperty("name", "bob");
    // Arguments are edge id 7, source 1 and destination 2, with a double property and a label.
    builder.addEdge(7, 1L, 2L).setProperty("weight", 0.5).setLabel("knows");

    List<ChangeSetEntry<Long, VertexChanges>> vertices = builder.changes.getVertexChanges();
    assertEquals(2, vertices.size());
    assertEquals(ChangeType.ADD, vertices.get(0).getChangeType());
    assertEquals(Map.of("name", "alice"), vertices.get(0).getValue().getPropertyUpdates());
    assertEquals(Set.of("person"), vertices.get(0).getValue().getAddedLabels());
    EdgeChanges edge = builder.changes.getEdgeChanges().get(0).getValue();
    assertEquals(1L, edge.getSrcId());
    assertEquals("knows", edge.getLabelChange());

    // the request as the client writes it and the server reads it: JSON gives back Integers, fixTypes makes them Long
    AddChangesRequest request = new AddChangesRequest();
    request.vertexChanges = vertices;
    request.edgeChanges = builder.changes.getEdgeChanges();
    request.vertexIdType = IdType.LONG;
    // The property types are worked out from the recorded values: "weight" holds 0.5, so its type
    // is expected to be DOUBLE (checked below).
    request.vertexPropTypes = Changes.extractPropertyType(vertices);
    request.edgePropTypes = Changes.extractPropertyType(request.edgeChanges);
    // This writes the request to JSON and reads it back, as the server would receive it. fixTypes
    // must be called before the keys are compared.
    AddChangesRequest read = JsonUtil.fromJson(JsonUtil.toJson(request), AddChangesRequest.class);
    read.fixTypes();

    assertEquals(1L, read.vertexChanges.get(0).getKey());
    assertEquals(Set.of("person"), read.vertexChanges.get(0).getValue().getAddedLabels());
    // The edge key is compared against a boxed Long, so the test also confirms the key's runtime
    // type.
    assertEquals(Long.valueOf(7), read.edgeChanges.get(0).getKey());
    assertEquals(2L, read.edgeChanges.get(0).getValue().getDstId());
    assertEquals(ChangeType.ADD, read.edgeChanges.get(0).getChangeType());
    assertEquals(PropertyType.DOUBLE, read.edgePropTypes.get("weight"));
  }

  @Test
  @SuppressWarnings({"rawtypes", "unchecked"})
  void edgeAddsItsMissingEndpointsAndIntegerIdsBecomeLong() {
    // The raw type lets Integer ids past the compiler into a builder typed for Long.
    GraphBuilderImpl untyped = builder;  // as a script hands over Integer ids for a LONG graph
    // Edge 0 joins vertices 1 and 2, which were never added.
    untyped.addEdge(0, 1, 2);

    // Both endpoints are recorded as ADD under Long keys 1L and 2L. So the edge added its missing
    // endpoints, and the Integer ids were converted.
    assertEquals(ChangeType.ADD, builder.changes.getVertexChangeType(1L));
    assertEquals(ChangeType.ADD, builder.changes.getVertexChangeType(2L));
    // The summary counts 2 added vertices (the endpoints) and 1 added edge, and zero for
    // everything else.
    assertEquals("added vertices: 2, modified vertices: 0, removed vertices: 0, added edges: 1, modified edges: 0, "
        + "removed edges: 0", builder.changes.toString());
  }

  @Test
  void aPropertyKeepsTheTypeOfItsFirstValue() {
    // The integer 30 fixes the type of "age" for later values.
    builder.addVertex(1L).setProperty("age", 30);
    IllegalArgumentException e =
        assertThrows(IllegalArgumentException.class, () -> builder.addVertex(2L).setProperty("age", "thirty"));
    assertTrue(e.getMessage().contains("age"), e.getMessage());
    // null is refused as well. It does not count as a value of the fixed type.
    assertThrows(IllegalArgumentException.class, () -> builder.addVertex(3L).setProperty("age", null));
  }

  @Test
  void refusesIdsOfAnotherType() {
    // A builder typed for Object but with IdType.LONG still refuses the String id "a", so the
    // check follows the IdType and not the generic type.
    assertThrows(IllegalArgumentException.class, () -> new GraphBuilderImpl<Object>(null, IdType.LONG).addVertex("a"));
    assertThrows(IllegalArgumentException.class, () -> builder.addVertex(null));
  }
}
