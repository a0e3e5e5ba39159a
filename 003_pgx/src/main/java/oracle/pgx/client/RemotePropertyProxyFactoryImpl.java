/*
 * Builds RemotePropertyProxy instances for server-side proxies. The URL comes from the
 * PROPERTY_PROXY_SELF link template applied to the base URI and the proxy id. The iterator
 * prefetch size comes from the client configuration.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.RemotePropertyProxyFactory;
import oracle.pgx.config.LinkTemplate;

import org.apache.http.client.fluent.Executor;

public class RemotePropertyProxyFactoryImpl implements RemotePropertyProxyFactory {

    private final ClientContext context;
    private final URI baseUri;

    public RemotePropertyProxyFactoryImpl(ClientContext context, URI baseUri) {
        this.context = context;
        this.baseUri = baseUri;
    }

    @Override
    public <T> PropertyProxy<T> createRemotePropertyProxy(String sessionId, String propertyProxyId, long size,
            IdType keyType, PropertyType valueType, IdType nodeEdgeValueType, int dimension) {
        String url = LinkTemplate.PROPERTY_PROXY_SELF.generateUrl(baseUri, propertyProxyId);
        // Each proxy gets its own executor, whose cookie store holds the session id and the
        // context's CSRF token, scoped to the host of this proxy's URL.
        Executor executor =
                RemoteUtils.newHttpExecutor(context.getHttpClient(), url, sessionId, context.getCsrfToken());
        return new RemotePropertyProxy<T>(executor, url, size, context.getConfig().getPrefetchSize(), keyType,
                valueType, nodeEdgeValueType, dimension);

    }
}
