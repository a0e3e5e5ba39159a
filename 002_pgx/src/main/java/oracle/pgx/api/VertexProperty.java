package oracle.pgx.api;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * A property mapped to the vertices of a graph.
 *
 * @param <ID>
 *            type of the vertex IDs
 * @param <V>
 *            type of the property
 */
public class VertexProperty<ID, V> extends Property<ID, PgxVertex<ID>, V> {
    /**
     * A {@code null} set, used to refer to all vertex properties.
     */
    public static final Set<VertexProperty<?, ?>> ALL = null;
    /**
     * An empty set, used to refer to no vertex property at all.
     */
    public static final Set<VertexProperty<?, ?>> NONE = Collections.emptySet();

    @SuppressWarnings("unchecked")
    VertexProperty(final PgxGraph graph, final oracle.pgx.api.internal.Property pr) {
        super(graph, pr);
    }

    /**
     * This factory is handed to the internal expand and clone operations, so each resulting
     * property is wrapped as a vertex property of the same graph.
     */
    @SuppressWarnings("unchecked")
    private <V> Function<oracle.pgx.api.internal.Property, VertexProperty<ID, V>> getConstructor() {
        return (property) -> new VertexProperty<>(graph, property);
    }

    protected VertexProperty(final PgxGraph graph, final oracle.pgx.api.internal.Property pr, boolean label) {
        super(graph, pr, label);
    }

    /**
     * Extracts one new vertex property for each value a property of type Map has.
     * <p>
     * If this vertex property is a property of type {@code Map<Object, T>},
     * a new property of type T is created for every possible key in the map.
     * <p>
     * For example: if you have a vertex property {@code phoneOfContact} consisting of values like {home : 123, office: 456}
     * you will get one new property for the key {@code home} and one for the key {@code office}.
     *
     * @param <S>
     *            the valueType of the properties
     *
     * @return a list of new properties encapsulating each one of the possible keys in the map that created it
     */
    public <S> PgxFuture<List<VertexProperty<ID, S>>> expandAsync() {
        // A null prefix stands for no prefix on the new property names.
        return this.expandAsync(null);
    }

    /**
     * Expand and prefix the property names.
     *
     * @param namePrefix
     *            the prefix to add to new property names
     *
     * @param <S>
     *            the valueType of the properties
     *
     * @return a list of new properties encapsulating each one of the possible keys in the map that created it
     *
     * @see #expandAsync()
     */
    public <S> PgxFuture<List<VertexProperty<ID, S>>> expandAsync(String namePrefix) {
        return internalExpand(getConstructor(), namePrefix);
    }

    /**
     * Creates an equivalent clone of this vertex property with a generated name.
     *
     * @return A new property with the same values and type of this property but a different name
     */
    public PgxFuture<VertexProperty<ID, V>> cloneAsync() {
        // A null name means a generated name is used for the clone.
        return this.cloneAsync(null);
    }

    /**
     * Creates an equivalent clone of this vertex property that contains the same values and property type but with the name
     * provided instead.
     *
     * @param newPropertyName The name of the new vertex property clone
     * @return A new vertex property with the given name
     */
    public PgxFuture<VertexProperty<ID, V>> cloneAsync(String newPropertyName) {
        return internalClone(newPropertyName, getConstructor());
    }


    @Override
    protected PgxVertex<ID> getEntity(ID entityId) {
        // Maps an entity ID to a vertex of this property's graph.
        return new PgxVertex<>(getGraph(), entityId);
    }

    @Override
    public VertexProperty<ID, V> clone() {
        // An override of clone cannot declare ExecutionException or InterruptedException. Both are
        // therefore wrapped in an unchecked RuntimeException with the original as cause.
        try {
            return cloneAsync().get();
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * @see #cloneAsync(String)
     */
    public VertexProperty<ID, V> clone(final String newPropertyName)
            throws ExecutionException, InterruptedException {
        return cloneAsync(newPropertyName).get();
    }

    /**
     * @see #expandAsync()
     */
    public <S> List<VertexProperty<ID, S>> expand() throws ExecutionException, InterruptedException {
        return this.<S>expandAsync().get();
    }

    /**
     * @see #expandAsync(String)
     */
    public <S> List<VertexProperty<ID, S>> expand(String namePrefix)
            throws ExecutionException, InterruptedException {
        return this.<S>expandAsync(namePrefix).get();
    }
}
