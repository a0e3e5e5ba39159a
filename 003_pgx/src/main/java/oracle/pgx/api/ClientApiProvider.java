/*
 * Builds remote Control and Core handles for a client configuration. It creates an HTTP client
 * over its own pooled connection manager, checks that the server version is compatible, fetches a
 * CSRF token, and then wraps all of this in a ClientContext. Both public factory methods go
 * through createClientContext, which runs versionCheck and then getCsrfToken on the shared, lazily
 * created daemon thread pool. Basic credentials are scoped to the base URL's host and port, and an
 * access token becomes a default bearer Authorization header. If any step fails, the HTTP client
 * is closed and the returned future completes exceptionally.
 */
package oracle.pgx.api;

import com.fasterxml.jackson.core.JsonParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

import oracle.pgx.api.admin.Control;
import oracle.pgx.api.internal.ApiProvider;
import oracle.pgx.api.internal.Core;
import oracle.pgx.client.PgxRemoteRequest;
import oracle.pgx.client.RemoteControlImpl;
import oracle.pgx.client.RemoteCoreImpl;
import oracle.pgx.client.RemoteUtils;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.marshalers.GenericMarshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.util.CcTrace;
import oracle.pgx.common.util.DaemonThreadFactory;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.Versions;
import oracle.pgx.config.ClientConfig;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLInitializationException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the @ApiProvider for the {@link PgxSession} client.
 */
public class ClientApiProvider implements ApiProvider {

  private static final Logger LOG = LoggerFactory.getLogger(ClientApiProvider.class);

  /**
   * Provide the executor service lazily only when ClientApiProvider is actually running. This
   * ensures that the client side executor service is started only when clients are actually
   * running, e.g. avoids that the client threads are started when running embedded mode in the same
   * JVM together with the server.
   */
  private static class ClientExecutorServiceHolder {
    /**
     * The holder class is initialized on first access, so the pool exists only once
     * createClientContext or asyncRequest runs. The cached pool creates threads on demand and
     * reuses idle ones. Because the threads are daemons, they never keep the JVM alive after the
     * client is done.
     */
    public static final ExecutorService EXECUTOR_SERVICE =
        Executors.newCachedThreadPool(new DaemonThreadFactory("pgx-client-thread"));
  }

  /**
   * Construct and return {@code ClientApiProvider}.
   */
  public ClientApiProvider() {
  }

  @Override
  public PgxFuture<Control> createControl(ClientConfig config) {

    // Make sure that https.protocol ssl version is set when
    // instantiating a PgxSession. Setting it at HttpsURLConnection
    // class initialization time will be too late to set ssl version
    // so here we override it if it has not been set previously.
    if (System.getProperty("java.version").startsWith("1.7.")
        && System.getProperty("https.protocols") == null) {
      // The property is JVM-wide, so it applies to every HTTPS connection in the process, not only
      // this client. It is set only on Java 7 runtimes, and only when nobody has set it already.
      System.setProperty("https.protocols", config.getTlsVersion());
    }

    // The context future completes only after both the version check and the CSRF fetch succeed.
    // RemoteControlImpl then wraps the context, and the result is passed through the function that
    // CcTrace returns for this config.
    return createClientContext(config).thenApply(RemoteControlImpl::new)
        .thenApply(CcTrace.enableControlTracingIfConfigured(config));
  }

  @Override
  public PgxFuture<Core> createCore(ClientConfig config) {
    // Follows the same chain as createControl, but without the https.protocols adjustment.
    return createClientContext(config).thenApply(RemoteCoreImpl::new)
        .thenApply(CcTrace.enableCoreTracingIfConfigured(config));
  }

