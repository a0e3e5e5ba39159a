/*
 * Sends map proxies as JSON descriptors and turns received descriptors back into remote proxies.
 * marshal wraps the given map in a PaginatedMapProxy and stores it in the shared proxyMap under a
 * fresh random UUID, then writes that UUID with the map's name, size, and key and value types.
 * unmarshal reads such a descriptor and asks the RemoteMapProxyFactory to build a proxy for the
 * stored session from the same fields. Each public constructor sets up one direction only: with a
 * session and factory, marshal throws IllegalStateException; with a proxy map, unmarshal does.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.common.pojo.MapProxyResponse;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.PaginatedMapProxy;
import oracle.pgx.common.util.RemoteMapProxyFactory;

/**
 * Marshaler for MapProxies
 */
public class MapProxyMarshaler<K, V> implements Marshaler<MapProxy<K, V>> {

    private final String sessionId;
    private final RemoteMapProxyFactory mapProxyFactory;
    /**
     * Registry of marshaled maps keyed by proxy id. This class only adds entries and never removes
     * them.
     */
    private final Map<String, PaginatedMapProxy<K, V>> proxyMap;

    public MapProxyMarshaler(String sessionId, RemoteMapProxyFactory factory) {
        this(sessionId, factory, null);
    }

    public MapProxyMarshaler(Map<String, PaginatedMapProxy<K, V>> proxyMap) {
        this(null, null, proxyMap);
    }

    /**
     * Any argument may be null, and each null disables the direction that needs it.
     */
    protected MapProxyMarshaler(String sessionId, RemoteMapProxyFactory factory, Map<String, PaginatedMapProxy<K, V>> proxyMap) {
        this.sessionId = sessionId;
        this.mapProxyFactory = factory;
        this.proxyMap = proxyMap;
    }

    @Override
    public MapProxy<K, V> unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {

        if (mapProxyFactory == null) {
            throw new IllegalStateException("map proxy factory is not set");
        }

        if (sessionId == null) {
            throw new IllegalStateException("session is not set");
        }

        MapProxyResponse response = JsonUtil.OBJECT_MAPPER.readValue(jsonString, MapProxyResponse.class);
        MapProxy<K,V> ret = mapProxyFactory.createRemoteMapProxy(sessionId,
            response.proxyId, response.size, response.keyType, response.keyNodeEdgeValueType,
            response.valueType, response.valueNodeEdgeValueType, response.mapName);
        return ret;
    }

    @Override
    public String marshal(MapProxy<K, V> object) throws JsonGenerationException, JsonMappingException, IOException {

        if (proxyMap == null) {
            throw new IllegalStateException("proxy map is not set");
        }

        // A new random id per call keeps separate marshals of the same map as distinct entries.
        String proxyUUID = UUID.randomUUID().toString();

        // The entry is stored before the response is built, so the id sent out already resolves in
        // proxyMap.
        proxyMap.put(proxyUUID, new PaginatedMapProxy<>(object));

        MapProxyResponse response = new MapProxyResponse(proxyUUID, object.getBaseUri());
        response.proxyId = proxyUUID;
        response.mapName = object.getMapName();
        // size() is read at this point, so the descriptor records the size at marshal time.
        response.size = object.size();
        response.keyType = object.getKeyType();
        response.keyNodeEdgeValueType = object.getKeyNodeEdgeValueType();
        response.valueType = object.getValueType();
        response.valueNodeEdgeValueType = object.getValueNodeEdgeValueType();
        String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(response);
        return jsonString;
    }
}
