/*
 * Creates RemoteMapProxy instances for a session: each proxy gets a URL built from the
 * MAP_PROXY_SELF link template and the proxy's UUID, an HTTP executor bound to that URL, session
 * and CSRF token, and the prefetch size from the client config.
 */
package oracle.pgx.client;

import java.net.URI;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.RemoteMapProxyFactory;
import oracle.pgx.config.LinkTemplate;

import org.apache.http.client.fluent.Executor;

public class RemoteMapProxyFactoryImpl implements RemoteMapProxyFactory {

  private final ClientContext context;
  private final URI baseUri;

  public RemoteMapProxyFactoryImpl(ClientContext context, URI baseUri) {
    this.context = context;
    this.baseUri = baseUri;
  }

  @Override
  public <K, V> MapProxy<K, V> createRemoteMapProxy(String sessionId, String mapProxyUUID, int size,
      PropertyType keyType, IdType keyNodeEdgeValueType, PropertyType valueType, IdType valueNodeEdgeValueType,
      String mapName) {
    String url = LinkTemplate.MAP_PROXY_SELF.generateUrl(baseUri, mapProxyUUID);
    // A new executor per proxy, so every request the proxy makes carries this session's id and the
    // context's CSRF token.
    Executor executor = RemoteUtils.newHttpExecutor(context.getHttpClient(), url, sessionId, context.getCsrfToken());
    return new RemoteMapProxy<>(executor, url, size, context.getConfig().getPrefetchSize(), keyType,
        keyNodeEdgeValueType, valueType, valueNodeEdgeValueType, mapName);
  }
}
