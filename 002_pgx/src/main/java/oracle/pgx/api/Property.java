package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.common.Entry;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;

/**
 * Represents a property on graph entities, i.e. vertices or edges.
 *
 * This type provides access to an entity's property.
 *
 * Available methods provide read-only and, if available, write access.
 *
 * @param <ID> (for Vertex Properties): Vertex ID Type
 *             (for Edge Properties): {@code Long}
 * @param <K>  entity type: {@link PgxVertex} or {@link PgxEdge}
 * @param <V>  value type of the property; vertex and edge values are wrapped as {@link PgxVertex} or {@link PgxEdge}
 *
 */
@SuppressWarnings("unused")
public abstract class Property<ID, K extends PgxEntity<ID>, V>  extends PgxManagedObject implements Cloneable {

    /**
     * The session ID and graph name are captured once at construction, and every core call below
     * addresses the property through them.
     */
    protected final Core core;
    protected final String sessionId;
    protected final PgxGraph graph;
    protected final String graphName;
    protected final EntityType entityType;
    protected final PropertyType type;
    protected final int dimension;
    protected final boolean transientFlag;
    protected final boolean labelFlag;

    /**
     * Holds the first proxy fetched by getProxy; it stays empty until the first read and is then
     * reused for all later reads.
     */
    protected final AtomicReference<PropertyProxy<V>> cachedProxy;
    /**
     * The name can change after construction through renameAsync, so every core call reads it at
     * call time rather than keeping a copy.
     */
    protected final AtomicReference<String> propertyName;

    Property(PgxGraph graph, oracle.pgx.api.internal.Property pr) {
        this(graph, pr, false);
    }
    
    /**
     * The label flag is only forwarded to getPropertyProxy; the two-argument constructor passes
     * false.
     */
    Property(PgxGraph graph, oracle.pgx.api.internal.Property pr, boolean label) {
        this.graph = graph;
        this.sessionId = this.graph.getSession().getId();
        this.core = this.graph.getSession().getCore();
        this.graphName = graph.getName();
        this.entityType = pr.getEntityType();
        this.type = pr.getType();
        this.dimension = pr.getDimension();
        this.propertyName = new AtomicReference<>(pr.getName());
        this.transientFlag = pr.isTransient();
        this.labelFlag = label;
        this.cachedProxy = new AtomicReference<>();
    }

    protected abstract K getEntity(ID id);

    /**
     * Returns the graph.
     *
     * The graph this property has been loaded to.
     *
     * @return The graph
     */
    public PgxGraph getGraph() {
        return graph;
    }

    /**
     * Returns the property's entity type.
     *
     * @return property's entity type
     */
    public EntityType getEntityType() {
        return entityType;
    }

    /**
     * Get the name of the property.
     *
     * Retrieves the name of this property.
     *
     * @return String The name of this property
     */
    @Override
    public String getName() {
        return propertyName.get();
    }
    
    /**
     * Get the dimension of the property. Returns 0 for scalar property
     * 
     * @return int The dimension of this property
     */
    public int getDimension() {
        return dimension;
    }

    /**
     * Returns true if the property is a vector property.
     *
     *
     * @return true, if the property is a vector property, false if it is a scalar
     */
    public boolean isVectorProperty() {
        // A dimension of 0 means scalar, so a property of dimension 3 counts as a vector property.
        return getDimension() > 0;
    }
    /**
     * Check if the property is transient.
     *
     * @return whether this property is transient or not
     */
    public boolean isTransient() {
        return this.transientFlag;
    }

