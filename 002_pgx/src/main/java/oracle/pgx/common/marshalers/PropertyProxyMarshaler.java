/*
 * Works in one direction per instance, chosen by the constructor. An instance built with a proxy
 * map marshals: it stores the proxy under a new random UUID, wrapped for paging, and sends that id
 * with the proxy's size and type metadata. An instance built with a session id and factory
 * unmarshals that metadata into a remote property proxy. Calling the other direction throws
 * IllegalStateException.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;

import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.common.pojo.PropertyProxyResponse;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.PaginatedPropertyProxy;
import oracle.pgx.common.util.RemotePropertyProxyFactory;

/**
 * The unchecked warning covers the cast of the factory's result to PropertyProxy<T> in unmarshal.
 */
@SuppressWarnings("unchecked")
public class PropertyProxyMarshaler<T> implements Marshaler<PropertyProxy<T>> {

  private final String sessionId;
  private final RemotePropertyProxyFactory propertyProxyFactory;
  /**
   * Filled by marshal with one paginated wrapper per call, keyed by the UUID sent to the other
   * side.
   */
  private final Map<String, PaginatedPropertyProxy<T>> proxyMap;

  public PropertyProxyMarshaler(final String sessionId,
      final RemotePropertyProxyFactory factory) {
    this(sessionId, factory, null);
  }

  public PropertyProxyMarshaler(Map<String, PaginatedPropertyProxy<T>> proxyMap) {
    this(null, null, proxyMap);
  }

  protected PropertyProxyMarshaler(final String sessionId,
      final RemotePropertyProxyFactory factory,
      final Map<String, PaginatedPropertyProxy<T>> proxyMap) {
    this.sessionId = sessionId;
    this.propertyProxyFactory = factory;
    this.proxyMap = proxyMap;
  }

  @Override
  public PropertyProxy<T> unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    // The factory is checked before the session, so an instance missing both reports the factory.
    if (propertyProxyFactory == null) {
      throw new IllegalStateException("property proxy factory is not set");
    }

    if (sessionId == null) {
      throw new IllegalStateException("session is not set");
    }

    PropertyProxyResponse response = JsonUtil.OBJECT_MAPPER.readValue(jsonString,
        PropertyProxyResponse.class);

    PropertyProxy<T> ret = (PropertyProxy<T>) propertyProxyFactory.createRemotePropertyProxy(
        sessionId,
        response.proxyId,
        response.size,
        response.keyType,
        response.valueType,
        response.nodeEdgeValueType,
        response.dimension);

    return ret;
  }

  @Override
  public String marshal(PropertyProxy<T> proxy)
      throws JsonGenerationException, JsonMappingException, IOException {
    if (proxyMap == null) {
      throw new IllegalStateException("proxy map is not set");
    }
    // Each call makes a fresh id, so marshalling the same proxy twice adds two map entries under
    // different ids.
    String proxyUUID = UUID.randomUUID().toString();
    proxyMap.put(proxyUUID, new PaginatedPropertyProxy<>(proxy));

    PropertyProxyResponse response = new PropertyProxyResponse(proxyUUID, proxy.getBaseUri());
    response.proxyId = proxyUUID;
    response.size = proxy.size();
    response.keyType = proxy.getKeyType();
    response.valueType = proxy.getPropertyType();
    response.nodeEdgeValueType = proxy.getNodeEdgeValueType();
    // These fields are what unmarshal hands to the factory: size, key type, value type, node/edge
    // value type and dimension.
    response.dimension = proxy.getDimension();

    String jsonString = JsonUtil.OBJECT_MAPPER.writeValueAsString(response);

    return jsonString;
  }
}
