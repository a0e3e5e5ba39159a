/*
 * Declares asynchronous lookups on a graph's structure in a session. These fetch random, existing
 * or specific entities, a vertex's neighbors, edges and edge count in a direction, and the vertex
 * at one end of an edge, with ids passed as plain Objects.
 */
package oracle.pgx.api.internal;

import java.util.Collection;
import java.util.PrimitiveIterator;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.Either;
import oracle.pgx.common.types.Direction;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;

public interface CoreGraphTopologyApi {

    /**
     * Deprecated shortcut that asks getRandomEntity for a VERTEX and returns the generic result as
     * Object.
     */
    @Deprecated
    default PgxFuture<Object> getRandomNode(String sessionId, String graph) {
        return getRandomEntity(sessionId, graph, EntityType.VERTEX);
    }

    <ID, V> PgxFuture<V> getRandomEntity(String sessionId, String graph, EntityType entityType);

    /**
     * The Either result lets an implementation answer with Vertex objects or with raw ids;
     * getEdges likewise answers with Edge objects or a primitive long iterator.
     */
    PgxFuture<Either<Collection<Vertex>, Iterable<Object>>> getNeighbors(String sessionId, String graph,
                                                                         Object vertex, Direction direction,
                                                                         IdType requestedIdType);

    PgxFuture<Either<Collection<Edge>, PrimitiveIterator.OfLong>> getEdges(String sessionId, String graphName,
                                                     Object vertex, Direction direction);

    PgxFuture<Long> getEdgeCount(String sessionId, String graph, Object vertex, Direction direction);

    PgxFuture<Vertex> getVertexFromEdge(String sessionId, String graph, Object edge, Direction direction);

    PgxFuture<Boolean> exists(String sessionId, String graph, EntityType type, IdType idType, Object id);

    <ID, V> PgxFuture<V> getEntity(String sessionId, String graph, EntityType type, IdType type1, Object id);

}
