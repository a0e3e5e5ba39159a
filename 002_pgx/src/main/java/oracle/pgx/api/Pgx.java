package oracle.pgx.api;

import com.google.inject.AbstractModule;
import com.google.inject.Guice;
import com.google.inject.Injector;
import com.google.inject.Module;
import com.google.inject.Singleton;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;

import oracle.pgx.api.internal.ApiProvider;
import oracle.pgx.config.ClientConfig;
import oracle.pgx.config.ClientConfigBuilder;

/**
 * Entry point to the PGX (Parallel Graph Analytix) engine.
 */
public final class Pgx {

  /**
   * A null URL selects the embedded engine. Because this constant is null, the identity test in
   * getProviderFor holds exactly when the URL is null.
   */
  public static final String EMBEDDED_URL = null;

  /**
   * The system property is read once, when this class is initialized. Later changes to the
   * property have no effect, so use setDefaultUrl instead. If the property is absent, the default
   * is null, which means embedded.
   */
  private static final AtomicReference<String> DEFAULT_URL =
      new AtomicReference<String>(System.getProperty("pgxDefaultUrl", EMBEDDED_URL));


  /**
   * Set the default URL to be used in methods that do not provide an URL.
   * The system property pgxDefaultUrl can be used to set the default URL as well.
   *
   * @param url default server endpoint
   */
  public static void setDefaultUrl(final String url) {
    // The atomic reference makes the new default visible to other threads without locking. Passing
    // null switches the default back to the embedded engine.
    DEFAULT_URL.set(url);
  }


  /**
   * Returns the current default URL to be used in methods that do not provide an URL.
   * @return default server endpoint
   */
  public static String getDefaultUrl() {
    return DEFAULT_URL.get();
  }

  /**
   * The provider class is loaded by name, so only the JARs for the mode actually used need to be
   * on the classpath.
   */
  private static class ApiProviderModule extends AbstractModule {
    private final Class<ApiProvider> providerClass;

    @SuppressWarnings("unchecked")
    ApiProviderModule(final String modeName, final String className) {
      try {
        // The cast is unchecked, so a class that does not implement ApiProvider is not rejected
        // here.
        providerClass = (Class<ApiProvider>) Class.forName(className);
      } catch (ClassNotFoundException e) {
        throw new IllegalStateException("cannot load " + modeName + "API provider class. "
            + "Please make sure you have all the required JARs for PGX " + modeName
            + " on the classpath.", e);
      }
    }

    @Override
    protected void configure() {
      // Singleton scope: each injector hands out one shared provider instance for all callers.
      bind(ApiProvider.class).to(providerClass).in(Singleton.class);
    }
  }


  /**
   * This holder class is initialized on first access to INJECTOR. The embedded provider class is
   * therefore only loaded when embedded mode is first requested. JVM class initialization
   * guarantees the injector is created once, even under concurrent calls.
   */
  private static final class EmbeddedApiInjector {
    final static Injector INJECTOR =
        Guice.createInjector(new ApiProviderModule("embedded",
            "oracle.pgx.api.EmbeddedApiProvider"));
  }

  /**
   * This is the same lazy holder as the embedded one, so remote classes are only loaded when a
   * non-null URL is used.
   */
  private static final class RemoteApiInjector {
    final static Injector INJECTOR =
        Guice.createInjector(new ApiProviderModule("remote", "oracle.pgx.api.ClientApiProvider"));
  }

  /**
   * For a given URL, returns the corresponding {@link ApiProvider} implementation for the embedded
   * or the client API.
   * @param url pgx server endpoint
   * @return the {@link ApiProvider} implementation corresponding to the given url
   */
  public static ApiProvider getProviderFor(final String url) {
    Injector injector;
    // Since EMBEDDED_URL is null, this is a null check. Every non-null string, including an empty
    // one, goes to the remote provider.
    if (url == EMBEDDED_URL) {
      injector = EmbeddedApiInjector.INJECTOR;
    } else {
      injector = RemoteApiInjector.INJECTOR;
    }
    return injector.getInstance(ApiProvider.class);
  }

