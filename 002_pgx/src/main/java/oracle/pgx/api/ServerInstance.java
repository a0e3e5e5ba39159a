package oracle.pgx.api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import oracle.pgx.api.admin.Control;
import oracle.pgx.api.internal.ApiObject;
import oracle.pgx.api.internal.ApiProvider;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.common.pojo.admin.MemoryInfo;
import oracle.pgx.common.pojo.admin.PoolInfo;
import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.ClientConfig;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.InteractionMode;
import oracle.pgx.config.PgxConfig;
import oracle.pgx.vfs.VirtualFileManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ServerInstance represents a PGX Server instance. It is available either for embedded usage --
 * where the PGX engine is directly integrated within the executing JVM -- or for remote usage --
 * where the client must communicate with an engine running externally (possibly in a separate JVM).
 * <p>
 * The role of an instance is to hold the Engine itself and to provide session management.
 * <p>
 * To create a local ServerInstance, the user can call one of these methods:
 * <ul>
 * <li>{@link Pgx#getInstance()}</li>
 * <li>{@link Pgx#getInstance(String)}</li>
 * <li>{@link Pgx#getInstance(PgxConfig)}</li>
 * <li>{@link Pgx#getInstance(Map)}</li>
 * </ul>
 * And any of these to create a client connect to a remote ServerInstance:
 * <ul>
 * <li>{@link Pgx#getInstance(String, String, char[])}</li>
 * <li>{@link Pgx#getInstance(ClientConfig)}</li>
 * </ul>
 * The only exception is the {@link Pgx#EMBEDDED_URL} which can be used with any of the
 * {@link Pgx#getInstance(ClientConfig)} calls to obtain a local instance.
 */
public class ServerInstance extends ApiObject {
    private static final Logger LOG = LoggerFactory.getLogger(ServerInstance.class);

    private final ClientConfig config;
    private final ApiProvider provider;
    private final PgxFuture<Control> control;
    private final PgxFuture<String> version;
    private final PgxFuture<VersionInfo> extendedVersion;
    private final VirtualFileManager vfm;

    /**
     * Creates a new Server instance connected with the Server instance considered by this config object.
     * The Server instance connected to may be an embedded PGX instance or a remote PGX Web Server instance.
     *
     * @param config configuration that will be used by this client instance
     */
    ServerInstance(ClientConfig config) {
        // Assigned first because getBaseUrl() reads this field on the next line to choose the
        // provider.
        this.config = config;
        this.provider = Pgx.getProviderFor(getBaseUrl());
        // The control handle is requested once, here; every administrative call below goes through
        // it via onControl.
        this.control = provider.createControl(config);
        // The version fetch starts at construction, so toString can show it later without blocking
        // once it has arrived.
        this.extendedVersion = onControl(Control::getExtendedVersion);
        // Derived from the same fetch, so both version getters report one server answer and no
        // second request is made.
        this.version = this.extendedVersion.thenApply(VersionInfo::getVersion);
        // Used only to open configuration files given by path to startEngineAsync(String).
        this.vfm = VirtualFileManager.getInstance();
    }

    /**
     * Package-private; createSessionAsync and getSessionAsync obtain their cores through this
     * provider.
     */
    ApiProvider getApiProvider() {
        return provider;
    }

    /**
     * @return whether the current server instance is backed by an {@link Pgx#EMBEDDED_URL embedded} PGX instance
     */
    public boolean isEmbeddedInstance() {
        return this.getBaseUrl() == Pgx.EMBEDDED_URL;
    }

    /**
     * Username used to connect to the Server instance.
     *
     * @return a String, the username
     */
    public String getUsername() {
        return config.getUsername();
    }

    /**
     * Base Url of the Server instance.
     *
     * @return a String, the base url the client connects to
     */
    public String getBaseUrl() {
        return config.getBaseUrl();
    }

    /**
     * Number of results that will be fetched on a single request and that will be kept in
     * client memory when receiving data from the server.
     *
     * @return an Integer
     */
    public Integer getPrefetchSize() {
        return config.getPrefetchSize();
    }

    /**
     * Number of uploaded objects to accumulate in client memory before a bulk upload is performed.
     *
     * @return an Integer
     */
    public Integer getUploadBatchSize() {
        return config.getUploadBatchSize();
    }

    /**
     * The default time to wait on a remote future before a {@code TimeoutException} is thrown.
     *
     * @return an Integer, a timeout, in milliseconds.
     */
    public Integer getRemoteFutureTimeout() {
        return config.getRemoteFutureTimeout();
    }

    /**
     * The mode of interaction between client and server for this {@code ServerInstance}.
     *
     * @return the {@link InteractionMode} for this {@code ServerInstance}.
     */
    public InteractionMode getClientServerInteractionMode() {
        return config.getClientServerInteractionMode();
    }

    /**
     * How long the client should wait to retry retrieving a long running async result from the server.
     *
     * @return an Integer, a time, in milliseconds.
     */
    public Integer getRemoteFuturePendingRetryInterval() {
        return config.getRemoteFuturePendingRetryInterval();
    }

    /**
     * Creates a new PGX session, with default time a task timeout. See
     * {@link #createSessionAsync(String, Long, Long, TimeUnit)} for more
     * details.
     *
     * @param source the source
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<PgxSession> createSessionAsync(final String source) {
        return createSessionAsync(source, null, null, null);
    }


    /**
     * Creates a new session for this server instance with the given timeouts and
     * a given origin. The origin is free text that identifies the factory or user
     * in your application that created the session.
     * <p>
     * In embedded mode, if the engine is not running, it is started automatically.
     * <p>
     * In remote mode, the engine is assumed to be running.
     *
     * @param source          name of the calling component
     * @param sessionTimeout  timeout after which the session is considered
     *                        invalid and can be de-allocated by the server
     * @param taskTimeout     timeout for session-tasks
     * @param timeoutTimeUnit the time unit for all timeout arguments
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<PgxSession> createSessionAsync(
            final String source,
            final Long sessionTimeout,
            final Long taskTimeout,
            final TimeUnit timeoutTimeUnit) {
        // Holds whether the engine is up. Only embedded instances ask; a remote engine is assumed
        // to be running, as the method contract states.
        final PgxFuture<Boolean> promise;
        if (this.isEmbeddedInstance()) {
            promise = isEngineRunningAsync();
        } else {
            promise = PgxFuture.completedFuture(true);
        }

        // The steps run strictly in order: ensure the engine is running, then create a core, then
        // open the session on it. A core is therefore never requested before an embedded engine
        // has been started.
        return promise.thenCompose(isRunning -> {
            if (!isRunning) {
                if (this.isEmbeddedInstance()) {
                    LOG.info("embedded mode: engine is not up, starting implicitly");
                    // Returning the start future makes core and session creation wait until the
                    // engine is up.
                    return startEngineAsync();
                } else {
                    throw new IllegalStateException(ErrorMessages.getMessage("ENGINE_NOT_RUNNING"));
                }
            }
            // The engine is already up, so continue with an already completed step.
            return PgxFuture.completedFuture(null);
        })
                .thenCompose(arg -> getApiProvider().createCore(config))
                .thenCompose(core -> {
                    assert core != null;
                    // Stays null when no base URL is configured, and the core then receives a null
                    // URI.
                    URI baseUri = null;
                    if (this.getBaseUrl() != null) {
                        baseUri = URI.create(this.getBaseUrl());
                    }
                    // The timeouts are passed through unchanged, nulls included. The session
                    // object keeps the same values and unit the caller gave.
                    return core.createSession(source, sessionTimeout, taskTimeout, timeoutTimeUnit, baseUri)
                               .thenApply(sessionId -> new PgxSession(this, core, sessionId, source, sessionTimeout,
                                                                      taskTimeout, timeoutTimeUnit));
                });
    }

    private <T> PgxFuture<T> onControl(Function<Control, PgxFuture<T>> fun) {
        // Every control call waits for the control handle created in the constructor. If creating
        // it failed, each call completes exceptionally with that failure.
        return this.control.thenCompose(fun::apply);
    }


    /**
     * Returns a PGX session with the given id that is running in this PGX instance.
     *
     * @param id session id
     * @return a PGX session object
     */
    public PgxFuture<PgxSession> getSessionAsync(String id) {
        // Core creation starts right away, in parallel with the session-info lookup rather than
        // after it.
        final PgxFuture<Core> corePromise = getApiProvider().createCore(config);

        // Completes when both the core and the session info are ready, and fails if either fails.
        // The session info carries its timeouts in milliseconds, hence the fixed unit.
        return getSessionInfoAsync(id)
                .thenCombine(corePromise, (info, core) -> new PgxSession(this, core, id, info.source, info.idleTimeoutMs,
                                                                         info.taskTimeoutMs,
                                                                         TimeUnit.MILLISECONDS));
    }

    /**
     * Gets the PGX version of the PGX instance as a String.
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     * @deprecated Use {@link #getVersionAsync()} instead
     */
    @Deprecated
    public PgxFuture<String> getPgxVersionAsync() {
        // Returns the future cached at construction, so repeated calls do not contact the server
        // again.
        return this.version;
    }

    /**
     * Gets the version information of the PGX instance.
     *
     * @return the PgxFuture
     */
    public PgxFuture<VersionInfo> getVersionAsync() {
        // This is the same cached future the string version is derived from.
        return this.extendedVersion;
    }

    /**
     * Returns a map representation of the current PGX configuration
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Map<PgxConfig.Field, Object>> getPgxConfigAsync() {
        return onControl(Control::getPgxConfig);
    }

    /**
     * Returns a PgxConfig object representing the current PGX configuration
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<PgxConfig> getPgxConfigObjectAsync() {
        return onControl(Control::getPgxConfigObject);
    }

    /**
     * Starts the engine with a PGX configuration
     *
     * Will start the engine using the instance's own default configuration.
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> startEngineAsync() {
        return onControl(Control::start);
    }

    /**
     * Starts the engine using a programmatic configuration
     *
     * @param config the configuration options.
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> startEngineAsync(Map<PgxConfig.Field, Object> config) {
        return onControl(control -> control.start(config));
    }

    /**
     * Starts the engine using the configuration read from the given input stream.
     *
     * @param inputStream the input stream
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> startEngineAsync(InputStream inputStream) {
        return onControl(control -> control.start(inputStream));
    }

    /**
     * Starts the engine with a PGX configuration
     *
     * Will start the engine using the given configuration
     *
     * @param pgxConfig the configuration for the engine instance to start
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> startEngineAsync(PgxConfig pgxConfig) {
        return onControl(control -> control.start(pgxConfig));
    }

    /**
     * Starts the engine using the config file pointed to by the given path.
     * The path is resolved by the virtual file manager.
     *
     * @param path the path to the pgx configuration file to read.
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> startEngineAsync(String path) {
        // The stream is closed once the start has completed. Any Throwable raised while opening
        // the path or calling start is returned as a failed future instead of being thrown.
        try {
            InputStream is = vfm.getInputStream(path);
            PgxFuture<Void> started = this.startEngineAsync(is);
            started.whenComplete((result, error) -> {
                try {
                    is.close();
                } catch (Exception closeError) {
                    LOG.warn("could not close configuration stream", closeError);
                }
            });
            return started;
        } catch (Throwable e) {
            return PgxFuture.exceptionallyCompletedFuture(e);
        }
    }

    /**
     * Checks whether the engine is running
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Boolean> isEngineRunningAsync() {
        return onControl(Control::isRunning);
    }

    /**
     * Shuts down the engine gracefully.
     *
     * @param timeout maximum amount of time to wait
     * @param unit    the timeUnit for the timeout value
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Boolean> shutdownEngineAsync(long timeout, TimeUnit unit) {
        // As documented on shutdownEngine, the result is false if the engine did not stop within
        // the timeout.
        return onControl(c -> c.shutdown(timeout, unit));
    }

    /**
     * Shuts down the engine immediately.
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> shutdownEngineNowAsync() {
        return onControl(Control::shutdownNow);
    }

    /**
     * Shuts down the engine immediately if it is running.
     *
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> shutdownEngineNowIfRunningAsync() {
        return onControl(Control::shutdownNowIfRunning);
    }

    /**
     * Looks up a preloaded graph with the given name and returns the graph
     * config.
     *
     * @param graphName the graph name
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     * @deprecated
     */
    @Deprecated
    public PgxFuture<GraphConfig> lookupPreloadedGraphAsync(String graphName) {
        return onControl(c -> c.lookupPreloadedGraph(graphName));
    }


    /**
     * Get infos about sessions currently running
     *
     * @return a collection of session infos
     */
    public PgxFuture<Collection<SessionInfo>> getSessionInfosAsync() {
        return onControl(Control::getSessionInfos);
    }

    /**
     * Get infos about graphs currently loaded
     *
     * @return a collection of graph infos
     */
    public PgxFuture<Collection<GraphInfo>> getGraphInfosAsync() {
        return onControl(Control::getGraphInfos);
    }

    /**
     * Get infos about the session with the given id
     *
     * @param sessionId the session id, not null
     * @return a {@link SessionInfo} for the given session id
     */
    public PgxFuture<SessionInfo> getSessionInfoAsync(String sessionId) {
        return onControl(c -> c.getSessionInfo(sessionId));
    }

    /**
     * Get infos about a graph by the given graph name
     *
     * @param graphName the graph name, not null
     * @return a {@link GraphInfo} for the given graph name
     */
    public PgxFuture<GraphInfo> getGraphInfoAsync(String graphName) {
        return onControl(c -> c.getGraphInfo(graphName));
    }

    /**
     * Get infos about a graph for the given session id and graph name
     *
     * @param sessionId the session id, not null
     * @param graphName the graph name, not null
     * @return a {@link GraphInfo} for the given graph name
     */
    public PgxFuture<GraphInfo> getGraphInfoAsync(String sessionId, String graphName) {
        return onControl(c -> c.getGraphInfo(sessionId, graphName));
    }

    /**
     * Returns information about current memory state
     *
     * @return a {@link MemoryInfo} instance
     */
    public PgxFuture<MemoryInfo> getMemoryInfoAsync() {
        return onControl(Control::getMemoryInfo);
    }


    /**
     * Returns an information representation of given PGX thread pool type
     *
     * @param pool type of the pool
     * @return a {@link PoolInfo} instance
     */
    public PgxFuture<PoolInfo> getThreadPoolInfoAsync(PoolType pool) {
        return onControl(c -> c.getThreadPoolInfo(pool));
    }


    /**
     * Returns current state of the server
     *
     * @return a {@link JsonNode} object representing the current server state
     */
    public PgxFuture<JsonNode> getServerStateAsync() {
        return onControl(Control::getServerState);
    }


    /**
     * Pin a graph.
     *
     * @param config config corresponding to the graph to pin
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> addPinnedGraphAsync(GraphConfig config) {
        return onControl(c -> c.addPinnedGraph(config));
    }


    /**
     * Remove a pinned graph.
     *
     * @param config config corresponding to the graph to demote
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> demotePinnedGraphAsync(GraphConfig config) {
        return onControl(c -> c.demotePinnedGraph(config));
    }


    /**
     * Kills the session with the given id.
     *
     * @param sessionId session id to kill
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> killSessionAsync(String sessionId) {
        return onControl(c -> c.killSession(sessionId));
    }


    /**
     * Resizes the specified thread pool to the specified new size.
     *
     * Please use this method with care.
     *
     * @param poolType the thread pool to resize
     * @param newSize  target size
     * @return a {@code PgxFuture} representing the pending completion of the
     *         task
     */
    public PgxFuture<Void> resizePoolAsync(PoolType poolType, int newSize) {
        return onControl(c -> c.resizePool(poolType, newSize));
    }

    /**
     * Returns a string representation of this server instance.
     *
     * @return a representation as a string
     */
    @Override
    public String toString() {
        // Entries keep insertion order, which becomes the order of fields in the output.
        List<Map.Entry<String, Object>> entries = new LinkedList<>();
        entries.add(entry("embedded", this.isEmbeddedInstance()));
        // The base URL is shown only for remote instances.
        if (!this.isEmbeddedInstance()) {
            entries.add(entry("baseUrl", this.getBaseUrl()));
        }
        // The version is included only if the fetch started in the constructor has already
        // completed successfully, so toString never waits on the server.
        if (this.version.isDone() && !this.version.isCompletedExceptionally()) {
            // The key tells whether the version belongs to the local engine or to the remote
            // server.
            final String key = this.isEmbeddedInstance() ? "version" : "serverVersion";
            entries.add(entry(key, this.version.join()));
        }
        return toString(entries);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerInstance)) {
            return false;
        }
        ServerInstance other = (ServerInstance) obj;
        // Identity is the base URL alone. Two instances pointing to the same URL are equal
        // whatever their username or other settings, and two null URLs are also equal.
        return Objects.equals(getBaseUrl(), other.getBaseUrl());
    }

    @Override
    public int hashCode() {
        // Hashes the same field that equals compares, keeping the equals/hashCode contract.
        return Objects.hashCode(getBaseUrl());
    }

    /**
     * Gets the PGX version of the PGX instance as a String.
     *
     * @return the PGX version
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     * @deprecated Use {@link #getVersion()} instead
     */
    @Deprecated
    public String getPgxVersion() throws ExecutionException, InterruptedException {
        // The blocking wrappers below wait with get(). A failure of the async task surfaces as
        // ExecutionException carrying the original cause.
        return getPgxVersionAsync().get();
    }

    /**
     * Gets the PGX version of the PGX instance.
     *
     * @return the PGX version
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public VersionInfo getVersion() throws ExecutionException, InterruptedException {
        return getVersionAsync().get();
    }

    /**
     * Creates a new PGX session, with default time a task timeout.
     *
     * @param source the source
     * @return a {@link PgxSession}
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public PgxSession createSession(final String source) throws ExecutionException, InterruptedException {
        // Through createSessionAsync, this may start an embedded engine implicitly before
        // returning.
        return createSessionAsync(source).get();
    }

    /**
     * Returns a PGX session with the given id that is running in this PGX instance.
     *
     * @param id session id
     * @return a {@link PgxSession}
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public PgxSession getSession(String id) throws ExecutionException, InterruptedException {
        return getSessionAsync(id).get();
    }

    /**
     * Creates a new session for this server instance with the given timeouts and
     * a given origin. The origin is free text that identifies the factory or user
     * in your application that created the session.
     *
     * @param source          name of the calling component
     * @param sessionTimeout  timeout after which the session is considered
     *                        invalid and can be de-allocated by the server
     * @param taskTimeout     timeout for session-tasks
     * @param timeoutTimeUnit the time unit for all timeout arguments
     * @return a {@link PgxSession}
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public PgxSession createSession(final String source, final Long sessionTimeout, final Long taskTimeout,
                                    final TimeUnit timeoutTimeUnit) throws ExecutionException, InterruptedException {
        return createSessionAsync(source, sessionTimeout, taskTimeout, timeoutTimeUnit).get();
    }

    /**
     * Returns a map representation of the current PGX configuration
     *
     * @return a map representation of the PGX configuration
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public Map<PgxConfig.Field, Object> getPgxConfig() throws ExecutionException, InterruptedException {
        return getPgxConfigAsync().get();
    }

    /**
     * Returns a PgxConfig object representing the current pgx configuration.
     *
     * @return a PgxConfig object representing the PGX configuration
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public PgxConfig getPgxConfigObject() throws ExecutionException, InterruptedException {
        return getPgxConfigObjectAsync().get();
    }


    /**
     * Shuts down the engine gracefully.
     *
     * @param timeout maximum amount of time to wait
     * @param unit    the timeUnit for the timeout value
     * @return true if terminate successful and false if timed out
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public boolean shutdownEngine(long timeout, TimeUnit unit) throws ExecutionException, InterruptedException {
        return shutdownEngineAsync(timeout, unit).get();
    }

    /**
     * Shuts down the engine immediately.
     *
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public void shutdownEngineNow() throws ExecutionException, InterruptedException {
        shutdownEngineNowAsync().get();
    }

    /**
     * Shuts down the engine immediately if it is running.
     *
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public void shutdownEngineNowIfRunning() throws ExecutionException, InterruptedException {
        shutdownEngineNowIfRunningAsync().get();
    }

    /**
     * Checks whether the engine is running
     *
     * @return true if the engine is running, false otherwise
     * @throws ExecutionException   If the computation threw an exception
     * @throws InterruptedException if the current thread was interrupted while waiting
     */
    public boolean isEngineRunning() throws ExecutionException, InterruptedException {
        return isEngineRunningAsync().get();
    }


    /**
     * @see #lookupPreloadedGraphAsync(String)
     * @deprecated
     */
    @Deprecated
    public GraphConfig lookupPreloadedGraph(final String name) throws ExecutionException, InterruptedException {
        return lookupPreloadedGraphAsync(name).get();
    }

    /**
     * @see #getSessionInfosAsync()
     */
    public Collection<SessionInfo> getSessionInfos() throws ExecutionException, InterruptedException {
        return getSessionInfosAsync().get();
    }

    /**
     * @see #getGraphInfosAsync()
     */
    public Collection<GraphInfo> getGraphInfos() throws ExecutionException, InterruptedException {
        return getGraphInfosAsync().get();
    }

    /**
     * @see #getSessionInfoAsync(String)
     */
    public SessionInfo getSessionInfo(String sessionId) throws ExecutionException, InterruptedException {
        return getSessionInfoAsync(sessionId).get();
    }

    /**
     * @see #getGraphInfoAsync(String)
     */
    public GraphInfo getGraphInfo(String graphName) throws ExecutionException, InterruptedException {
        return getGraphInfoAsync(graphName).get();
    }

    /**
     * @see #getGraphInfoAsync(String, String)
     */
    public GraphInfo getGraphInfo(String sessionId, String graphName) throws ExecutionException, InterruptedException {
        return getGraphInfoAsync(sessionId, graphName).get();
    }

    /**
     * @see #getMemoryInfoAsync()
     */
    public MemoryInfo getMemoryInfo() throws ExecutionException, InterruptedException {
        return getMemoryInfoAsync().get();
    }


    /**
     * @see #getThreadPoolInfoAsync(PoolType)
     */
    public PoolInfo getThreadPoolInfo(PoolType poolType) throws ExecutionException, InterruptedException {
        return getThreadPoolInfoAsync(poolType).get();
    }

    /**
     * @see #getServerStateAsync()
     */
    public JsonNode getServerState() throws ExecutionException, InterruptedException {
        return getServerStateAsync().get();
    }


    /**
     * @see #addPinnedGraphAsync(GraphConfig)
     */
    public void addPinnedGraph(GraphConfig config) throws ExecutionException, InterruptedException {
        addPinnedGraphAsync(config).get();
    }

    /**
     * @see #demotePinnedGraphAsync(GraphConfig)
     */
    public void demotePinnedGraph(GraphConfig config) throws ExecutionException, InterruptedException {
        demotePinnedGraphAsync(config).get();
    }

    /**
     * @see #killSessionAsync(String)
     */
    public void killSession(String sessionId) throws ExecutionException, InterruptedException {
        killSessionAsync(sessionId).get();
    }

    /**
     * @see #resizePoolAsync(PoolType, int)
     */
    public void resizePool(PoolType poolType, int newSize) throws ExecutionException, InterruptedException {
        resizePoolAsync(poolType, newSize).get();
    }

    /**
     * @see #startEngineAsync()
     */
    public void startEngine() throws ExecutionException, InterruptedException {
        startEngineAsync().get();
    }

    /**
     * @see #startEngineAsync(Map)
     */
    public void startEngine(Map<PgxConfig.Field, Object> config) throws ExecutionException, InterruptedException {
        startEngineAsync(config).get();
    }

    /**
     * @see #startEngineAsync(InputStream)
     */
    public void startEngine(InputStream inputStream) throws ExecutionException, InterruptedException {
        startEngineAsync(inputStream).get();
    }

    /**
     * @see #startEngineAsync(PgxConfig)
     */
    public void startEngine(PgxConfig pgxConfig) throws ExecutionException, InterruptedException {
        startEngineAsync(pgxConfig).get();
    }

    /**
     * @see #startEngineAsync(String)
     */
    public void startEngine(String path) throws ExecutionException, InterruptedException {
        startEngineAsync(path).get();
    }
}
