/*
 * Declares the asynchronous operations on named collections in a session. Collections can be
 * created empty, from a graph filter, from a component or as copies. Their contents can be changed
 * and queried, proxies over them obtained, and the collections destroyed. Every call names the
 * session first and returns a PgxFuture, and collections are addressed by name, with graph-bound
 * variants also naming the graph.
 */
package oracle.pgx.api.internal;

import java.util.Collection;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.common.pojo.CollectionInfo;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

public interface CoreCollectionApi {

    /**
     * Overload for collections of graph entities, taking a graph name and an entity type; the next
     * overload has no graph and types its elements by a PropertyType instead.
     */
    PgxFuture<CollectionInfo> createCollection(String sessionId, String graphName, CollectionType elementType,
                                               EntityType entityType, String name);

    PgxFuture<CollectionInfo> createCollection(String sessionId, CollectionType elementType, PropertyType propertyType,
                                               String name);

    PgxFuture<CollectionInfo> createCollectionFromFilter(String sessionId, String graphName, CollectionType elementType,
                                                         GraphFilter filter, String name);

    PgxFuture<CollectionInfo> cloneCollection(String sessionId, String collectionNameToClone, String name);

    PgxFuture<CollectionInfo> toMutableCollection(String sessionId, String collectionName, String name);

    PgxFuture<Boolean> isCollectionMutable(String sessionId, String collectionName);

    <E> PgxFuture<String> addAllToCollection(String sessionId, String collectionName, Collection<E> elements);

    <E> PgxFuture<String> removeAllFromCollection(String sessionId, String collectionName, Collection<E> elements);

    /**
     * Resolves to a String, as the add and remove calls above do, rather than to Void.
     */
    PgxFuture<String> clearCollection(String sessionId, String collectionName);

    PgxFuture<Void> destroyCollection(String sessionId, String collectionName, boolean force);

    PgxFuture<Void> destroyWrappedCollection(String sessionId, String collectionName, boolean force);

    PgxFuture<CollectionProxy> getCollectionProxy(String sessionId, String collectionName);

    /**
     * Looks the proxy up by a component id and a numeric mode, unlike getCollectionProxy, which
     * takes a collection name.
     */
    PgxFuture<CollectionProxy> getComponentCollectionProxy(String sessionId, String componentId, long mode);

    PgxFuture<CollectionInfo> createCollectionFromComponent(String sessionId, String graphName, long componentId,
                                                            String collectionName);

    <ID> PgxFuture<Boolean> containsElement(String sessionId, String collectionName, ID element);

    <E> PgxFuture<Boolean> containsElementWrappedCollection(String sessionId, String collectionName, long id, E element);

    /**
     * getCollections lists the collections of one graph, while getCollection fetches a single one
     * by name within that graph.
     */
    PgxFuture<Collection<CollectionInfo>> getCollections(String sessionId, String graphName);

    PgxFuture<CollectionInfo> getCollection(String sessionId, String graphName, String collectionName);

}
