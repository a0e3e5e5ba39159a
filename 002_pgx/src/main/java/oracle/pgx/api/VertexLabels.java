package oracle.pgx.api;

import java.util.Set;

/**
 * The labels of the vertices of a graph, accessed like a vertex property whose values are sets of strings.
 *
 * @param <ID> the vertex id type
 */
public class VertexLabels<ID> extends VertexProperty<ID, Set<String>> {

  VertexLabels(PgxGraph graph, oracle.pgx.api.internal.Property property) {
    super(graph, property, true);
  }
}
