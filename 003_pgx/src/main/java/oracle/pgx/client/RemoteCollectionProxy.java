package oracle.pgx.client;

import java.net.URI;
import java.util.Iterator;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.ClientConfig;

import org.apache.http.client.fluent.Executor;

/**
 * Remote collection proxy. Represents a collection on the server side.
 */
public class RemoteCollectionProxy implements CollectionProxy {

    private final Executor httpExecutor;
    final private String remoteCollectionProxyPath;
    private final CollectionType collectionType;
    private final int size;
    private final int prefetchSize;
    private final PropertyType valueType;
    private final URI baseUri;

    /**
     * Creates an instance of a {@link RemoteCollectionProxy} which knows how to relay a collection from the PGX
     * server.
     *
     * @param httpExecutor an instance of {@link Executor}.
     * @param path the absolute path of the remote collection proxy on the PGX server.
     * @param collectionType the collection type of this collection.
     * @param size the number of elements in this collection.
     * @param prefetchSize the default prefetch size.
     * @param valueType the value type of an element in this collection.
     */
    public RemoteCollectionProxy(Executor httpExecutor, String path, CollectionType collectionType, int size, int prefetchSize, PropertyType valueType) {
        this.httpExecutor = httpExecutor;
        // Stripping the trailing slash keeps the "/elements" concatenation from producing a double
        // slash.
        this.remoteCollectionProxyPath = RemoteUtils.stripTrailingSlash(path);
        this.collectionType = collectionType;
        this.size = size;
        this.prefetchSize = prefetchSize;
        this.valueType = valueType;
        // The base URI comes from the proxy path.
        this.baseUri = URI.create(this.remoteCollectionProxyPath);
    }

    private Iterator<Object> getRemoteIterator(final String url) {
        return new RemoteValueIterator<>(httpExecutor, url, prefetchSize, valueType);
    }

    /**
     * The size is the value fixed at construction, so no server request is made.
     */
    @Override
    public int size() throws ProxyException {
        return size;
    }

    @Override
    public CollectionType getType() throws ProxyException {
        return collectionType;
    }

    /**
     * Each call creates a new iterator over the remote elements endpoint, and it receives the
     * prefetch size and value type of this collection.
     */
    @Override
    public Iterator<Object> iterator() throws ProxyException {
        final String elementsUrl = remoteCollectionProxyPath + "/elements";
        return getRemoteIterator(elementsUrl);
    }

    @Override
    public URI getBaseUri() {
        return baseUri;
    }
}
