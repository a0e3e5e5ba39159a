package oracle.pgx.api;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.ScalarValue;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;

/**
 * A Scalar encapsulates a primitive value (Double, Float) or pgx entity (Vertex/Edge)
 */
public class Scalar<V> extends PgxManagedObject {

    private final Core core;
    private final PgxSession session;
    private final PgxGraph graph;
    private final String scalarName;
    private final PropertyType type;
    private final int dimension;

    /**
     * Turns a raw server value into a PgxVertex or PgxEdge for entity types; every other type is
     * cast through unchanged.
     */
    private V wrap(Object val) {
        switch (getType()) {
            case VERTEX:
                return (V) new PgxVertex<>(graph, (Comparable) val);
            case EDGE:
                return (V) new PgxEdge(graph, (Long) val);
            default:
                return (V) val;
        }
    }

    private static Class<?> expectedTypeClass(PropertyType type) {
        switch (type) {
            case VERTEX:
                return PgxVertex.class;
            case EDGE:
                return PgxEdge.class;
            default:
                return type.getTypeClass();
        }
    }

    /**
     * A null value always passes. Otherwise the class must match exactly: PgxVect when dimension >
     * 0, else the class expected for the type. A subclass of the expected class is rejected.
     */
    private void typeCheck(V val) {
        if (val == null) {
            return;
        }
        Class<?> expect;
        if (dimension > 0) {
            expect = PgxVect.class;
        } else {
            expect = expectedTypeClass(getType());
        }
        if (val.getClass() != expect) {
            throw new IllegalArgumentException(ErrorMessages.getMessage("ILLEGAL_SCALAR_VALUE_TYPE", getName(), expect.getSimpleName(), val.getClass().getSimpleName()));
        }
    }

    /**
     * Vertex and edge values are sent as their IDs, and null is sent as null.
     */
    private Object unwrapVal(V val) {
        if (val != null && type.isNodeOrEdge()) {
            return ((PgxEntity) val).getId();
        } else {
            return val;
        }
    }

    Scalar(PgxGraph graph, String scalarName, PropertyType type) {
        this.graph = graph;
        this.scalarName = scalarName;
        this.type = type;
        this.core = this.graph.getSession().getCore();
        this.session = this.graph.getSession();
        // Scalars built with this constructor are never vectors.
        this.dimension = 0;
    }
    
    Scalar(PgxGraph graph, String scalarName, PropertyType type, int dimension) {
        this.graph = graph;
        this.scalarName = scalarName;
        this.type = type;
        this.core = this.graph.getSession().getCore();
        this.session = this.graph.getSession();
        this.dimension = dimension;
    }

    /**
     * Returns the name of this scalar.
     *
     * @return the name of this scalar
     */
    @Override
    public String getName() {
        return scalarName;
    }

    public PgxGraph getGraph() {
        return graph;
    }

    @Override
    PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
        return core.destroyScalar(session.getId(), scalarName, ignoreNotFound);
    }

    /**
     * Get this scalar's property type.
     *
     * @return the property type of this scalar
     */
    public PropertyType getType() {
        return type;
    }
    
    /**
     * Get this scalar's dimension. Vector scalars have dimension > 0.
     * 
     * @return the dimension of this scalar
     */
    public int getDimension() {
        return dimension;
    }

    public PgxFuture<V> getAsync() {
        return core.getScalarValue(session.getId(), scalarName).thenApply((ScalarValue::getValue)).thenApply(this::wrap);
    }

    public PgxFuture<Void> setAsync(V value) {
        // A failure in the type check or the conversion is returned as a failed future rather than
        // thrown; set then surfaces it through ExecutionException.
        try {
            typeCheck(value);
            Object obj = unwrapVal(value);
            return core.setScalarValue(session.getId(), scalarName, obj);
        } catch (Throwable e) {
            return PgxFuture.exceptionallyCompletedFuture(e);
        }
    }
    
    @Override
    public String toString() {
    	return toString(entry("name", this.getName()), entry("type", this.getType().toKey()), entry("graph", this.getGraph().getName()));
    }

    /* ======================================
     * Blocking API
     * ====================================== */


    /**
     * Get the current value of this scalar.
     *
     * @return the current value
     * @throws java.util.concurrent.ExecutionException if the operation failed
     * @throws java.lang.InterruptedException if the waiting thread was interrupted
     */
    public V get() throws ExecutionException, InterruptedException {
        return getAsync().get();
    }

    /**
     * Set scalar value.
     *
     * @param value the new value
     * @throws java.util.concurrent.ExecutionException if the operation failed
     * @throws java.lang.InterruptedException if the waiting thread was interrupted
     */
    public void set(V value) throws ExecutionException, InterruptedException {
        setAsync(value).get();
    }
}
