/*
 * Declares asynchronous operations on named maps in a session: creating them, setting and removing
 * entries, extracting the top k into a property, obtaining a typed proxy and destroying them.
 */
package oracle.pgx.api.internal;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.Self;
import oracle.pgx.common.pojo.MapInfo;
import oracle.pgx.common.types.PropertyType;

public interface CoreMapApi {

    /**
     * The graph-bound overload resolves to a Self, while the session-level overload without a
     * graph name resolves to a MapInfo.
     */
    PgxFuture<Self> createMap(String sessionId, String graphName, PropertyType keyType, PropertyType valueType, String mapName);

    PgxFuture<MapInfo> createMap(String sessionId, PropertyType keyType, PropertyType valueType, String mapName);

    PgxFuture<Void> extractTopKFromMap(String sessionId, String mapName, String destinationPropertyName, int k);

    PgxFuture<Boolean> removeMapEntry(String sessionId, String mapName, Object key);

    PgxFuture<Object> setMapEntry(String sessionId, String mapName, Object key, Object value);

    PgxFuture<Void> destroyMap(String sessionId, String mapName, boolean async);

    <K,V> PgxFuture<MapProxy<K, V>> getMapProxy(String sessionId, String mapName);
}
