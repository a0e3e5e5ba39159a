/*
 * Vertex collections hold the IDs of one graph's vertices. The bulk add and remove methods take
 * raw IDs, wrap each one in a PgxVertex through a shared boxing function, and pass the result to
 * the inherited entity-based overloads. Iteration reads IDs through a CollectionProxy and wraps
 * them the same way.
 */
package oracle.pgx.api;

import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;

/**
 * Vertex collection.
 * <p>
 * Abstract class that represents generic vertex collections.
 *
 * @param <ID>
 *            the type of vertex ID
 */
public abstract class VertexCollection<ID> extends GraphEntityCollection<PgxVertex<ID>, ID> {

    /**
     * getGraph() is called each time the function runs, not once at construction, so each boxed
     * vertex is tied to this collection's graph.
     */
    private final Function<ID, PgxVertex<ID>> boxer = id -> new PgxVertex<>(getGraph(), id);

    VertexCollection(final PgxGraph graph, final String collectionName, final CollectionType type) {
        super(graph, collectionName, type, EntityType.VERTEX);
    }

    /**
     * Returns the type of the vertex IDs.
     *
     * @return the type of the vertex IDs
     */
    @Override
    public IdType getIdType() {
        return getGraph().getVertexIdType();
    }

    @SafeVarargs
    @Override
    public final void addAllById(final ID... ids) throws ExecutionException, InterruptedException {
        // The by-ID and plain varargs forms behave the same: both box every ID and delegate to the
        // inherited addAll.
        this.addAll(box(boxer, ids));
    }

    @SafeVarargs
    @Override
    public final void addAll(final ID... ids) throws ExecutionException, InterruptedException {
        this.addAll(box(boxer, ids));
    }

    @SafeVarargs
    @Override
    public final void removeAllById(final ID... ids) throws ExecutionException, InterruptedException {
        this.removeAll(box(boxer, ids));
    }

    @SafeVarargs
    @Override
    public final void removeAll(final ID... ids) throws ExecutionException, InterruptedException {
        this.removeAll(box(boxer, ids));
    }

    @Override
    protected GraphEntityCollection.GraphEntityProxyIterator<PgxVertex<ID>, ID> newProxyIterator(
            CollectionProxy proxy) {
        // The graph is passed along so that newEntityObject can attach each ID it reads to this
        // collection's graph.
        return new NodeProxyIterator<>(getGraph(), proxy);
    }

    private static class NodeProxyIterator<ID> extends GraphEntityCollection.GraphEntityProxyIterator<PgxVertex<ID>, ID> {

        NodeProxyIterator(PgxGraph graph, CollectionProxy proxy) {
            super(graph, proxy);
        }

        @Override
        protected PgxVertex<ID> newEntityObject(final ID id) {
            return new PgxVertex<>(graph, id);
        }

    }
}
