/*
 * Adapts the generic graph-entity collection to edges, whose IDs are longs. The add and remove
 * overloads taking raw IDs wrap each ID in a PgxEdge bound to the owning graph, then pass the
 * wrapped edges to the entity-based addAll or removeAll. Iteration over a server-side proxy goes
 * through the nested iterator, which turns each edge ID back into a PgxEdge.
 */
package oracle.pgx.api;

import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;

/**
 * Represents a collection of edges of a graph.
 */
public abstract class EdgeCollection extends GraphEntityCollection<PgxEdge, Long> {

  /**
   * The lambda calls getGraph() on each use, so an ID such as 5L becomes a PgxEdge of this
   * collection's graph.
   */
  private final Function<Long, PgxEdge> boxer = id -> new PgxEdge(getGraph(), id);

  EdgeCollection(PgxGraph graph, String collectionName, CollectionType type) {
    super(graph, collectionName, type, EntityType.EDGE);
  }

  @Override
  public IdType getIdType() {
    return IdType.LONG;
  }

  @Override
  public void addAllById(Long... ids) throws ExecutionException, InterruptedException {
    // Both ID overloads box through the same function, so addAllById(ids) and addAll(ids) behave
    // the same.
    addAll(box(boxer, ids));
  }

  @Override
  public void addAll(Long... ids) throws ExecutionException, InterruptedException {
    addAll(box(boxer, ids));
  }

  @Override
  public void removeAllById(Long... ids) throws ExecutionException, InterruptedException {
    removeAll(box(boxer, ids));
  }

  @Override
  public void removeAll(Long... ids) throws ExecutionException, InterruptedException {
    removeAll(box(boxer, ids));
  }

  @Override
  protected GraphEntityProxyIterator<PgxEdge, Long> newProxyIterator(CollectionProxy proxy) {
    return new EdgeProxyIterator(getGraph(), proxy);
  }

  private static class EdgeProxyIterator extends GraphEntityProxyIterator<PgxEdge, Long> {

    EdgeProxyIterator(PgxGraph graph, CollectionProxy proxy) {
      super(graph, proxy);
    }

    @Override
    protected PgxEdge newEntityObject(Long entityId) {
      // Wraps each ID read from the proxy in a new PgxEdge on the iterator's graph.
      return new PgxEdge(graph, entityId);
    }
  }
}
