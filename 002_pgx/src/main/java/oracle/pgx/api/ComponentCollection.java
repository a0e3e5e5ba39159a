package oracle.pgx.api;

import java.util.Collection;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.util.ErrorMessages;

/**
 * Vertex collection representing a component. The underlying collection is only available from the server,
 * therefore it comes in the form of an immutable vertex set.
 *
 * @param <ID>
 *     the vertex ID type
 */
public class ComponentCollection<ID> extends VertexCollection<ID> {
  /**
   * This id is passed together with the collection name on server calls that address the
   * component.
   */
  private final long          id;
  private final PgxGraph      graph;

  /**
   * Constructor used to wrap a server-side vertex collection representing a component.
   *
   * @param graph
   *     the graph
   * @param collectionNamespace
   *     the namespace
   * @param id
   *     the id of the collection
   */
  public ComponentCollection(PgxGraph graph, String collectionNamespace, long id) {
    super(graph, collectionNamespace, CollectionType.SET);
    this.id = id;
    this.graph = graph;
  }

  @Override
  public PgxFuture<PgxCollection<PgxVertex<ID>, ID>> cloneAsync(String newName) {
    // A clone is a new mutable VertexSet, not another component collection.
    return toMutableAsync(newName);
  }

  @Override
  protected VertexCollection<ID> createCollection(String targetName) {
    // Copies are always VertexSet, which matches the SET type this collection is created with.
    return new VertexSet<>(graph, targetName);
  }

  @Override
  public PgxFuture<Void> addAllAsync(Collection<PgxVertex<ID>> source) {
    // These mutators throw directly instead of returning a failed future. Callers using the async
    // API see the error at call time.
    throw new IllegalStateException(ErrorMessages.getMessage("IMMUTABLE_COLLECTION"));
  }

  @Override
  public PgxFuture<Void> removeAllAsync(Collection<PgxVertex<ID>> source) {
    throw new IllegalStateException(ErrorMessages.getMessage("IMMUTABLE_COLLECTION"));
  }

  @Override
  public PgxFuture<Void> clearAsync() {
    throw new IllegalStateException(ErrorMessages.getMessage("IMMUTABLE_COLLECTION"));
  }

  @Override
  protected PgxFuture<CollectionProxy> getProxyAsync() {
    return core.getComponentCollectionProxy(getSessionId(), getName(), id);

  }

  @Override
  public PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    // Only the name is passed here. Unlike the other server calls in this class, the component id
    // is not.
    return core.destroyWrappedCollection(getSessionId(), getName(), ignoreNotFound);
  }

  @Override
  public PgxFuture<PgxCollection<PgxVertex<ID>, ID>> toMutableAsync(String newName) {
    // The name of the new server-side collection comes from the result's id and becomes the name
    // of the returned VertexSet.
    return core.createCollectionFromComponent(getSessionId(), getName(), id, newName).thenApply(Self::getId)
        .thenApply(this::createCollection);
  }

  @Override
  public PgxFuture<Boolean> isMutableAsync() {
    return PgxFuture.completedFuture(false);
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public PgxFuture<Boolean> containsAsync(PgxVertex<ID> element) {
    return core.containsElementWrappedCollection(getSessionId(), getName(), id, element.getId());
  }
}
