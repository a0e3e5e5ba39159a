package oracle.pgx.api;

import oracle.pgx.common.types.CollectionType;

/**
 * Vertex sequence.
 * <p>
 * Vertex sequences are ordered collections of vertices of a given graph.
 *
 * @param <ID>
 *            the type of vertex ID
 *
 */
public class VertexSequence<ID> extends VertexCollection<ID> {

    VertexSequence(final PgxGraph graph, final String collectionName) {
        super(graph, collectionName, CollectionType.SEQUENCE);
    }

    @Override
    protected PgxCollection<PgxVertex<ID>, ID> createCollection(String targetName) {
        // Copies stay sequences, so a copy keeps the ordered kind of its source.
        return new VertexSequence<>(getGraph(), targetName);
    }
}
