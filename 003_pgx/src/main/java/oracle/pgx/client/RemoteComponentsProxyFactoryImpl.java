/*
 * Builds a RemoteComponentsProxy for a components result id from the COMPONENTS_PROXY_SELF
 * template applied to the base URI. A new HTTP executor is bound to that URL, the session id and
 * the context's CSRF token. The component count, property name and namespace are passed through
 * unchanged.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.internal.ComponentsProxy;
import oracle.pgx.common.util.RemoteComponentsProxyFactory;
import oracle.pgx.config.LinkTemplate;

import org.apache.http.client.fluent.Executor;

/**
 * Factory used to create instances of the RemoteComponentsProxies on the given session.
 */
public class RemoteComponentsProxyFactoryImpl implements RemoteComponentsProxyFactory {
    private final ClientContext context;

    private final URI baseUri;

    public RemoteComponentsProxyFactoryImpl(ClientContext context, URI baseUri) {
        this.context = context;
        this.baseUri = baseUri;
    }

    @Override
    public ComponentsProxy createRemoteComponentsProxy(String sessionId, String componentsProxyUUID, long size, String propertyName, String componentNamespace) {
        final String componentsUrl = LinkTemplate.COMPONENTS_PROXY_SELF.generateUrl(baseUri, componentsProxyUUID);
        final Executor executor = RemoteUtils.newHttpExecutor(
                context.getHttpClient(),
                componentsUrl,
                sessionId,
                context.getCsrfToken()
        );
        // The count given here is the bound at which the proxy's partition iterator stops, so for
        // a size of 3 it yields components 0, 1 and 2.
        return new RemoteComponentsProxy(executor, componentsUrl, size, propertyName, componentNamespace);
    }
}
