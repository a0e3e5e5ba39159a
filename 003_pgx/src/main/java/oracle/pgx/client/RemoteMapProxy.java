/*
 * Client-side view of a map held on a remote server, answering lookups over HTTP. get and
 * containsKey go through request, which appends "/keys/<encoded key>" plus a suffix to the
 * stripped base path and returns the response body; get then reads a "value" field from it.
 * Iteration is lazy: entries and keys return Iterables whose iterator() builds a new paging
 * iterator over "/entries" or "/keys" with the prefetch size. Size and type information are fixed
 * at construction and are not refreshed from the server.
 */
package oracle.pgx.client;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.PaginatedMapProxy;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteMapProxy<K, V> extends Self implements MapProxy<K, V> {
  private static final Logger LOG = LoggerFactory.getLogger(RemoteMapProxy.class);
  private final String remoteMapProxyPath;
  private final Executor httpExecutor;
  private final int size;
  private final int prefetchSize;
  private final PropertyType keyType;
  private final PropertyType valueType;
  private final IdType keyNodeEdgeValueType;
  private final IdType valueNodeEdgeValueType;
  private final URI baseURI;
  private final String mapName;

  /**
   * Constructor.
   *
   * @param httpExecutor The executor
   * @param path The base URL
   * @param size The map size
   * @param prefetchSize The size to use for prefetching
   * @param keyType The key type
   * @param keyNodeEdgeValueType The node edge value type for the key
   * @param valueType The value type
   * @param valueNodeEdgeValueType The node edge value type for the value
   * @param mapName Name of the map
   */
  public RemoteMapProxy(Executor httpExecutor, String path, int size, int prefetchSize, PropertyType keyType,
      IdType keyNodeEdgeValueType, PropertyType valueType, IdType valueNodeEdgeValueType,
      String mapName) {
    this.httpExecutor = httpExecutor;
    // The trailing slash is removed so that appended segments such as "/keys" or "/entries" do not
    // produce a double slash; baseURI below is built from the unmodified path.
    this.remoteMapProxyPath = RemoteUtils.stripTrailingSlash(path);
    this.size = size;
    this.prefetchSize = prefetchSize;
    this.keyType = keyType;
    this.valueType = valueType;
    if (path != null) {
      baseURI = URI.create(path);
    } else {
      baseURI = null;
    }
    this.mapName = mapName;

    // Node or edge keys and values are decoded through their IdType, so a missing IdType is
    // rejected here rather than when get or an iterator first needs a type class.
    if (keyType.isNodeOrEdge() && keyNodeEdgeValueType == null) {
      throw new IllegalArgumentException("if key is node/edge, keyNodeEdgeValueType must be set");
    }
    this.keyNodeEdgeValueType = keyNodeEdgeValueType;

    if (valueType.isNodeOrEdge() && valueNodeEdgeValueType == null) {
      throw new IllegalArgumentException("if value is node/edge, valueNodeEdgeValueType must be set");
    }
    this.valueNodeEdgeValueType = valueNodeEdgeValueType;
  }

  /**
   * Requests "<map>/keys/<key><path>", where the key's string form is inserted percent-encoded.
   */
  private String request(String path, K key) throws ProxyException {
    try {
      String keyStr = key.toString();
      // Dates are not sent via toString: they are formatted with PropertyType.formatDate and every
      // space is replaced by 'T' before percent-encoding.
      if (keyType == PropertyType.DATE) {
        keyStr = PropertyType.formatDate((Date) key);
        keyStr = keyStr.replace(" ", "T");
      }
      // get passes "/value", giving <map>/keys/<key>/value; containsKey passes an empty path, so
      // it requests <map>/keys/<key> itself.
      URIBuilder builder = new URIBuilder(remoteMapProxyPath + "/keys/" + PgxUrlEncoder.encode(keyStr) + path);
      Request r = Request.Get(builder.build());
      if (LOG.isDebugEnabled()) {
        LOG.debug("Requesting " + r.toString());
      }
      return RemoteUtils.getResponseContent(httpExecutor.execute(r));
    } catch (IOException | URISyntaxException | RemoteUtils.RequestPendingException e) {
      throw new ProxyException("could not get " + path + " for the key " + key, e);
    } catch (ExecutionException e) {
      // The executor's ExecutionException is unwrapped so the ProxyException carries the
      // underlying cause.
      throw new ProxyException(e.getCause());
    }
  }

  @Override
  public int size() {
    // Returns the size passed to the constructor without contacting the server.
    return size;
  }

  @Override
  public V get(K key) throws ProxyException {
    try {
      String responseContent = request("/value", key);
      // The class to bind to is the PropertyType's class, replaced by the IdType's class when
      // values are nodes or edges, matching the constructor's check.
      Class<?> typeClass = valueType.getTypeClass();
      if (valueType.isNodeOrEdge()) {
        typeClass = valueNodeEdgeValueType.getTypeClass();
      }
      JsonNode node = JsonUtil.fromJson(responseContent, JsonNode.class);
      // The response is a JSON object; its "value" field is turned back into JSON text and
      // deserialized into the chosen class, so the unchecked cast relies on that class matching V.
      V value = (V) JsonUtil.fromJson(node.get("value").toString(), typeClass);
      return value;
    } catch (IOException e) {
      throw new ProxyException("failed to parse the value for the key " + key, e);
    }
  }

  @Override
  public boolean containsKey(K key) throws ProxyException {
    try {
      // Existence is decided by the request succeeding and the body parsing as a KeyWrapper.
      String responseContent = request("", key);
      PaginatedMapProxy.KeyWrapper value = JsonUtil.fromJson(responseContent, PaginatedMapProxy.KeyWrapper.class);
      return true;
    } catch (NotFoundException ex) {
      // swallow exceptions not found, return false instead
      return false;
    } catch (IOException e) {
      throw new ProxyException("failed to parse the containsKey result for the key " + key, e);
    }
  }

  @Override
  public Iterable<Map.Entry<K, V>> entries() throws ProxyException {
    return getRemoteEntryIterable(remoteMapProxyPath + "/entries");
  }

  @Override
  public Iterable<K> keys() throws ProxyException {
    return getRemoteKeyIterable(remoteMapProxyPath + "/keys");
  }

  /**
   * Each call to iterator() creates a new RemoteMapEntryIterator, so every iteration restarts
   * paging from the server; that class uses the IdType instead of the PropertyType for node or
   * edge keys and values.
   */
  private Iterable<Map.Entry<K, V>> getRemoteEntryIterable(final String url) {
    return () -> new RemoteMapEntryIterator<>(httpExecutor, url, prefetchSize, keyType, keyNodeEdgeValueType, valueType,
        valueNodeEdgeValueType);
  }

  private Iterable<K> getRemoteKeyIterable(final String url) {
    // As with entries, each iterator() call makes a fresh RemoteKeyIterator; node or edge keys are
    // decoded with keyNodeEdgeValueType, other keys with keyType.
    return () -> {
      if (keyType.isNodeOrEdge()) {
        if (keyNodeEdgeValueType == null) {
          throw new IllegalArgumentException("if key is node/edge, keyNodeEdgeValueType cannot be null");
        }
        return new RemoteKeyIterator<>(httpExecutor, url, prefetchSize, keyNodeEdgeValueType);
      } else {
        return new RemoteKeyIterator<>(httpExecutor, url, prefetchSize, keyType);
      }
    };
  }

  @Override
  public PropertyType getKeyType() {
    return keyType;
  }

  @Override
  public IdType getKeyNodeEdgeValueType() {
    return keyNodeEdgeValueType;
  }

  @Override
  public PropertyType getValueType() {
    return valueType;
  }

  @Override
  public IdType getValueNodeEdgeValueType() {
    return valueNodeEdgeValueType;
  }

  @Override
  public URI getBaseUri() {
    // Built from the path as passed to the constructor, before its trailing slash was stripped;
    // null when that path was null.
    return baseURI;
  }

  @Override
  public String getMapName() {
    return mapName;
  }
}
