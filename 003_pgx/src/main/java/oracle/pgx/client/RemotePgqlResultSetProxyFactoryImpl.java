/*
 * Builds RemotePgqlResultSetProxy objects: the proxy URL comes from the PGQL_RESULT_PROXY_SELF
 * template and the result set id, the executor is bound to that URL, session and CSRF token, and
 * the prefetch size comes from the client config.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.internal.PgqlResultSetProxy;
import oracle.pgx.common.util.RemotePgqlResultSetProxyFactory;
import oracle.pgx.config.LinkTemplate;

import org.apache.http.client.fluent.Executor;

public class RemotePgqlResultSetProxyFactoryImpl implements RemotePgqlResultSetProxyFactory {

  private final ClientContext context;
  private final URI baseUri;

  public RemotePgqlResultSetProxyFactoryImpl(ClientContext context, URI baseUri) {
    this.context = context;
    this.baseUri = baseUri;
  }

  @Override
  public PgqlResultSetProxy createPgqlResultSetProxy(String sessionId, String resultSetId, String graphName,
      long numResults) {
    String url = LinkTemplate.PGQL_RESULT_PROXY_SELF.generateUrl(baseUri, resultSetId);
    Executor executor = RemoteUtils.newHttpExecutor(context.getHttpClient(), url, sessionId, context.getCsrfToken());
    // Constructing the proxy already requests the result elements, so this call performs an HTTP
    // request.
    return new RemotePgqlResultSetProxy(executor, url, resultSetId, graphName, context.getConfig().getPrefetchSize(),
        numResults);
  }
}
