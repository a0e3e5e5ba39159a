/*
 * Sends a components proxy across as a JSON reply holding an id, the component count, a property
 * name and a component namespace, and rebuilds a remote proxy from such a reply. Marshal stores
 * the proxy itself in the map under a random UUID that is written as proxyId. Unmarshal hands that
 * id and the other three fields, with the session id, to the factory. An instance can only do the
 * direction its constructor set up; the other call throws IllegalStateException.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import oracle.pgx.api.internal.ComponentsProxy;
import oracle.pgx.common.pojo.ComponentsProxyResponse;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.RemoteComponentsProxyFactory;

/**
 * Marshaler for the {@link ComponentsProxy} class
 */
public class ComponentsProxyMarshaler implements Marshaler<ComponentsProxy> {

    private final String sessionId;
    private final RemoteComponentsProxyFactory componentsProxyFactory;
    private final Map<String, ComponentsProxy> proxyMap;

    /**
     * Constructs the marshaler from given session id and factory
     * @param sessionId the session id of the proxy
     * @param factory the factory used to create the components proxy
     */
    public ComponentsProxyMarshaler(String sessionId, RemoteComponentsProxyFactory factory) {
        this(sessionId, factory, null);
    }

    /**
     * Constructs the marshaler from given map
     * @param proxyMap the map used to put new remote components proxies
     */
    public ComponentsProxyMarshaler(Map<String, ComponentsProxy> proxyMap) {
        this(null, null, proxyMap);
    }

    /**
     * Both public constructors delegate here and pass null for the fields of the direction they do
     * not serve.
     */
    protected ComponentsProxyMarshaler(String sessionId, RemoteComponentsProxyFactory factory, Map<String, ComponentsProxy> proxyMap) {
        this.sessionId = sessionId;
        this.componentsProxyFactory = factory;
        this.proxyMap = proxyMap;
    }

    @Override
    public ComponentsProxy unmarshal(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        // The factory is tested first, so with neither factory nor session set, the factory
        // message is the one thrown.
        if (componentsProxyFactory == null) {
            throw new IllegalStateException("components proxy factory is not set");
        } if (sessionId == null) {
            throw new IllegalStateException("session is not set");
        }

        ComponentsProxyResponse response = JsonUtil.OBJECT_MAPPER.readValue(jsonString, ComponentsProxyResponse.class);
        ComponentsProxy ret = componentsProxyFactory.createRemoteComponentsProxy(sessionId, response.proxyId,
                response.size, response.propertyName, response.componentNamespace);
        return ret;
    }

    @Override
    public String marshal(ComponentsProxy proxy)
            throws JsonGenerationException, JsonMappingException, IOException {
        if (proxyMap == null) {
            throw new IllegalStateException("proxy map is not set");
        }

        String proxyUUID = UUID.randomUUID().toString();
        proxyMap.put(proxyUUID, proxy);

        // Built with the no-argument constructor, so each field sent, including proxyId, has to be
        // assigned below or it is not filled from the proxy.
        ComponentsProxyResponse response = new ComponentsProxyResponse();
        response.proxyId = proxyUUID;
        response.size = proxy.size();
        response.propertyName = proxy.getPropertyName();
        response.componentNamespace = proxy.getComponentNamespace();

        String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(response);
        return jsonString;
    }
}
