package oracle.pgx.api;

/**
 * The label of the edges of a graph, accessed like an edge property of type string.
 */
public class EdgeLabel extends EdgeProperty<String> {

  EdgeLabel(PgxGraph graph, oracle.pgx.api.internal.Property property) {
    super(graph, property, true);
  }
}