  /**
   * Returns a {@link ServerInstance} for the default url.
   *
   * @return instance to the default server
   * @throws ExecutionException if sending a request to the server or parsing the server response failed.
   */
  public static ServerInstance getInstance() throws ExecutionException, InterruptedException {
    // The default URL is read at call time, so a setDefaultUrl call made earlier is honoured.
    return getInstance(getDefaultUrl());
  }

  public static ServerInstance getInstance(final String baseUrl) {
    return getInstance(baseUrl, null, null);
  }

  /**
   * A null password leaves the password unset. The username is handed to the builder as given.
   */
  public static ServerInstance getInstance(final String baseUrl, @Nonnull final String username, @Nonnull final String password) {
    final ClientConfigBuilder builder = ClientConfigBuilder.forBaseUrl(baseUrl).setUsername(username);
    if (password != null) {
      builder.setPassword(password.toCharArray());
    }
    return getInstance(builder.build());
  }

  public static ServerInstance getInstance(final String baseUrl, final String accessToken) {
    final ClientConfig config = ClientConfigBuilder.forBaseUrl(baseUrl)
        .setAccessToken(accessToken)
        .build();
    return getInstance(config);
  }

  /**
   * For a given server url, this method returns the corresponding {@link ServerInstance}
   *
   * @param baseUrl server url
   * @param username user name (if the server runs in secured mode)
   * @param password password for the user name (if the server runs in secured mode)
   * @param prefetchSize number of vertex properties/edge properties pull in a close operation (if null, use default from
   *                     config)
   * @param uploadBatchSize number of graph elements to attempt to communicate to the server in each batch
   * @param remoteFutureTimeout timeout in milliseconds to wait for results from the server (if null use default from
   *                            config)
   * @param remoteFuturePendingRetryInterval time to wait (in milliseconds) between asking server if result is received
   * @param enableCcTrace enable debug trace of communication with PGX server
   * @return instance to ther server specified by the URL
   */
  @Deprecated
  public static ServerInstance getInstance(final String baseUrl, final String username, final String password, final Integer prefetchSize,
      final Integer uploadBatchSize,
      final Integer remoteFutureTimeout, final Integer remoteFuturePendingRetryInterval, final Boolean enableCcTrace) {
    // A null maxClientHttpConnections keeps the connection pool size from the config default.
    return getInstance(baseUrl, username, password, prefetchSize, uploadBatchSize, remoteFutureTimeout,
        remoteFuturePendingRetryInterval, enableCcTrace, null);
  }


  /**
   * For a given server url, this method returns the corresponding {@link ServerInstance}
   *
   * @param baseUrl server url
   * @param username user name (if the server runs in secured mode)
   * @param password password for the user name (if the server runs in secured mode)
   * @param prefetchSize number of vertex properties/edge properties pull in a close operation (if null, use default from
   *                     config)
   * @param uploadBatchSize number of graph elements to attempt to communicate to the server in each batch
   * @param remoteFutureTimeout timeout in milliseconds to wait for results from the server (if null use default from
   *                            config)
   * @param remoteFuturePendingRetryInterval time to wait (in milliseconds) between asking server if result is received
   * @param enableCcTrace enable debug trace of communication with PGX server
   * @param maxClientHttpConnections maximum number of pooled http client connections (if null, use default from config)
   * @return instance to ther server specified by the URL
   */
  @Deprecated
  public static ServerInstance getInstance(final String baseUrl, final String username, final String password, final Integer prefetchSize,
      final Integer uploadBatchSize,
      final Integer remoteFutureTimeout, final Integer remoteFuturePendingRetryInterval, final Boolean enableCcTrace, final Integer maxClientHttpConnections) {
    // Each null argument below leaves the builder's default in place. Only non-null values
    // override it.
    final ClientConfigBuilder builder = ClientConfigBuilder.forBaseUrl(baseUrl);
    if (username != null) {
      builder.setUsername(username);
    }
    if (password != null) {
      builder.setPassword(password.toCharArray());
    }
    if (prefetchSize != null) {
      builder.setPrefetchSize(prefetchSize);
    }
    if (uploadBatchSize != null) {
      builder.setUploadBatchSize(uploadBatchSize);
    }
    if (remoteFutureTimeout != null) {
      builder.setRemoteFutureTimeout(remoteFutureTimeout);
    }
    if (remoteFuturePendingRetryInterval != null) {
      builder.setRemoteFuturePendingRetryInterval(remoteFuturePendingRetryInterval);
    }
    if (enableCcTrace != null) {
      builder.setEnableCctrace(enableCcTrace);
    }
    if (maxClientHttpConnections != null) {
      builder.setMaxClientHttpConnections(maxClientHttpConnections);
    }
    return getInstance(builder.build());
  }


