package oracle.pgx.api.admin;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PoolType;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.common.pojo.admin.MemoryInfo;
import oracle.pgx.common.pojo.admin.PoolInfo;
import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.PgxConfig;
import oracle.pgx.config.PgxConfigBuilder;

/**
 * Front-end of the PGX server.
 */
public interface Control {

  /**
   * Name of the system property which specifies the location of the PGX configuration file.
   */
  String PGX_CONFIG_FILE_SYSTEM_PROPERTY = "pgx_conf";

  /**
   * File name of the server configuration file
   */
  String SERVER_CONFIG_FILE_NAME = "pgx.conf";

  /**
   * Retrieves the PGX version.
   *
   * @return future used to obtain the PGX version
   */
  PgxFuture<String> getVersion();

  /**
   * Retrieves the extended PGX version information.
   *
   * @return future used to obtain the extended PGX version information
   */
  PgxFuture<VersionInfo> getExtendedVersion();

  /**
   * Retrieves a representation of this configuration as a map from field to value. Only fields
   * for which a value was explicitly set via {@link PgxConfigBuilder}
   * are included.
   *
   * @see PgxConfigBuilder
   *
   * @return future used to obtain a representation of the configuration's values
   */
  PgxFuture<Map<PgxConfig.Field, Object>> getPgxConfig();

  /**
   * Retrieves a {@link PgxConfig config object} representing all fields that have been parsed
   * from configuration files or configured explicitly during startup. Fields which were not
   * configured explicitly but have a default value are not part of the object.
   *
   * @see PgxConfigBuilder
   *
   * @return future used to obtain a config object representing the configuration fields set
   *         during startup.
   */
  default PgxFuture<PgxConfig> getPgxConfigObject() {
    // getPgxConfig only holds fields that were set explicitly, so the builder gets no defaults.
    // The built object therefore leaves out fields that only have a default value, as documented
    // above.
    return getPgxConfig().thenApply(values -> new PgxConfigBuilder(values).build());
  }

  /**
   * Start the PGX server.
   *
   * The server configuration is read from the following locations, in this order:
   *
   * <ol>
   * <li>the path provided by the system property 'pgx_conf'</li>
   * <li>a file called 'pgx.conf' located on the classpath</li>
   * <li>a file called 'pgx.conf' located in the current working directory</li>
   * </ol>
   * If none of the above is found, the server starts with the default configuration.
   *
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> start();

  /**
   * Start the PGX server.
   *
   * @param config
   *          configuration for the server
   * @return future used to obtain completion of the operation
   */
  default PgxFuture<Void> start(PgxConfig config) {
    // Passing the values without defaults keeps default values from being sent as if they had been
    // configured explicitly. In AbstractControl this call continues as map, then JSON in
    // start(Map), then start(String). Subclasses there therefore only need to implement
    // start(String) to accept all config forms.
    return start(config.getValuesWithoutDefaults());
  }

  /**
   * Start the PGX server.
   *
   * @param config
   *          configuration for the server
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> start(Map<PgxConfig.Field, Object> config);

  /**
   * Start the PGX server.
   *
   * @param config
   *          the server configuration in JSON format
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> start(InputStream config);

  /**
   * Start the PGX server.
   *
   * @param pgxConfig
   *          the server configuration in JSON format (a PGX config file)
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> start(String pgxConfig);

  /**
   * Reports the PGX server status.
   *
   * @return {@code true} if the server is running, {@code false} otherwise
   */
  PgxFuture<Boolean> isRunning();

  /**
   * Equivalent to {@code isRunning().thenCompose(isRunning -> isRunning ? shutdownNow() : completed)}.
   * @return future used to obtain completion of the operation
   * @see Control#shutdownNow()
   */
  PgxFuture<Void> shutdownNowIfRunning();

  /**
   * Gracefully shut down the PGX server.
   *
   * @param timeout Maximum timeout to wait
   * @param unit Time unit of {@code timeout}.
   * @return future used to obtain true if the shutdown terminated gracefully within the timeout, false otherwise.
   */
  PgxFuture<Boolean> shutdown(long timeout, TimeUnit unit);

  /**
   * Immediately shuts down the PGX server.
   *
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> shutdownNow();

  /**
   * Looks up a pre-loaded graph on this PGX server.
   *
   * @param graphName
   *          name of the graph to look up
   * @return future used to obtain the graph configuration
   */
  @Deprecated
  PgxFuture<GraphConfig> lookupPreloadedGraph(String graphName);

  /**
   * Get all currently active sessions.
   *
   * @return future used to obtain a list of active sessions
   */
  @Deprecated
  PgxFuture<Collection<SessionInfo>> getSessionInfos();

  /**
   * Get all currently loaded graphs.
   *
   * @return future used to obtain a list of loaded graphs
   */
  @Deprecated
  PgxFuture<Collection<GraphInfo>> getGraphInfos();

  /**
   * Get information about a session.
   *
   * @param sessionId
   *          The session id
   *
   * @return future used to obtain information about the session or null if no
   *         session was found
   */
  @Deprecated
  PgxFuture<SessionInfo> getSessionInfo(String sessionId);

  /**
   * Get information about a graph.
   *
   * @param graphName
   *            The graph name
   * @return future used to obtain information about the graph or null if no
   *         such graph was found
   */
  @Deprecated
  PgxFuture<GraphInfo> getGraphInfo(String graphName);

  /**
   * Get information about a graph loaded in a session.
   *
   * @param sessionId
   *            The session id
   * @param graphName
   *            The graph name
   * @return future used to obtain information about the graph or null if no
   *         such graph was found in the session
   */
  @Deprecated
  PgxFuture<GraphInfo> getGraphInfo(String sessionId, String graphName);

  /**
   * Get information about the current memory state of the server.
   *
   * @return future used to obtain memory information
   * @deprecated Use {@link Control#getServerState()}
   */
  @Deprecated
  PgxFuture<MemoryInfo> getMemoryInfo();

  /**
   * Get information about the current thread pool state of the given pool type.
   *
   * @param poolType
   *          the pool type describing the selected thread pool
   * @return future used to obtain thread pool information
   * @deprecated Use {@link Control#getServerState()}
   */
  @Deprecated
  PgxFuture<PoolInfo> getThreadPoolInfo(PoolType poolType);

  /**
   * Returns a JsonNode object containing a variety of meta information about the state of the server.
   *
   * @return future used to obtain a JsonNode containing the meta information about the server
   */
  PgxFuture<JsonNode> getServerState();

  /**
   * Load a graph and prevent its eviction.
   *
   * @param graphConfig
   *          graph config describing the graph
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> addPinnedGraph(GraphConfig graphConfig);

  /**
   * Demotes a pinned graph, making it eligible for eviction if necessary.
   *
   * @param graphConfig
   *          config describing the graph to be demoted
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> demotePinnedGraph(GraphConfig graphConfig);

  /**
   * Kill the session identified by the session id and all resources associated with that session,
   * including loaded graphs associated to that session.
   *
   * @param sessionId
   *          id of the session to terminate
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> killSession(String sessionId);

  /**
   * Resize a thread pool at runtime.
   *
   * The thread pool of the specified type is drained and then replaced by a new one of the
   * given size. All new tasks will be submitted to the new pool.
   *
   * @param poolType
   *          the pool type describing the selected thread pool
   * @param numThreads
   *          the desired number of threads in the pool
   * @return future used to obtain completion of the operation
   */
  PgxFuture<Void> resizePool(PoolType poolType, int numThreads);
}
