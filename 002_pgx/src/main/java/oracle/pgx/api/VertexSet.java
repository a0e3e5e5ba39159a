package oracle.pgx.api;

import oracle.pgx.common.types.CollectionType;

/**
 * Vertex set.
 * <p>
 * Vertex sets are unordered collections of vertices of a given graph.
 *
 * @param <ID>
 *            type of the vertex ID
 *
 */
public class VertexSet<ID> extends VertexCollection<ID> {

    VertexSet(final PgxGraph graph, final String collectionName) {
        super(graph, collectionName, CollectionType.SET);
    }

    /**
     * Extracts the vertices with the top k values from the given map into this vertex set.
     *
     * @param targetMap map to extract the top k values from
     * @param k         number of elements to extract
     * @param <V>       data type of the values of the map
     * @return a {@code PgxFuture} representing the pending completion of the task
     */
    public <V extends Comparable<V>> PgxFuture<Void> extractTopKFromMapAsync(PgxMap<PgxVertex<ID>, V> targetMap, int k) {
        // Runs on the server and fills this set with the top k vertices. The map is passed only by
        // name, so it is resolved in this set's session.
        return core.extractTopKFromMap(getSessionId(), targetMap.getName(), getName(), k);
    }

    /**
     * @see #extractTopKFromMapAsync(PgxMap, int)
     */
    public <V extends Comparable<V>> void extractTopKFromMap(PgxMap<PgxVertex<ID>, V> targetMap, int k) {
        // Uses join rather than get, so failures surface as unchecked CompletionException and this
        // wrapper declares no checked exceptions.
        extractTopKFromMapAsync(targetMap, k).join();
    }

    @Override
    protected PgxCollection<PgxVertex<ID>, ID> createCollection(String targetName) {
        return new VertexSet<>(getGraph(), targetName);
    }
}
