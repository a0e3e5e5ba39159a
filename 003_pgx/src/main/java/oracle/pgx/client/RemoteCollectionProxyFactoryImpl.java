/*
 * Builds a RemoteCollectionProxy for a server-side collection id. The URL comes from the
 * COLLECTION_PROXY_SELF template applied to the base URI. A new HTTP executor is made for that
 * URL, using the session id and the context's CSRF token. Collection type, size and value type
 * come from the caller; only the prefetch size is read from the client config.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.RemoteCollectionProxyFactory;
import oracle.pgx.config.LinkTemplate;

import org.apache.http.client.fluent.Executor;

/**
 * Factory used to create instances of the RemoteCollectionProxies on the given session.
 */
public class RemoteCollectionProxyFactoryImpl implements RemoteCollectionProxyFactory {
    private final ClientContext context;

    private final URI baseUri;

    public RemoteCollectionProxyFactoryImpl(ClientContext context, URI baseUri) {
        this.context = context;
        this.baseUri = baseUri;
    }

    @Override
    public CollectionProxy createRemoteCollectionProxy(String sessionId, String collectionProxyUUID, CollectionType collectionType, int size, PropertyType valueType) {
        final String url = LinkTemplate.COLLECTION_PROXY_SELF.generateUrl(baseUri, collectionProxyUUID);
        final Executor executor = RemoteUtils.newHttpExecutor(
                context.getHttpClient(),
                url,
                sessionId,
                context.getCsrfToken()
        );
        // The size passed here is stored without any check against the server, and the proxy's
        // size() returns it as is.
        return new RemoteCollectionProxy(executor, url, collectionType, size, context.getConfig().getPrefetchSize(), valueType);
    }
}