  private static final PgxFuture<ClientContext> createClientContext(ClientConfig config) {
    // Each call builds its own connection pool, so every Control or Core gets a separate pool.
    HttpClientBuilder httpClientBuilder =
        HttpClientBuilder.create().setConnectionManager(createConnectionManager(config));

    // Basic credentials need both values. If either one is null, no credentials provider is
    // installed, and the access token, if present, is the only authentication.
    if ((config.getUsername() != null) && (config.getPassword() != null)) {
      try {
        httpClientBuilder.setDefaultCredentialsProvider(createCredentialsProvider(config));
      } catch (MalformedURLException e) {
        // A malformed base URL is reported as a failed future instead of a thrown exception. The
        // HTTP client has not been built yet, so nothing needs closing.
        return PgxFuture.exceptionallyCompletedFuture(new IllegalArgumentException(ErrorMessages
            .getMessage("INVALID_URL_SYNTAX", config.getCleanedBaseUrl()), e));
      }
    }

    if (config.getAccessToken() != null) {
      // This header is added independently of the credentials provider, so when both are
      // configured, requests carry the bearer token and can also answer basic-auth challenges.
      httpClientBuilder.setDefaultHeaders(Collections.singleton(
          new BasicHeader(HttpHeaders.AUTHORIZATION, "Bearer " + config.getAccessToken())));
    }

    CloseableHttpClient httpClient = httpClientBuilder.build();

    // thenCompose starts the token request only after the version check succeeds. A failed check
    // therefore skips the token fetch and fails the whole chain.
    PgxFuture<ClientContext> context = versionCheck(config, httpClient)
        .thenCompose(arg -> getCsrfToken(config, httpClient)).thenApply(
            csrfToken -> new ClientContext(config, httpClient,
                ClientExecutorServiceHolder.EXECUTOR_SERVICE, csrfToken));
    // The client is closed only on failure; on success, the ClientContext owns it and its
    // connection pool. A close error is logged at debug level so that the original failure is
    // still what reaches the caller.
    context.whenComplete((ctx, error) -> {
      if (error != null) {
        try {
          httpClient.close();
        } catch (IOException closeError) {
          LOG.debug("failed to close http client", closeError);
        }
      }
    });
    return context;
  }

  private static CredentialsProvider createCredentialsProvider(ClientConfig config)
      throws MalformedURLException {
    CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    Credentials credentials =
        new UsernamePasswordCredentials(config.getUsername(), config.getPassword());
    URL url = new URL(config.getCleanedBaseUrl());
    LOG.debug("creating credentials provider for host {} on port {} (username {})", url.getHost(),
        url.getPort(), config.getUsername());
    // The credentials are registered only for this host, so requests to other hosts get no basic
    // credentials from this provider.
    AuthScope authScope = new AuthScope(url.getHost(), url.getPort());
    credentialsProvider.setCredentials(authScope, credentials);
    return credentialsProvider;
  }

  private static final HttpClientConnectionManager createConnectionManager(ClientConfig config) {
    SSLConnectionSocketFactory factory = null;
    try {
      // The system factory reads the standard javax.net.ssl system properties and throws
      // SSLInitializationException when they are unusable. In that case, a TLS context with the
      // default key and trust managers is tried instead. If that also fails, factory stays null
      // and the registry falls back to the library's default factory.
      factory = SSLConnectionSocketFactory.getSystemSocketFactory();
    } catch (SSLInitializationException ex) {
      try {
        SSLContext sslcontext = SSLContext.getInstance("TLS");
        sslcontext.init(null, null, null);
        factory = new SSLConnectionSocketFactory(sslcontext);
      } catch (SecurityException | KeyManagementException | NoSuchAlgorithmException ignore) {
      }
    }
    // Plain sockets serve http URLs and the chosen SSL factory serves https URLs. A base URL with
    // any other scheme would have no registered factory.
    final Registry<ConnectionSocketFactory> sfr = RegistryBuilder.<ConnectionSocketFactory>create()
        .register("http", PlainConnectionSocketFactory.getSocketFactory())
        .register("https",
            factory != null ? factory : SSLConnectionSocketFactory.getSocketFactory())
        .build();
    PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(sfr);
    // The socket read timeout applies to each blocking read. The per-route and total limits are
    // equal because every request targets the one base URL. For example, a limit of 4 allows 4
    // concurrent requests; further requests wait for a pooled connection.
    manager.setDefaultSocketConfig(
        SocketConfig.custom().setSoTimeout(config.getRemoteFutureTimeout()).build());
    manager.setDefaultMaxPerRoute(config.getMaxClientHttpConnections());
    manager.setMaxTotal(config.getMaxClientHttpConnections());
    return manager;
  }

