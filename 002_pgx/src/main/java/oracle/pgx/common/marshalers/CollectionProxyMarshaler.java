/*
 * Turns a collection proxy into a JSON reply holding an id, size, collection type and value type,
 * and turns such a reply back into a remote proxy. Marshal registers a PaginatedCollectionProxy
 * wrapper under a random UUID in the proxy map and sends the UUID as proxyId. Unmarshal passes
 * that proxyId, the collection type, size and value type to the factory together with the session
 * id. An instance built with a map can only marshal, one built with a session id and factory can
 * only unmarshal, and the other call throws IllegalStateException.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.pojo.CollectionProxyResponse;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.PaginatedCollectionProxy;
import oracle.pgx.common.util.RemoteCollectionProxyFactory;

/**
 * Marshaler for the {@link CollectionProxy} class
 */
public class CollectionProxyMarshaler implements Marshaler<CollectionProxy> {

    private final String sessionId;
    private final RemoteCollectionProxyFactory collectionProxyFactory;
    private final Map<String, PaginatedCollectionProxy> proxyMap;

    /**
     * Constructs the marshaler from given session id and factory
     * @param sessionId the session id of the proxy
     * @param factory the factory used to create the collection proxy
     */
    public CollectionProxyMarshaler(String sessionId, RemoteCollectionProxyFactory factory) {
        this(sessionId, factory, null);
    }

    /**
     * Constructs the marshaler from given map
     * @param proxyMap the map used to put new remote collection proxies
     */
    public CollectionProxyMarshaler(Map<String, PaginatedCollectionProxy> proxyMap) {
        this(null, null, proxyMap);
    }

    /**
     * Common target of both public constructors; the fields for the direction not served are left
     * null.
     */
    protected CollectionProxyMarshaler(String sessionId, RemoteCollectionProxyFactory factory, Map<String, PaginatedCollectionProxy> proxyMap) {
        this.sessionId = sessionId;
        this.collectionProxyFactory = factory;
        this.proxyMap = proxyMap;
    }

    @Override
    public CollectionProxy unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        if (collectionProxyFactory == null) {
            throw new IllegalStateException("collection proxy factory is not set");
        } if (sessionId == null) {
            throw new IllegalStateException("session is not set");
        }

        CollectionProxyResponse response = JsonUtil.OBJECT_MAPPER.readValue(jsonString, CollectionProxyResponse.class);
        CollectionProxy ret = collectionProxyFactory.createRemoteCollectionProxy(sessionId, response.proxyId, response.collectionType, response.size, response.valueType);
        return ret;
    }

    @Override
    public String marshal(CollectionProxy proxy)
            throws JsonGenerationException, JsonMappingException, IOException {
        if (proxyMap == null) {
            throw new IllegalStateException("proxy map is not set");
        }

        String proxyUUID = UUID.randomUUID().toString();

        // The value type stays null for an empty collection; otherwise it is taken from the class
        // of the first element the iterator returns, so a collection whose elements have mixed
        // classes reports only the first one's type.
        PropertyType valueType = null;
        if (proxy.size() > 0) {
            Object firstElement = proxy.iterator().next();
            valueType = PropertyType.getTypeFor(firstElement.getClass());
        }
        CollectionType collectionType = proxy.getType();

        // The map keeps a wrapper built with the collection type rather than the proxy itself,
        // keyed by the same UUID that is written as proxyId below.
        proxyMap.put(proxyUUID, new PaginatedCollectionProxy(proxy, collectionType));

        CollectionProxyResponse response = new CollectionProxyResponse(proxyUUID, proxy.getBaseUri());
        response.proxyId = proxyUUID;
        response.size = proxy.size();
        response.valueType = valueType;
        response.collectionType = collectionType;

        String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(response);
        return jsonString;
    }
}
