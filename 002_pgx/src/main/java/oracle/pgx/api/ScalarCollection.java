package oracle.pgx.api;

import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.IllegalEnumConstantException;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

/**
 * Collection of primitive values.
 *
 * @param <E> content type
 */
public abstract class ScalarCollection<E> extends PgxCollection<E, Void> {

    ScalarCollection(PgxSession session, String collectionName, CollectionType type, PropertyType contentType) {
        super(session, collectionName, type, contentType);
    }

    /**
     * Add all the elements of the given collection to this collection.
     *
     * @param source elements to add
     */
    @Override
    public final PgxFuture<Void> addAllElementsAsync(Collection<E> source) {
        // Whatever the core call returns is dropped, so the future completes with null as its Void
        // value.
        return core.addAllToCollection(getSessionId(), getName(), source).thenReturn(null);
    }

    /**
     * Add all the elements of the given collection to this collection.
     *
     * @param source elements to add
     */
    @Override
    public final PgxFuture<Void> addAllAsync(Collection<E> source) {
        // Same behaviour as addAllElementsAsync.
        return core.addAllToCollection(getSessionId(), getName(), source).thenReturn(null);
    }

    /**
     * Remove the given collection from this collection.
     *
     *
     *
     * @param source remove this collection
     */
    @Override
    public final PgxFuture<Void> removeAllElementsAsync(Collection<E> source) {
        return core.removeAllFromCollection(getSessionId(), getName(), source).thenReturn(null);
    }

    /**
     * Remove the given collection from this collection. This method is
     * equivalent to {@link #removeAllElementsAsync(java.util.Collection)}.
     *
     * @param source The collection to remove from this collection
     */
    @Override
    public final PgxFuture<Void> removeAllAsync(Collection<E> source) {
        return core.removeAllFromCollection(getSessionId(), getName(), source).thenReturn(null);
    }

    /**
     * Check if the collection contains the element.
     *
     * Returns whether or not the element is contained in the collection.
     *
     * @param element which is to be tested
     * @return boolean true, if element is in the collection, and false otherwise
     */
    @Override
    public final PgxFuture<Boolean> containsAsync(E element) {
        return core.containsElement(getSessionId(), getName(), element);
    }

    /**
     * Produces a json String describing this object.
     * The format may change and is intended as debug aid.
     *
     * @return a json String for debugging
     */
    @Override
    public String toString() {
        return toString(entry("name", this.getName()), entry("session", this.getSession().getName()));
    }

    /* ====================================== 
     * Blocking API
     * ====================================== */

    /**
     * Not supported for scalar collections.
     *
     * @param voids ignored
     * @throws UnsupportedOperationException always
     */
    @Override
    public void addAll(Void... voids) throws ExecutionException, InterruptedException {
        // A Void array cannot carry scalar elements, so these overloads always throw.
        throw new UnsupportedOperationException();
    }

    /**
     * Not supported for scalar collections.
     *
     * @param voids ignored
     * @throws UnsupportedOperationException always
     */
    @Override
    public void removeAll(Void... voids) throws ExecutionException, InterruptedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the ID type of vertices this collection accepts.
     * <p>
     * Scalar collections are agnostic of the vertex ID type, so this returns {@code null}.
     *
     * @return {@code null}
     */
    @Override
    public IdType getIdType() {
        // Callers must handle a null ID type for every scalar collection.
        return null;
    }


    /**
     * Scalar collections hold no entities, so adding an entity array always throws.
     */
    @Override
    public void addAll(PgxEntity[] elements) {
        throw new UnsupportedOperationException();
    }

    /**
     * Add all the elements from a different collection of same type.
     *
     * @param source collection whose elements are added
     */
    public void addAllElements(ScalarCollection source) {
        // Copies the source one element at a time through add, reading it through its proxy
        // iterator.
        Iterator iterator = source.getProxy().iterator();
        while (iterator.hasNext()) {
            add((E) iterator.next());
        }
    }

    /**
     * Remove the elements of a different collection from this one.
     *
     * @param source collection whose elements are removed
     */
    public void removeAllElements(ScalarCollection source) {
        // Removes the source elements one at a time through remove.
        Iterator iterator = source.getProxy().iterator();
        while (iterator.hasNext()) {
            remove((E) iterator.next());
        }
    }

    @Override
    protected AbstractProxyIterator<E> newProxyIterator(CollectionProxy proxy) {
        return new ScalarCollectionProxyIterator<>(getSession(), proxy);
    }

    protected static final class ScalarCollectionProxyIterator<E> extends AbstractProxyIterator<E> {

        protected final PgxSession session;

        ScalarCollectionProxyIterator(PgxSession session, CollectionProxy proxy) {
            super(proxy);
            this.session = session;
        }

        @Override
        public boolean hasNext() {
            return wrapped.hasNext();
        }

        @Override
        public E next() {
            // This is an unchecked cast; an element of the wrong type fails only where the caller
            // uses it as E.
            return (E) wrapped.next();
        }

        @Override
        public void remove() {
            wrapped.remove();
        }
    }

    /**
     * Only SET and SEQUENCE have scalar implementations; any other collection type throws
     * IllegalEnumConstantException.
     */
    static <E> ScalarCollection<E> createFromNameAndTypes(PgxSession session, String collectionName,
                                                          CollectionType collectionType, PropertyType contentType) {
        switch (collectionType) {
            case SET:
                return new ScalarSet<>(session, collectionName, contentType);
            case SEQUENCE:
                return new ScalarSequence<>(session, collectionName, contentType);
            default:
                throw new IllegalEnumConstantException(collectionType);
        }
    }
}