    @Override
    PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
        return core.destroyProperty(sessionId, graphName, propertyName.get(), entityType, ignoreNotFound);
    }

    /**
     * Get type of values managed by this property.
     *
     * Returns the type of values of this property.
     *
     * @return PropertyType The type of values of this property
     */
    public PropertyType getType() {
        return type;
    }

    /**
     * Set value for an entity.
     *
     * @param key   the entity
     * @param value the value
     * @return an empty object wrapped in a {@link PgxFuture}, signifying completion
     */
    public PgxFuture<Void> setAsync(K key, V value) {
        return setValuesAsync(Collections.singletonMap(key, value));
    }

    /**
     * Set the values for multiple entities.
     *
     * @param values map which maps from entity references to values
     * @return an empty object wrapped in a {@link PgxFuture}, signifying completion
     */
    public PgxFuture<Void> setValuesAsync(Map<K, V> values) {
        // Passes a null default value to the two-argument overload.
        return setValuesAsync(values, null);
    }

    /**
     * Set the values for multiple entities, and assign a default value to all other entities.
     *
     * @param values       map which maps from entity references to values
     * @param defaultValue default value to set in the property for all other entities
     * @return an empty object wrapped in a {@link PgxFuture}, signifying completion
     */
    public PgxFuture<Void> setValuesAsync(Map<K, V> values, V defaultValue) {
        // The request map is keyed by entity ID, not entity object; two entities with the same ID
        // collapse to one entry, and the later one in iteration order wins.
        Map<Object, V> map = new HashMap<>(values.size());
        for (Map.Entry<K, V> entry : values.entrySet()) {
            // Each value goes through unwrap before it is sent, and so does the default value on
            // the next line.
            map.put(entry.getKey().getId(), (V) unwrap(entry.getValue()));
        }
        return core.setProperty(sessionId, graphName, propertyName.get(), entityType, map, (V) unwrap(defaultValue));
    }

    /**
     * Set all properties to the specified value.
     *
     * @param value the value
     * @return an empty object wrapped in a {@link PgxFuture}, signifying completion
     */
    public PgxFuture<Void> fillAsync(V value) {
        return core.fillProperty(sessionId, graphName, propertyName.get(), unwrap(value), entityType);
    }


    /**
     * Rename a property.
     *
     * Renames a property, while retaining all values.
     *
     * Returns a {@link PgxFuture} of the empty value which completes once the Property was renamed. The renamed
     * Property is not returned, as a rename operation does not return a new instance.
     *
     * @param newPropertyName new name of property
     * @return PgxFuture object representing the result of the renaming operation.
     */
    public PgxFuture<Void> renameAsync(String newPropertyName) {
        // The local name changes only after the server reports a successful rename; if the rename
        // fails, the old name stays in place.
        return core.renameProperty(sessionId, graphName, propertyName.get(), entityType, newPropertyName)
                .thenAccept((res) -> this.propertyName.set(newPropertyName));
    }

   
    /**
     * Publishes this property.
     *
     * @return a {@link PgxFuture} signifying completion of the operation.
     */
    public PgxFuture<Void> publishAsync() {
        return core.publishProperty(sessionId, graphName, propertyName.get(), entityType);
    }


    /**
     * Returns true if the property is published.
     *
     * @return a {@link PgxFuture} {@code Boolean} object representing whether this property is published or not
     */
    public PgxFuture<Boolean> isPublishedAsync() {
        return core.isPropertyPublished(sessionId, graphName, propertyName.get(), entityType);
    }



    /**
     * Produces a json String describing this object.
     * The format may change and is intended as debug aid.
     *
     * @return a json String for debugging
     */
    @Override
    public String toString() {
        // This is debug output only; it lists name, type key and graph name.
        return toString(entry("name", this.getName()), entry("type", this.getType().toKey()),
                entry("graph", this.getGraph().getName()));
    }

    public PgxFuture<Long> sizeAsync() {
        return getProxy().thenApply(PropertyProxy::size);
    }

    public PgxFuture<V> getAsync(ID id) {
        return getProxy().thenApply(proxy -> wrap(proxy.getValueFor(id), this.getType(), this.graph));
    }

    public PgxFuture<V> getAsync(K key) {
        return getAsync(key.getId());
    }

    public PgxFuture<EntryIterable<ID, K, V>> getValuesAsync() {
        // Entries are wrapped lazily, one per iteration step, by ProxyIterator.
        return getProxy().thenApply(proxy -> new ProxyIterable(proxy.getValues()));
    }

    public PgxFuture<EntryIterable<ID, K, V>> getTopKValuesAsync(int k) {
        // k is passed to the proxy unchecked; its range is enforced there or not at all.
        return getProxy().thenApply(proxy -> new ProxyIterable(proxy.getTopKValues(k)));
    }

    public PgxFuture<EntryIterable<ID, K, V>> getBottomKValuesAsync(int k) {
        return getProxy().thenApply(proxy -> new ProxyIterable(proxy.getBottomKValues(k)));
    }

    /**
     * The server clones the property under the new name, and the constructor turns the returned
     * description into the subclass instance.
     */
    protected <P extends Property<ID, K, V>> PgxFuture<P> internalClone(String newPropertyName, Function<oracle.pgx.api.internal.Property, P> constructor) {
        return core.cloneProperty(sessionId, graphName, propertyName.get(), entityType, newPropertyName)
                .thenApply(constructor::apply);

    }

    protected <S, P extends Property<ID, K, S>> PgxFuture<List<P>> internalExpand(Function<oracle.pgx.api.internal.Property, P> constructor, String namePrefix) {
        // Only vector properties can be expanded; a scalar yields an already failed future instead
        // of throwing.
        if (!isVectorProperty()) {
            return PgxFuture.exceptionallyCompletedFuture(new IllegalStateException(ErrorMessages.getMessage("CANNOT_EXPAND_SCALAR_PROPERTY")));
        }
        return core.expand(sessionId, graphName, propertyName.get(), entityType, namePrefix)
                .thenApply(prs -> {
                    // Builds one wrapped property per returned description, in the order the
                    // server returned them.
                    List<P> props = new ArrayList<>(prs.size());
                    for (oracle.pgx.api.internal.Property pr : prs) {
                        props.add(constructor.apply(pr));
                    }
                    return props;
                });
    }


    /**
     * On the first call the proxy is fetched and cached. Concurrent first calls may each fetch
     * one, and the last to finish replaces the cached value.
     */
    protected PgxFuture<PropertyProxy<V>> getProxy() {
        PropertyProxy<V> cached = cachedProxy.get();
        if (cached != null) {
            return PgxFuture.completedFuture(cached);
        } else
            return core.<V>getPropertyProxy(sessionId, graphName, propertyName.get(), entityType, labelFlag)
                    .thenApply(proxy -> {
                        cachedProxy.set(proxy);
                        return proxy;
                    });
    }

    /**
     * Vertex values become PgxVertex objects built from their raw ID, and edge values become
     * PgxEdge objects built from a Long ID; all other types are returned unchanged.
     */
    public static <V> V wrap(V value, PropertyType type, PgxGraph graph) {
        switch (type) {
            case VERTEX:
                return (V) new PgxVertex<>(graph, (Comparable) value);
            case EDGE:
                return (V) new PgxEdge(graph, (Long) value);
            default:
                return value;
        }
    }

    /**
     * Each call to iterator() wraps a fresh proxy iterator, so the iterable can be traversed more
     * than once if the proxy allows it.
     */
    protected class ProxyIterable implements EntryIterable<ID, K, V> {
        private final Iterable<Map.Entry<Object, V>> wrapped;

        ProxyIterable(Iterable<Map.Entry<Object, V>> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public Iterator<Map.Entry<K, V>> iterator() {
            return new ProxyIterator(wrapped.iterator());
        }
    }

    private class ProxyIterator implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<Object, V>> wrapped;

        ProxyIterator(Iterator<Map.Entry<Object, V>> wrapped) {
            this.wrapped = wrapped;
        }

        @Override
        public boolean hasNext() {
            return wrapped.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
            // The raw key is turned into an entity through getEntity, and the value is wrapped by
            // property type; each call allocates a new Entry.
            Map.Entry<Object, V> entry = wrapped.next();
            K key = Property.this.getEntity((ID) entry.getKey());
            return new Entry<K, V>(key, Property.wrap(entry.getValue(), Property.this.getType(), Property.this.graph));
        }

        @Override
        public void remove() {
            // Removal is delegated to the proxy iterator and succeeds or fails as that iterator
            // does.
            wrapped.remove();
        }
    }

    /* ======================================
     * Blocking API
     * ====================================== */

    /**
     * Set the value for an entity.
     *
     * @param key   the entity
     * @param value the value
     */
    public void set(K key, V value) {
        // join rethrows a failure as an unchecked CompletionException; fill and the Scalar methods
        // use get and throw the checked ExecutionException instead.
        setAsync(key, value).join();
    }

    /**
     * Set the values for multiple entities.
     *
     * @param values map which maps from entity references to values
     */
    public void setValues(Map<K, V> values) {
        setValuesAsync(values).join();
    }

    /**
     * Set the values for multiple entities.
     *
     * @param values       map which maps from entity references to values
     * @param defaultValue default value to set in the property for all other entities
     */
    public void setValues(Map<K, V> values, V defaultValue) {
        setValuesAsync(values, defaultValue).join();
    }

    /**
     * Set all properties to the specified value.
     *
     * @param value the value
     * @throws java.util.concurrent.ExecutionException if the operation failed
     * @throws java.lang.InterruptedException if the waiting thread was interrupted
     */
    public void fill(V value) throws ExecutionException, InterruptedException {
        // Unlike the other blocking setters, this one uses get, so a failure arrives as a checked
        // ExecutionException.
        fillAsync(value).get();
    }

    /**
     * Set the name of the property.
     *
     * Sets the name of this property to the given value.
     *
     * @param newPropertyName String the new name of this property
     */
    public void rename(String newPropertyName) {
        renameAsync(newPropertyName).join();
    }

    
    /**
     * Returns the size of the property
     *
     * @return long The size of the property
     */
    public long size() {
        return sizeAsync().join();
    }

    /**
     * Returns the value of the property for the given entity id.
     *
     * @param id the entity id
     * @return the value of the property for the given entity id
     */
    public V get(ID id) {
        return getAsync(id).join();
    }

    /**
     * Returns the value of the property for the given entity.
     *
     * @param key the entity
     * @return the value of the property for the given entity
     */
    public V get(K key) {
        return getAsync(key).join();
    }

    /**
     * Returns an iterable of values of this property
     *
     * @return an iterable of values of this property
     */
    public EntryIterable<ID, K, V> getValues() {
        return getValuesAsync().join();
    }
    
    /**
     * Returns an iterable of top k values of this property
     *
     * @param k number of values to return
     * @return an iterable of top k values of this property
     */
    public EntryIterable<ID, K, V> getTopKValues(int k) {
        return getTopKValuesAsync(k).join();
    }
    
    /**
     * Returns an iterable of bottom k values of this property
     *
     * @param k number of values to return
     * @return an iterable of bottom k values of this property
     */    
    public EntryIterable<ID, K, V> getBottomKValues(int k) {
        return getBottomKValuesAsync(k).join();
    }

    /**
     * Publishes this property.
     */
    public void publish() {
        publishAsync().join();
    }

    
    /**
     * Returns true if the property is published.
     *
     * @return a {@code boolean} representing whether this property is published or not
     */    
    public boolean isPublished() {
        return isPublishedAsync().join();
    }
}
