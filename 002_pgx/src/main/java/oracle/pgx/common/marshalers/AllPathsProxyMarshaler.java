/*
 * Converts an all-paths proxy to and from a short JSON reply that carries only an id. An instance
 * built with a proxy map can marshal: it stores the proxy under a fresh random UUID and writes
 * that UUID as proxyId. An instance built with a session id and a factory can unmarshal: it reads
 * the proxyId back and asks the factory for a remote proxy bound to that session. Each method
 * checks only the state its own direction needs and throws IllegalStateException otherwise.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import oracle.pgx.api.internal.AllPathsProxy;
import oracle.pgx.common.pojo.AllPathsProxyResponse;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.RemoteAllPathsProxyFactory;

/**
 * Marshaler for the {@link AllPathsProxy} class
 */
public class AllPathsProxyMarshaler implements Marshaler<AllPathsProxy> {

    private final String sessionId;
    private final RemoteAllPathsProxyFactory allPathsProxyFactory;
    private final Map<String, AllPathsProxy> proxyMap;

    /**
     * Constructs the marshaler from given session id and factory
     * @param sessionId the session id of the proxy
     * @param factory the factory used to create the allPaths proxy
     */
    public AllPathsProxyMarshaler(String sessionId, RemoteAllPathsProxyFactory factory) {
        this(sessionId, factory, null);
    }

    /**
     * Constructs the marshaler from given map
     * @param proxyMap the map used to put new remote allPaths proxies
     */
    public AllPathsProxyMarshaler(Map<String, AllPathsProxy> proxyMap) {
        this(null, null, proxyMap);
    }

    /**
     * Both public constructors delegate here and pass null for the fields of the direction they do
     * not serve, so one instance supports only marshal or only unmarshal.
     */
    protected AllPathsProxyMarshaler(String sessionId, RemoteAllPathsProxyFactory factory, Map<String, AllPathsProxy> proxyMap) {
        this.sessionId = sessionId;
        this.allPathsProxyFactory = factory;
        this.proxyMap = proxyMap;
    }

    @Override
    public AllPathsProxy unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        // The factory is checked before the session, so when both are missing the factory message
        // is the one thrown.
        if (allPathsProxyFactory == null) {
            throw new IllegalStateException("allPaths proxy factory is not set");
        } if (sessionId == null) {
            throw new IllegalStateException("session is not set");
        }

        AllPathsProxyResponse response = JsonUtil.OBJECT_MAPPER.readValue(jsonString, AllPathsProxyResponse.class);
        AllPathsProxy ret = allPathsProxyFactory.createRemoteAllPathsProxy(sessionId, response.proxyId);
        return ret;
    }

    @Override
    public String marshal(AllPathsProxy proxy)
            throws JsonGenerationException, JsonMappingException, IOException {
        if (proxyMap == null) {
            throw new IllegalStateException("proxy map is not set");
        }

        // The proxy is stored before the JSON is written, so the returned proxyId always names an
        // entry already in the map, and a failing write still leaves that entry behind.
        String proxyUUID = UUID.randomUUID().toString();
        proxyMap.put(proxyUUID, proxy);

        AllPathsProxyResponse response = new AllPathsProxyResponse(proxyUUID, proxy.getBaseUri());
        response.proxyId = proxyUUID;

        String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(response);
        return jsonString;
    }
}
