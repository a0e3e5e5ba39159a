package oracle.pgx.api;

import oracle.pgx.common.types.CollectionType;

/**
 * A set of edges.
 */
public class EdgeSet extends EdgeCollection {

  /**
   * Package-private constructor.
   *
   * See superclass {@link EdgeCollection} for a description of the parameters
   */
  EdgeSet(PgxGraph graph, String collectionName) {
    super(graph, collectionName, CollectionType.SET);
  }

  @Override
  protected PgxCollection<PgxEdge, Long> createCollection(String targetName) {
    // A clone or copy of a set stays a set on the same graph.
    return new EdgeSet(getGraph(), targetName);
  }

}