  /**
   * For a given server url, this method returns the corresponding {@link ServerInstance}
   *
   * @param baseUrl server url
   * @param username user name (if the server runs in secured mode)
   * @param password password for the user name (if the server runs in secured mode)
   * @param prefetchSize number of vertex properties/edge properties pull in a close operation (if null, use default from
   *                     config)
   * @param uploadBatchSize number of graph elements to attempt to communicate to the server in each batch
   * @param remoteFutureTimeout timeout in milliseconds to wait for results from the server (if null use default from
   *                            config)
   * @param remoteFuturePendingRetryInterval time to wait (in milliseconds) between asking server if result is received
   * @return instance to ther server specified by the URL
   */
  @Deprecated
  public static ServerInstance getInstance(final String baseUrl, final String username, final String password, final Integer prefetchSize,
      final Integer uploadBatchSize, final Integer remoteFutureTimeout, final Integer remoteFuturePendingRetryInterval) {
    // This passes false for tracing, so tracing is switched off explicitly rather than left to the
    // config default.
    return getInstance(baseUrl, username, password, prefetchSize, uploadBatchSize, remoteFutureTimeout, remoteFuturePendingRetryInterval,false);
  }

  /**
   * Retrieves a {@link ServerInstance} for the PGX server endpoint at the base URL specified in the {@link ClientConfig}.
   *
   * @param config client configuration for the server endpoint
   * @return instance to the connected PGX server
   */
  public static ServerInstance getInstance(final ClientConfig config) {
    // A new ServerInstance is created on every call; nothing is cached or shared between calls.
    return new ServerInstance(config);
  }

  /**
   * Create a new session on a new instance to the PGX engine running at the target url.<br>
   * The returned object holds on to any resources allocated in the PGX process. You MUST call
   * {@link PgxSession#close()} once you no longer require those resources in order to free them.
   *
   * @param baseUrl session base url
   * @param source unique identifier string of the new session
   * @return new PGX engine session instance
   * @throws ExecutionException if sending a request to the server or parsing the server response failed.
   */
  public static PgxSession createSession(final String baseUrl, final String source) throws ExecutionException, InterruptedException {
      // Every call builds a fresh ServerInstance before creating the session on it.
      return getInstance(baseUrl).createSession(source);
  }

  /**
   * Create a new session on a new instance to the PGX engine running at the default url.<br>
   * The returned object holds on to any resources allocated in the PGX process. You MUST call
   * {@link PgxSession#close()} once you no longer require those resources in order to free them.
   *
   * @param source unique identifier string of the new session
   * @return new PGX engine session instance
   * @throws ExecutionException if sending a request to the server or parsing the server response failed.
   */
  public static PgxSession createSession(final String source) throws ExecutionException, InterruptedException {
    return createSession(getDefaultUrl(), source);
  }
}
