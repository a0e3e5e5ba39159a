package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;
import java.util.stream.Collectors;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.util.ErrorMessages;

/**
 * An internal superclass for entity collections that belong to a single graph.
 *
 * @param <E>  the type of the entities in the collection
 * @param <ID>  the type of the identifiers of the entities
 */
public abstract class GraphEntityCollection<E extends PgxEntity<ID>, ID> extends
    PgxCollection<E, ID> {

  /**
   * graph is the graph the collection belongs to, and elementType is the kind of entity it holds.
   */
  GraphEntityCollection(PgxGraph graph, String collectionName,
      CollectionType type, EntityType elementType) {
    super(graph, collectionName, type, elementType);
  }

  // Methods taking Collection<ID> parameters

  /**
   * Asynchronously adds the specified entities to this collection.
   *
   * <p>
   * The entity type provided must be specified in this collection.
   * </p>
   *
   * @param source the entities to add to the collection
   * @return A {@link PgxFuture<Void>} that indicates that the operation has finished.
   */
  public PgxFuture<Void> addAllByIdAsync(Collection<ID> source) {
    // The server result is discarded, so the future signals only completion.
    return core
        .addAllToCollection(getSessionId(), getName(), source)
        .thenReturn(null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public PgxFuture<Void> addAllElementsAsync(Collection<E> source) {
    // Only the IDs of the entities are sent to the server.
    return core
        .addAllToCollection(getSessionId(), getName(), unbox(source))
        .thenReturn(null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public PgxFuture<Void> addAllAsync(Collection<E> source) {
    return core
        .addAllToCollection(getSessionId(), getName(), unbox(source))
        .thenReturn(null);
  }

  /**
   * Asynchronously removes the specified entities from this collection.
   *
   * <p>
   * The entity type provided must be specified in this collection.
   * </p>
   *
   * @param source the entities to remove from the collection
   * @return A {@link PgxFuture<Void>} that indicates that the operation has finished.
   */
  public PgxFuture<Void> removeAllByIdAsync(Collection<ID> source) {
    return core
        .removeAllFromCollection(getSessionId(), getName(), source)
        .thenReturn(null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public PgxFuture<Void> removeAllElementsAsync(Collection<E> source) {
    return core
        .removeAllFromCollection(getSessionId(), getName(), unbox(source))
        .thenReturn(null);
  }

  @SuppressWarnings("unchecked")
  @Override
  public PgxFuture<Void> removeAllAsync(Collection<E> source) {
    return core
        .removeAllFromCollection(getSessionId(), getName(), unbox(source))
        .thenReturn(null);
  }

  @Override
  public PgxFuture<Boolean> containsAsync(E element) {
    // Only the element's ID is looked up. A null element throws before any request is made.
    return core
        .containsElement(getSessionId(), getName(), element.getId());
  }

  /**
   * Adds the specified entities into this collection.
   *
   * <p>
   * The entity type provided must be specified in this collection.
   * </p>
   *
   * @param source the entities to add to the collection
   */
  public void addAllById(Collection<ID> source) {
    // Blocks until the server has applied the change.
    addAllByIdAsync(source).join();
  }

  /**
   * Removes the specified entities from this collection.
   *
   * <p>
   * The entity type provided must be as specified in this collection.
   * </p>
   *
   * @param source the entities to remove from the collection
   */
  public void removeAllById(Collection<ID> source) {
    removeAllByIdAsync(source).join();
  }

  /**
   * Adds the specified entities to this collection.
   *
   * <p>
   * The entities provided in <code>elements</code> must be of type E.
   * </p>
   *
   * @param elements the elements to add to the collection
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  @Override
  public void addAll(PgxEntity[] elements) {
    // Because of erasure the cast does no runtime check, so entities of the wrong kind are not
    // caught at this point.
    addAllAsync((E[]) elements).join();
  }

  // Internal helper methods

  @SuppressWarnings("unchecked")
  protected Collection<E> box(Function<ID, E> boxer, ID... ids) {
    List<E> entities = new ArrayList<>(ids.length);
    for (ID id : ids) {
      // The ID class must match exactly, so subclasses of the expected type are rejected. Null IDs
      // skip the check and are passed to boxer unchanged.
      if (id != null && id.getClass() != getIdType().getTypeClass()) {
        throw new IllegalArgumentException(ErrorMessages.getMessage("EXPECTED_ID_TYPE",
            getIdType().getTypeClass(), id.getClass()));
      }
      entities.add(boxer.apply(id));
    }

    return entities;
  }

  private Collection<ID> unbox(Collection<E> in) {
    // Keeps the order and any duplicates of the input collection.
    return in.stream().map(PgxEntity::getId).collect(Collectors.toList());
  }

  @Override
  @Deprecated
  public abstract void addAll(ID... elements) throws ExecutionException, InterruptedException;

  @Override
  @Deprecated
  public abstract void removeAll(ID... elements) throws ExecutionException, InterruptedException;

  /**
   * Adds the specified entities to this collection.
   *
   * <p>
   * The entities provided must be of the same type as specified in this collection.
   * </p>
   *
   * @param ids the ids of the elements to add to the collection
   */
  public abstract void addAllById(ID... ids) throws ExecutionException, InterruptedException;

  /**
   * Removes the specified entities from this collection.
   *
   * <p>
   * The entities provided must be of the same type as specified in this collection.
   * </p>
   *
   * @param ids the elements to remove from the collection
   */
  public abstract void removeAllById(ID... ids) throws ExecutionException, InterruptedException;

  /**
   * Iterates over a server-side collection proxy and turns each raw ID into an entity of graph.
   */
  protected abstract static class GraphEntityProxyIterator<E extends PgxEntity<ID>, ID>
      extends AbstractProxyIterator<E> {
    protected final PgxGraph graph;

    GraphEntityProxyIterator(PgxGraph graph, CollectionProxy proxy) {
      super(proxy);
      this.graph = graph;
    }

    protected abstract E newEntityObject(ID id);

    @Override
    public boolean hasNext() {
      return wrapped.hasNext();
    }

    @Override
    public E next() {
      // Unchecked cast. Because of erasure, an ID of the wrong type surfaces only when
      // newEntityObject or a caller uses it.
      ID id = (ID) wrapped.next();
      return newEntityObject(id);
    }

    @Override
    public void remove() {
      // Removal is delegated to the proxy, so it affects the underlying collection.
      wrapped.remove();
    }
  }

}
