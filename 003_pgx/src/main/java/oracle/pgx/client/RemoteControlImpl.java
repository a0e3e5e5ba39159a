/*
 * Runs the server's admin operations over HTTP and returns each result as a PgxFuture. Most
 * operations create an anonymous ControlRequest whose request(Executor) sends a GET, POST or
 * DELETE to a LinkTemplate endpoint built from baseUri. The marshaler chosen for the operation is
 * passed to the AbstractAsyncRequest base class, and execute() there produces the future. The two
 * version calls skip ControlRequest. They run a task on the context's executor service, send one
 * request to versionUrl and decode the response body inside that task. The context, CSRF token and
 * URLs are fixed in the constructor and shared by every request.
 */
package oracle.pgx.client;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.admin.AbstractControl;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.marshalers.GenericMarshaler;
import oracle.pgx.common.marshalers.Marshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.pojo.ControlShutdownRequest;
import oracle.pgx.common.pojo.ControlStartRequest;
import oracle.pgx.common.pojo.GraphConfigRequest;
import oracle.pgx.common.pojo.PoolRequest;
import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.common.pojo.admin.MemoryInfo;
import oracle.pgx.common.pojo.admin.PoolInfo;
import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.LinkTemplate;
import oracle.pgx.config.PgxConfig;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoteControlImpl extends AbstractControl {
    private static final Logger LOG = LoggerFactory.getLogger(RemoteControlImpl.class);

    /**
     * Cleaned base URL with "/control" appended; it is handed to every ControlRequest's base class
     * and to the HTTP executors that the version calls create.
     */
    private final String baseUrl;
    /**
     * Cleaned base URL with "/version" appended; only getVersion and getExtendedVersion use it.
     */
    private final String versionUrl;
    private final ClientContext context;
    /**
     * Read once from the context at construction and sent with each POST and DELETE below; the GET
     * requests do not pass it, and the version calls read context.getCsrfToken() again instead of
     * using this field.
     */
    private final String csrfToken;
    /**
     * Root of the server URL without "/control"; each LinkTemplate.generateUrl call builds its
     * endpoint from this URI.
     */
    private final URI baseUri;

    /**
     * Starts the request through the base class's execute(); no extra waiting or error handling
     * happens here.
     */
    private <T> PgxFuture<T> request(ControlRequest<T> request) {
        return request.execute();
    }

    /**
     * Non-static inner class, so each instance reads context and baseUrl from the enclosing
     * RemoteControlImpl; subclasses supply only the marshaler and the HTTP call to make.
     */
    private abstract class ControlRequest<T> extends AbstractAsyncRequest<T> {
        ControlRequest(Marshaler<T> marshaler) {
            super(context, marshaler, baseUrl, null);
        }

        /**
         * Final, so every operation gets its executor from getHttpExecutor() and only the
         * per-operation overload below varies.
         */
        @Override
        public final URI request() throws IOException, ExecutionException, InterruptedException, RemoteUtils.RequestPendingException {
            return request(getHttpExecutor());
        }

        /**
         * Implementations send one HTTP request and return the URI that the RemoteUtils call
         * yields; they may throw RequestPendingException, as declared.
         */
        abstract URI request(Executor httpExecutor)
                throws IOException, ExecutionException, InterruptedException, RemoteUtils.RequestPendingException;
    }

    public RemoteControlImpl(ClientContext context) {
        this.context = context;
        this.csrfToken = context.getCsrfToken();
        String url = context.getConfig().getCleanedBaseUrl();
        LOG.info("initializing PGX client with base URL {}", url);
        this.baseUri = URI.create(url);
        LOG.info("initializing PGX client with base URL {}", url);
        this.baseUrl = url + "/control" ;
        this.versionUrl = url + "/version";
    }

    /**
     * Plain GET on versionUrl, with the body decoded as a string through doSyncRequest.
     */
    @Override
    public PgxFuture<String> getVersion() {
        return doSyncRequest(Request.Get(versionUrl), Marshalers.STRING_MARSHALER);
    }

    @Override
    public PgxFuture<VersionInfo> getExtendedVersion() {
        // Builds a new HTTP executor for each call from the context's HTTP client and current CSRF
        // token rather than going through ControlRequest.
        return RemoteUtils.asyncRequest(context.getExecutorService(), () -> {
            GenericMarshaler<VersionInfo> versionMarshaler = new GenericMarshaler<>(VersionInfo.class);
            Executor httpExecutor = RemoteUtils.newHttpExecutor(context.getHttpClient(), baseUrl, null, context.getCsrfToken());
            Response response;
            try {
                // Appends the query flag, for example turning ".../version" into
                // ".../version?extendedInfo=true".
                URIBuilder builder = new URIBuilder(versionUrl);
                builder.addParameter("extendedInfo", "true");
                response = httpExecutor.execute(Request.Get(builder.build()));
            } catch (URISyntaxException e) {
                // URISyntaxException is rethrown as MalformedURLException, which is an
                // IOException.
                throw new MalformedURLException("Error " + e.getMessage());
            }
            return RemoteUtils.parse(response, versionMarshaler);
        });
    }

    @Override
    public PgxFuture<Map<PgxConfig.Field, Object>> getPgxConfig() {
        // The result maps each PgxConfig.Field to the value the server reports for it.
        return request(new ControlRequest<Map<PgxConfig.Field, Object>>(Marshalers.PGX_CONFIG_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                return RemoteUtils
                        .get(getHttpExecutor(), LinkTemplate.PGX_CONFIG.generateUrl(baseUri));
            }
        });
    }

    @Override
    public PgxFuture<Void> start(final String json) {
        return request(new ControlRequest<Void>(Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // startWithJson set to true tells the request object that the json field carries
                // the start configuration.
                ControlStartRequest request = new ControlStartRequest();
                request.json = json;
                request.startWithJson = true;
                return RemoteUtils.post(getHttpExecutor(), csrfToken,
                        LinkTemplate.START_ENGINE.generateUrl(baseUri), request);
            }
        });
    }

    @Override
    public PgxFuture<Boolean> isRunning() {
        return request(new ControlRequest<Boolean>(Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.ENGINE_IS_RUNNING.generateUrl(baseUri));
            }
        });
    }

    @Override
    public PgxFuture<Boolean> shutdown(final long timeout, final TimeUnit unit) {
        return request(new ControlRequest<Boolean>(Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                ControlShutdownRequest request = new ControlShutdownRequest();
                // Timeout and unit go over the wire as strings, so 30 and TimeUnit.SECONDS become
                // "30" and "SECONDS".
                request.timeout = String.valueOf(timeout);
                request.timeUnit = String.valueOf(unit);
                return RemoteUtils.post(getHttpExecutor(), csrfToken,
                        LinkTemplate.SHUTDOWN_ENGINE.generateUrl(baseUri), request);
            }
        });
    }

    @Override
    public PgxFuture<Void> shutdownNow() {
        return request(new ControlRequest<Void>(Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // Same SHUTDOWN_ENGINE endpoint as shutdown, but only forceShutdown is set and no
                // timeout is sent.
                ControlShutdownRequest request = new ControlShutdownRequest();
                request.forceShutdown = true;
                return RemoteUtils.post(getHttpExecutor(), csrfToken,
                        LinkTemplate.SHUTDOWN_ENGINE.generateUrl(baseUri), request);
            }
        });
    }

    @Override
    @Deprecated
    public PgxFuture<GraphConfig> lookupPreloadedGraph(final String name) {
        return request(new ControlRequest<GraphConfig>(Marshalers.GRAPH_CONFIG_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // The graph name is filled into the PRELOADED_GRAPH template.
                return RemoteUtils.get(getHttpExecutor(),
                        LinkTemplate.PRELOADED_GRAPH.generateUrl(baseUri, name));
            }
        });
    }

    @Override
    public PgxFuture<Collection<SessionInfo>> getSessionInfos() {
        return request(new ControlRequest<Collection<SessionInfo>>(Marshalers.SESSION_INFO_COLLECTION_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.SESSIONS_INFOS.generateUrl(baseUri));
            }
        });
    }

    @Override
    public PgxFuture<Collection<GraphInfo>> getGraphInfos() {
        return request(new ControlRequest<Collection<GraphInfo>>(Marshalers.GRAPH_INFO_COLLECTION_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.SHARED_GRAPHS.generateUrl(baseUri));
            }
        });
    }

    @Override
    public PgxFuture<SessionInfo> getSessionInfo(String sessionId) {
        return request(new ControlRequest<SessionInfo>(Marshalers.SESSION_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // SESSION_SELF is also the endpoint that killSession sends a DELETE to, so both
                // operations address the session by the same URL.
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.SESSION_SELF.generateUrl(baseUri, sessionId));
            }
        });
    }

    @Override
    public PgxFuture<GraphInfo> getGraphInfo(String graphName) {
        return request(new ControlRequest<GraphInfo>(Marshalers.GRAPH_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // This overload uses the SHARED_GRAPH_INFO template with the graph name only,
                // unlike the session-scoped overload below.
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.SHARED_GRAPH_INFO.generateUrl(baseUri, graphName));
            }
        });
    }

    @Override
    public PgxFuture<GraphInfo> getGraphInfo(String sessionId,
                                             String graphName) {
        return request(new ControlRequest<GraphInfo>(Marshalers.GRAPH_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // GRAPH_INFO takes the session id and the graph name, in that order.
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.GRAPH_INFO.generateUrl(baseUri, sessionId, graphName));
            }
        });
    }

    @Override
    public PgxFuture<MemoryInfo> getMemoryInfo() {
        return request(new ControlRequest<MemoryInfo>(Marshalers.MEMORY_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                return RemoteUtils.get(getHttpExecutor(), LinkTemplate.MEMORY_INFO.generateUrl(baseUri));
            }
        });
    }

    @Override
    public PgxFuture<PoolInfo> getThreadPoolInfo(final PoolType type) {
        return request(new ControlRequest<PoolInfo>(Marshalers.POOL_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // Only poolType is set on this request; resizePool sends the same request class
                // with parallelism filled in as well.
                PoolRequest request = new PoolRequest();
                request.poolType = type;
                return RemoteUtils.post(getHttpExecutor(), csrfToken,
                        LinkTemplate.THREAD_POOL_INFO.generateUrl(baseUri), request);
            }
        });
    }

    @Override
    public PgxFuture<JsonNode> getServerState() {
        return request(new ControlRequest<JsonNode>(Marshalers.JSON_NODE_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // The standard HTTP "Prefer: respond-async" header is added here, and the body is
                // decoded as an untyped JsonNode instead of a POJO.
                return RemoteUtils.getWithHeaders(getHttpExecutor(), LinkTemplate.SERVER_STATE.generateUrl(baseUri), "Prefer", "respond-async");
            }
        });
    }

    @Override
    public PgxFuture<Void> addPinnedGraph(final GraphConfig config) {
        return request(new ControlRequest<Void>(Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // Pinning and demoting send the same GraphConfigRequest shape and differ only in
                // the target template.
                GraphConfigRequest request = new GraphConfigRequest();
                request.graphConfig = config;
                return RemoteUtils.post(getHttpExecutor(), csrfToken,
                        LinkTemplate.PIN_GRAPH.generateUrl(baseUri), request);
            }
        });
    }

    @Override
    public PgxFuture<Void> demotePinnedGraph(final GraphConfig config) {
        return request(new ControlRequest<Void>(Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                GraphConfigRequest request = new GraphConfigRequest();
                request.graphConfig = config;
                return RemoteUtils.post(getHttpExecutor(), csrfToken,
                        LinkTemplate.DEMOTE_GRAPH.generateUrl(baseUri), request);
            }
        });
    }

    @Override
    public PgxFuture<Void> killSession(final String sessionId) {
        return request(new ControlRequest<Void>(Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                // The only DELETE in this class; like the POSTs, it carries the CSRF token.
                return RemoteUtils.delete(getHttpExecutor(), csrfToken,
                        LinkTemplate.SESSION_SELF.generateUrl(baseUri, sessionId));
            }
        });
    }

    @Override
    public PgxFuture<Void> resizePool(final PoolType poolType, final int parallelism) {
        return request(new ControlRequest<Void>(Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RemoteUtils.RequestPendingException {
                PoolRequest request = new PoolRequest();
                request.poolType = poolType;
                // The parallelism value is passed through as given.
                request.parallelism = parallelism;
                return RemoteUtils.post(getHttpExecutor(), csrfToken, LinkTemplate.THREAD_POOL_RESIZE.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * Each call runs as one task on the context's executor service, builds a fresh HTTP executor
     * with the current CSRF token, sends the request once and decodes the body with the marshaler.
     * Failures surface through the returned future.
     */
    private <T> PgxFuture<T> doSyncRequest(Request request, Marshaler<T> marshaler) {
        return RemoteUtils.asyncRequest(context.getExecutorService(), () -> {
            Executor httpExecutor = RemoteUtils.newHttpExecutor(context.getHttpClient(), baseUrl, null, context.getCsrfToken());
            Response response = httpExecutor.execute(request);
            return RemoteUtils.parse(response, marshaler);
        });
    }
}
