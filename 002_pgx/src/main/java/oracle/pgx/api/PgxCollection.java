/*
 * Abstract base for named collections that live on the server inside a session, either bound to a
 * graph or standalone. Every operation sends the session id and collection name to the shared Core
 * and gets back a PgxFuture; the blocking methods just wait on the matching async call. Size and
 * iteration first fetch a CollectionProxy from Core, then subclasses wrap its raw iterator so it
 * yields typed elements. Clone and toMutable create the new collection on the server, then call
 * the subclass hook createCollection to build a local object for the returned name.
 */
package oracle.pgx.api;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.IllegalEnumConstantException;
import oracle.pgx.common.pojo.CollectionInfo;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

/**
 * Base class for all graph-associated data structures. This object is tied to a unique graph on the
 * server side and can't be assigned to a different graph.
 *
 * @param <E> the type of entity (subtype of PgxEntity) the collection can contain
 * @param <ID> the type of id each entity can contain
 */
public abstract class PgxCollection<E, ID> extends PgxManagedObject implements Iterable<E> {

  /**
   * Taken from the session when the object is built, so every server call from this class and its
   * subclasses goes through the same Core.
   */
  protected final Core core;

  private final PgxSession session;
  private final String collectionName;
  private final CollectionType type;
  /**
   * Used only by the deprecated getter; it is null for a standalone collection whose content type
   * has no entity type.
   */
  @Deprecated
  private final EntityType elementType;
  private final PropertyType contentType;
  private final PgxGraph graph;

  /**
   * Graph-bound constructor: graph must be non-null because its session is read at once, and the
   * content type is derived from the element type.
   */
  PgxCollection(PgxGraph graph, String collectionName, CollectionType type,
      EntityType elementType) {
    this.graph = graph;
    this.core = graph.getSession().getCore();
    this.session = graph.getSession();
    this.collectionName = collectionName;
    this.type = type;
    this.elementType = elementType;
    this.contentType = elementType.toPropertyType();
  }

  /**
   * Standalone constructor: graph stays null, so getGraph returns null and toString prints a null
   * graph name.
   */
  PgxCollection(PgxSession session, String collectionName, CollectionType type,
      PropertyType contentType) {
    this.session = session;
    this.core = session.getCore();
    this.graph = null;
    this.collectionName = collectionName;
    this.type = type;
    this.contentType = contentType;
    this.elementType = contentType.toEntityType().orElse(null);
  }

  protected PgxSession getSession() {
    return session;
  }

  protected String getSessionId() {
    return session.getId();
  }

  @Override
  public String getName() {
    return collectionName;
  }

  public PgxGraph getGraph() {
    return graph;
  }

