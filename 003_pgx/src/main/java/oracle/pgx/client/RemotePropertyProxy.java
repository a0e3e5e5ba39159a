/*
 * Reads a server-side property over HTTP GET. Single values come through getValueFor, and all,
 * top-k or bottom-k entries come through lazily built iterables that hand paging to
 * RemotePropertyEntryIterator. Every request goes through the shared Executor passed in at
 * construction. Every URL is built from the stored proxy path after its trailing slash is removed,
 * so appended segments such as /values get exactly one separating slash. The type metadata given
 * at construction (key type, value type, node/edge id type and vector dimension) decides how JSON
 * values are deserialized, and it is passed on to each iterator.
 */
package oracle.pgx.client;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxVect;
import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is an implementation of a {@link PropertyProxy} which executes all requests remotely on a PGX server, using HTTP GET
 * requests.
 *
 * It requires the caller to know a priori the remotePropertyProxyPath, which is the path of the remote
 * property being proxied. No requests to retrieve this url are done.
 */
public class RemotePropertyProxy<T> implements PropertyProxy<T> {
    private static final Logger LOG = LoggerFactory.getLogger(RemotePropertyProxy.class);
    private final Executor httpExecutor;
    private final String remotePropertyProxyPath;
    /**
     * Entry count reported by size(); it is stored as given and never re-read from the server.
     */
    private final long size;
    /**
     * Batch size handed to the iterators; the top-k and bottom-k requests cap it at k.
     */
    private final int prefetchSize;
    private final IdType keyType;
    private final PropertyType valueType;
    /**
     * Id type used to deserialize values when valueType is a node or edge; the constructor rejects
     * null in that case.
     */
    private final IdType nodeEdgeValueType;
    /**
     * A value greater than zero means values are vectors, read as PgxVect instead of the scalar
     * type class.
     */
    private final int dimension;
    private final URI baseUri;


    public RemotePropertyProxy(Executor httpExecutor, String remotePropertyProxyPath, long size,
                               int iteratorPrefetchSize, IdType keyType, PropertyType valueType,
                               IdType nodeEdgeValueType, int dimension) {
        this.httpExecutor = httpExecutor;
        // Only one trailing slash is removed, so a path ending ".../proxy/" becomes ".../proxy"
        // and later concatenations like path + "/values" do not produce a double slash.
        this.remotePropertyProxyPath = RemoteUtils.stripTrailingSlash(remotePropertyProxyPath);
        this.size = size;
        this.prefetchSize = iteratorPrefetchSize;
        this.keyType = keyType;
        this.valueType = valueType;
        // Without this check, getValueFor would fail later with a NullPointerException on
        // nodeEdgeValueType.getTypeClass().
        if (valueType.isNodeOrEdge() && nodeEdgeValueType == null) {
            throw new IllegalArgumentException("if value is node/edge, nodeEdgeValueType must be set");
        }
        this.nodeEdgeValueType = nodeEdgeValueType;
        this.dimension = dimension;
        // URI.create throws IllegalArgumentException if the stripped path is not a valid URI, so a
        // bad path fails construction.
        baseUri = URI.create(this.remotePropertyProxyPath);
    }

    @Override
    public long size() {
        return size;
    }

    /**
     * Sends a GET to <path>/values/<encoded key> and deserializes the "value" field of the JSON
     * reply. The method is synchronized, so calls on one proxy run one at a time. A 202 reply
     * (RequestPendingException) and I/O or URI errors become a ProxyException that names the key.
     * An ExecutionException from a reply with status 400 or above is unwrapped, and its cause is
     * wrapped instead.
     */
    @SuppressWarnings("unchecked")
    @Override
    public synchronized T getValueFor(Object key) {
        try {
            // The key goes into the path through toString(), percent-encoded. A null key throws
            // NullPointerException here, which is not wrapped in ProxyException.
            URIBuilder remoteUri =
                    new URIBuilder(remotePropertyProxyPath + "/values/" + PgxUrlEncoder.encode(key.toString()));
            Request request = Request.Get(remoteUri.build());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Requesting " + request.toString());
            }
            String responseContent = RemoteUtils.getResponseContent(httpExecutor.execute(request));
            final Class<?> typeClass;
            // Node and edge values arrive as ids, so they are read with the id type's class rather
            // than the property type's class.
            if (valueType.isNodeOrEdge()) {
                typeClass = nodeEdgeValueType.getTypeClass();
            } else {
                typeClass = valueType.getTypeClass();
            }

            JsonNode propertyValue = JsonUtil.fromJson(responseContent, JsonNode.class);
            // The value field is turned back into JSON text with toString() so that
            // JsonUtil.fromJson can read it like a standalone document.
            String stringValue = propertyValue.get("value").toString();
            return dimension > 0 ? (T) JsonUtil.fromJson(stringValue, PgxVect.class)
                    : (T) JsonUtil.fromJson(stringValue, typeClass);
        } catch (IOException | URISyntaxException | RemoteUtils.RequestPendingException e) {
            throw new ProxyException("could not get the value for the key " + key, e);
        } catch (ExecutionException e) {
            throw new ProxyException(e.getCause());
        }
    }

    /**
     * Returns an Iterable, so each call to iterator() starts a fresh remote iteration from the
     * first entry; nothing is fetched before that.
     */
    private Iterable<Map.Entry<Object, T>> getRemoteIterable(String valuesUrl, int prefetch) {
        return () -> new RemotePropertyEntryIterator<>(httpExecutor, valuesUrl, prefetch, keyType, valueType,
                nodeEdgeValueType, dimension);
    }

    @Override
    public synchronized Iterable<Map.Entry<Object, T>> getValues() {
        return getRemoteIterable(remotePropertyProxyPath + "/values", prefetchSize);
    }

    /**
     * k goes into the query string and also bounds the batch size; for example, prefetchSize 1000
     * and k 10 gives batches of 10.
     */
    @Override
    public synchronized Iterable<Map.Entry<Object, T>> getTopKValues(int k) {
        return getRemoteIterable(remotePropertyProxyPath + "/topKValues?k=" + k, Math.min(prefetchSize, k));
    }

    /**
     * Same sizing as getTopKValues, but against the bottomKValues endpoint.
     */
    @Override
    public synchronized Iterable<Map.Entry<Object, T>> getBottomKValues(int k) {
        return getRemoteIterable(remotePropertyProxyPath + "/bottomKValues?k=" + k, Math.min(prefetchSize, k));
    }

    @Override
    public IdType getKeyType() {
        return keyType;
    }

    @Override
    public PropertyType getPropertyType() {
        return valueType;
    }

    @Override
    public IdType getNodeEdgeValueType() {
        return nodeEdgeValueType;
    }

    @Override
    public int getDimension() {
        return dimension;
    }

    @Override
    public URI getBaseUri() {
        return baseUri;
    }
}
