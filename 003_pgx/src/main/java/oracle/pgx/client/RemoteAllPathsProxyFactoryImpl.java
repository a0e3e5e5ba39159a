/*
 * Builds a RemoteAllPathsProxy for an all-paths result id. The URL comes from the
 * ALLPATH_PROXY_SELF link template applied to the server base URI. A new HTTP executor is made for
 * that URL, using the session id and the context's CSRF token.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.internal.AllPathsProxy;
import oracle.pgx.common.util.RemoteAllPathsProxyFactory;
import oracle.pgx.config.LinkTemplate;

import org.apache.http.client.fluent.Executor;

/**
 * Factory used to create instances of the RemoteAllPathsProxies on the given session.
 */
public class RemoteAllPathsProxyFactoryImpl implements RemoteAllPathsProxyFactory {
    private final ClientContext context;

    private final URI baseUri;

    public RemoteAllPathsProxyFactoryImpl(ClientContext context, URI baseUri) {
        this.context = context;
        this.baseUri = baseUri;
    }

    @Override
    public AllPathsProxy createRemoteAllPathsProxy(String sessionId, String allPathsProxyUUID) {
        // The same URL is used for the executor and as the proxy's own base path.
        final String url = LinkTemplate.ALLPATH_PROXY_SELF.generateUrl(baseUri, allPathsProxyUUID);
        final Executor executor = RemoteUtils.newHttpExecutor(
                context.getHttpClient(),
                url,
                sessionId,
                context.getCsrfToken()
        );
        return new RemoteAllPathsProxy(executor, url);
    }
}