  @Override
  PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    // The ignoreNotFound flag is passed to Core unchanged.
    return core.destroyCollection(session.getId(), collectionName, ignoreNotFound);
  }

  public CollectionType getCollectionType() {
    return type;
  }

  /**
   * Returns the element type of this collection
   * @return element type of this collection
   *
   * @deprecated use {@link #getContentType()} instead
   */
  @Deprecated
  public EntityType getElementType() {
    return elementType;
  }

  /**
   * Returns the content type of this collection
   * @return content type of this collection
   */
  public PropertyType getContentType() {
    return contentType;
  }

  public Stream<E> stream() {
    return StreamSupport.stream(spliterator(), false);
  }

  /**
   * Arrays.asList wraps the array as a fixed-size list and hands it to the deprecated Collection
   * overload; a null array throws NullPointerException here.
   */
  public PgxFuture<Void> addAllAsync(E[] elements) {
    return addAllAsync(Arrays.asList(elements));
  }

  public abstract PgxFuture<Void> addAllElementsAsync(Collection<E> elements);

  @Deprecated
  public abstract PgxFuture<Void> addAllAsync(Collection<E> elements);

  public abstract PgxFuture<Void> removeAllElementsAsync(Collection<E> elements);

  @Deprecated
  public abstract PgxFuture<Void> removeAllAsync(Collection<E> elements);

  public PgxFuture<Void> clearAsync() {
    // thenReturn(null) discards Core's result so callers get a plain Void future.
    return core.clearCollection(session.getId(), collectionName).thenReturn(null);
  }

  public PgxFuture<PgxCollection<E, ID>> cloneAsync() {
    return cloneAsync(null);
  }

  /**
   * The copy is made on the server, and the name Core returns is turned into a local object of the
   * subclass's own kind.
   */
  public PgxFuture<PgxCollection<E, ID>> cloneAsync(String newName) {
    return core
        .cloneCollection(getSessionId(), getName(), newName)
        .thenApply(collectionInfo -> createCollection(collectionInfo.name));
  }

  public PgxFuture<PgxCollection<E, ID>> toMutableAsync() {
    return toMutableAsync(null);
  }

  public PgxFuture<PgxCollection<E, ID>> toMutableAsync(String newName) {
    return core
        .toMutableCollection(getSessionId(), getName(), newName)
        .thenApply((CollectionInfo collectionInfo) -> createCollection(collectionInfo.name));
  }

  public PgxFuture<Boolean> isMutableAsync() {
    return core.isCollectionMutable(getSessionId(), getName());
  }

  /**
   * Subclass hook that builds a local object for a server-side collection name; both clone and
   * toMutable depend on it.
   */
  protected abstract PgxCollection<E, ID> createCollection(String name);

  @Override
  public String toString() {
    // The null check covers standalone collections, which have no graph.
    return toString(entry("name", getName()),
        entry("graph", getGraph() == null ? null : getGraph().getName()));
  }

  //
  // Specific API
  //

  public abstract void addAll(ID... ids) throws ExecutionException, InterruptedException;

  public abstract void removeAll(ID... ids) throws ExecutionException, InterruptedException;

  public abstract IdType getIdType();

  public PgxFuture<Integer> sizeAsync() {
    // Each call fetches a new proxy from Core, so two size calls can report different values if
    // the collection changed in between.
    return getProxyAsync().thenApply(CollectionProxy::size);
  }

  public PgxFuture<Iterator<E>> iteratorAsync() {
    return getProxyAsync().thenApply(this::newProxyIterator);
  }

  protected abstract AbstractProxyIterator<E> newProxyIterator(CollectionProxy proxy);

  protected PgxFuture<CollectionProxy> getProxyAsync() {
    return core.getCollectionProxy(getSessionId(), collectionName);
  }

  protected CollectionProxy getProxy() {
    // join blocks and reports failures as an unchecked CompletionException.
    return getProxyAsync().join();
  }

  /**
   * Subclasses implement next by converting each raw Object from the wrapped proxy iterator into
   * E.
   */
  protected abstract static class AbstractProxyIterator<E> implements Iterator<E>
  {
    protected final Iterator<Object> wrapped;

    AbstractProxyIterator(CollectionProxy proxy) {
      this.wrapped = proxy.iterator();
    }
  }

  //
  // Common API
  //

  public void add(E entity) {
    // Wraps the entity in a singleton list and uses the blocking Collection path, so one call is
    // one server round trip.
    addAll(Collections.singletonList(entity));
  }

  public void remove(E entity) {
    removeAll(Collections.singletonList(entity));
  }

  public abstract PgxFuture<Boolean> containsAsync(E element);

  public abstract void addAll(PgxEntity[] entities);

  /**
   * Returns the size of the collection.
   * @return size of the collection
   */
  public int size() {
    return sizeAsync().join();
  }

  @Override
  public Iterator<E> iterator() {
    return iteratorAsync().join();
  }

  public void addAllElements(Collection<E> source) {
    addAllElementsAsync(source).join();
  }

  public void addAll(Collection<E> source) {
    addAllAsync(source).join();
  }

  public void removeAllElements(Collection<E> source) {
    removeAllElementsAsync(source).join();
  }

  public void removeAll(Collection<E> source) {
    removeAllAsync(source).join();
  }

  public void clear() {
    clearAsync().join();
  }

  public PgxCollection<E, ID> toMutable() throws ExecutionException, InterruptedException {
    // Uses get, so failures arrive as a checked ExecutionException, unlike the join-based
    // wrappers, which throw unchecked CompletionException.
    return toMutableAsync().get();
  }

  public PgxCollection<E, ID> toMutable(String name) throws ExecutionException, InterruptedException {
    return toMutableAsync(name).get();
  }

  public boolean isMutable() throws ExecutionException, InterruptedException {
    return isMutableAsync().join();
  }

  @Override
  public PgxCollection<E, ID> clone() {
    // Overrides Object.clone without declaring CloneNotSupportedException; the result is a new
    // server-side copy, not a shallow Java copy.
    return cloneAsync().join();
  }

  public PgxCollection<E, ID> clone(String name) throws InterruptedException, ExecutionException {
    return cloneAsync(name).get();
  }

  public boolean contains(E element) {
    return containsAsync(element).join();
  }

  /**
   * Picks the concrete class from the two types; for example, EDGE with SET returns an EdgeSet.
   * Any other collection type throws IllegalStateException, and any entity type other than vertex
   * or edge throws IllegalEnumConstantException. The casts are unchecked.
   */
  static <E extends PgxEntity<ID>, ID> PgxCollection<E, ID> createFromNameAndTypes(
      PgxGraph graph, String collectionName, EntityType entityType, CollectionType collectionType) {
    switch (entityType) {
      case VERTEX:
        switch (collectionType) {
          case SEQUENCE:
            return (PgxCollection<E, ID>) new VertexSequence<>(graph, collectionName);
          case SET:
            return (PgxCollection<E, ID>) new VertexSet<>(graph, collectionName);
          default:
            throw new IllegalStateException();
        }
      case EDGE:
        switch (collectionType) {
          case SEQUENCE:
            return (PgxCollection<E, ID>) new EdgeSequence(graph, collectionName);
          case SET:
            return (PgxCollection<E, ID>) new EdgeSet(graph, collectionName);
          default:
            throw new IllegalStateException();
        }
      default:
        throw new IllegalEnumConstantException(entityType);
    }
  }
}
