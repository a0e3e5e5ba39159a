package oracle.pgx.api;

import oracle.pgx.common.types.CollectionType;

/**
 * A sequence of edges.
 */
public class EdgeSequence extends EdgeCollection {
  /**
   * Package-private constructor.
   *
   * See superclass {@link EdgeCollection} for a description of the parameters
   */
  EdgeSequence(PgxGraph graph, String collectionName) {
    super(graph, collectionName, CollectionType.SEQUENCE);
  }


  @Override
  protected PgxCollection<PgxEdge, Long> createCollection(String targetName) {
    // A clone or copy of a sequence stays a sequence on the same graph.
    return new EdgeSequence(getGraph(), targetName);
  }

}