  private static PgxFuture<Void> versionCheck(ClientConfig config, HttpClient httpClient) {
    // The checks run in a fixed order: status first, then content type, then parsing. This way
    // every failure message can include the raw body returned by the server.
    return asyncRequest(() -> {

      String clientVersion = Versions.getVersionOf(RemoteCoreImpl.class);

      String versionUrl = config.getCleanedBaseUrl() + "/version?extendedInfo=true";
      LOG.debug("checking server version from {}", versionUrl);

      Response response = Executor.newInstance(httpClient).execute(Request.Get(versionUrl));

      // check for error
      HttpResponse httpResponse = response.returnResponse();
      HttpEntity entity = httpResponse.getEntity();
      // The body is read before the status is inspected so that error responses can quote it.
      final String json = EntityUtils.toString(entity);
      ContentType contentType = ContentType.get(entity);
      int status = httpResponse.getStatusLine().getStatusCode();
      GenericMarshaler<VersionInfo> marshaler = new GenericMarshaler<VersionInfo>(VersionInfo.class);
      // A 202 status is reported as RequestPendingException rather than as a connection failure.
      // Every other non-200 status is a failure.
      if (status == HttpStatus.SC_ACCEPTED) {
        throw new RemoteUtils.RequestPendingException();
      } else if (status != HttpStatus.SC_OK) {
        throw new IllegalStateException(ErrorMessages.getMessage("FAILED_TO_CONNECT_WRONG_STATUS",
            config.getCleanedBaseUrl(), status, json));
      } else if (contentType == null
          || !ContentType.APPLICATION_JSON.getMimeType().equals(contentType.getMimeType())) {
        throw new IllegalStateException(ErrorMessages.getMessage(
            "FAILED_TO_CONNECT_WRONG_CONTENT_TYPE", config.getCleanedBaseUrl(), contentType, json));
      }

      String serverVersion;

      VersionInfo versionInfo;
      try {
        versionInfo = marshaler.unmarshal(json);
      } catch (JsonParseException e) {
        throw new IllegalStateException(
            ErrorMessages.getMessage("FAILED_TO_CONNECT", config.getCleanedBaseUrl(), json), e);
      }

      serverVersion = versionInfo.getVersion();

      // An incompatible version fails the connection. A compatible version whose string still
      // differs, ignoring case, only produces a warning.
      if (!Versions.isCompatible(clientVersion, serverVersion)) {
        throw new IllegalArgumentException(
            ErrorMessages.getMessage("VERSION_MISMATCH_SERVER", serverVersion, clientVersion));
      }

      if (clientVersion != null && serverVersion != null
          && !clientVersion.equalsIgnoreCase(serverVersion)) {
        LOG.warn("detected version mismatch between client (" + clientVersion + ") and server ("
            + serverVersion + ")");
      }
      // The result is Void; callers only care whether the future completes normally.
      return null;
    });
  }

  private static PgxFuture<String> getCsrfToken(ClientConfig config, HttpClient httpClient) {
    return asyncRequest(() -> {
      String tokenUrl = config.getCleanedBaseUrl() + "/token";
      LOG.debug("requesting CSRF token from {}", tokenUrl);
      // A fresh cookie store per call means only cookies set by this token response are examined.
      CookieStore cookieStore = new BasicCookieStore();
      org.apache.http.client.fluent.Executor executor =
          org.apache.http.client.fluent.Executor.newInstance(httpClient).cookieStore(cookieStore);
      // The response body is handled through RemoteUtils.parse with the void marshaler. The token
      // itself comes only from the cookie.
      RemoteUtils.parse(executor.execute(Request.Get(tokenUrl)), Marshalers.VOID_MARSHALER);
      // The first cookie named _csrf_token wins. If there is no such cookie, the future fails, and
      // createClientContext then closes the HTTP client.
      for (Cookie cookie : cookieStore.getCookies()) {
        if (cookie.getName().equals("_csrf_token")) {
          return cookie.getValue();
        }
      }
      throw new IllegalStateException("server did not set CSRF cookie");
    });
  }

  private static <T> PgxFuture<T> asyncRequest(PgxRemoteRequest<T> request) {
    // Both setup requests run on the single shared client pool, not on the caller's thread.
    return RemoteUtils.asyncRequest(ClientExecutorServiceHolder.EXECUTOR_SERVICE, request);
  }
}
