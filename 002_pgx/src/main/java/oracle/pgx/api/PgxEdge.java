package oracle.pgx.api;

import oracle.pgx.common.Pair;
import oracle.pgx.common.types.Direction;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;

/**
 * Represents an edge in a PGX graph.
 */
public class PgxEdge extends PgxEntity<Long> {

  /**
   * Edge ids are always LONG, whichever constructor is used.
   */
  protected PgxEdge(PgxGraph graph, long id) {
    super(graph, id, IdType.LONG, EntityType.EDGE);
  }

  protected PgxEdge(PgxGraph graph, Long id) {
    super(graph, id, IdType.LONG, EntityType.EDGE);
  }

  /**
   * Returns the edge label.
   *
   * @return the edge label
   */
  public PgxFuture<String> getLabelAsync() {
    return getCore().getEdgeLabel(getSession().getId(), getGraph().getName(), getId())
        .thenApply(edgeLabel -> edgeLabel.getLabel());
  }

  /**
   * Returns the vertex that the given edge is coming from.
   *
   * @return the edge source vertex
   */
  public <ID> PgxFuture<PgxVertex<ID>> getSourceAsync() {
    // The source vertex is requested with Direction.INCOMING and the destination with OUTGOING.
    // Keep the two calls paired this way.
    return getVertexFromEdge(Direction.INCOMING);
  }

  /**
   * Returns the vertex that the given edge is pointing to.
   *
   * @return the edge destination vertex
   */
  public <ID> PgxFuture<PgxVertex<ID>> getDestinationAsync() {
    return getVertexFromEdge(Direction.OUTGOING);
  }

  /**
   * Gets the source and destination vertices of an edge.
   *
   * @return Pair containing edge source vertex and destination vertex, respectively
   */
  public <ID> PgxFuture<Pair<PgxVertex<ID>, PgxVertex<ID>>> getVerticesAsync() {
    // Both requests are started before they are combined, so they run concurrently. If either one
    // fails, the pair fails.
    return this.<ID>getSourceAsync().thenCombine(this.<ID>getDestinationAsync(), Pair::new);
  }

  private <ID> PgxFuture<PgxVertex<ID>> getVertexFromEdge(Direction direction) {
    // The vertex ID type is whatever the caller names; nothing here checks that it matches the
    // graph.
    return getCore().getVertexFromEdge(getSession().getId(), getGraph().getName(), getId(), direction)
        .thenApply(vertex -> new PgxVertex<ID>(getGraph(), (ID) vertex.getKey()));
  }

  public String getLabel() {
    return getLabelAsync().join();
  }

  public <ID> PgxVertex<ID> getSource() {
    // An explicit type witness is needed because ID appears only in the return type.
    return this.<ID>getSourceAsync().join();
  }

  public <ID> PgxVertex<ID> getDestination() {
    return this.<ID>getDestinationAsync().join();
  }

  public <ID> Pair<PgxVertex<ID>, PgxVertex<ID>> getVertices() {
    return this.<ID>getVerticesAsync().join();
  }
}
