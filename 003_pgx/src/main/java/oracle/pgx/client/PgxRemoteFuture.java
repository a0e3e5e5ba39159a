package oracle.pgx.client;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import oracle.pgx.api.MalformedQueryException;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.AsyncStatus;
import oracle.pgx.common.IllegalEnumConstantException;
import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.marshalers.Marshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.InteractionMode;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.client.utils.URIBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A future whose value lives on the server. Background tasks on executorService poll the remote
 * future over HTTP and then call complete or completeExceptionally on this object.
 */
public class PgxRemoteFuture<T> extends PgxFuture<T> {

    private static final Logger LOG = LoggerFactory.getLogger(PgxRemoteFuture.class);

    private final Executor httpExecutor;

    private final ExecutorService executorService;

    private final String csrfToken;

    private final URI remoteFuturePath;

    private final Marshaler<T> marshaler;

    private final int pendingRetryMillis;

    private boolean started;

    /**
     * Creates an instance of the given marshalable {@link PgxFuture}.
     *
     * @param httpExecutor The http executor used to fire HTTP requests.
     * @param executorService The executor for running tasks in a background thread.
     * @param csrfToken The CSRF token for this client or session.
     * @param remoteFuturePath The path of the remote future that the result should be fetched from.
     * @param marshaler The marshaler of this future.
     * @param pendingRetryMillis The time to wait between retries if the server responds with 202.
     * @param autostart If the future should be fetched immediately or not.
     * @param interactionMode The interaction style between client and server.
     */
    public PgxRemoteFuture(
            Executor httpExecutor,
            ExecutorService executorService,
            String csrfToken,
            URI remoteFuturePath,
            Marshaler<T> marshaler,
            int pendingRetryMillis,
            boolean autostart,
            InteractionMode interactionMode) {
        this.httpExecutor = httpExecutor;
        this.executorService = executorService;
        this.csrfToken = csrfToken;
        this.remoteFuturePath = remoteFuturePath;
        this.marshaler = marshaler;
        this.pendingRetryMillis = pendingRetryMillis;
        this.started = false;
        // Without autostart nothing is fetched until startFetchRemote is called. An interaction
        // mode other than ASYNC_POLLING or BLOCKING is rejected only when autostart is set.
        if (autostart) {
            if (interactionMode == InteractionMode.ASYNC_POLLING) {
                // start a task to asynchronously fetch the result
                fetchRemoteResultAsync();
            } else if (interactionMode == InteractionMode.BLOCKING) {
                // start a task to fetch the result
                fetchRemoteResult();
            } else {
                throw new IllegalEnumConstantException(interactionMode);
            }
        }
    }

    /**
     * Only one fetch may be scheduled per start. The flag is set by the constructor's autostart or
     * by an earlier call, and cleared again only by a successful cancel.
     */
    synchronized public void startFetchRemote() throws IllegalStateException {
        if (started) {
            throw new IllegalStateException("We already started fetching the remote result.");
        }
        fetchRemoteResult();
    }

    /**
     * Issues the same GET repeatedly until the response parses to a value or a handler stops the
     * loop. A 202 or a socket timeout leads to another round, while other failures complete the
     * future exceptionally.
     */
    public void executeRequest(URI url) {
        boolean retry;
        final Request r = Request.Get(url);
        if (LOG.isDebugEnabled()) {
            LOG.debug("Requesting {}", r.toString());
        }
        do {
            try {
                final Response response = httpExecutor.execute(r);
                // Parsing failures are handled apart from transport failures because the two
                // follow different retry rules.
                try {
                    final T value = RemoteUtils.parse(response, marshaler);
                    complete(value);
                    retry = false;
                } catch (Exception e) {
                    retry = handleParsingExceptions(e);
                }
            } catch (Exception e) {
                retry = handleRequestExecutionExceptions(e, r);
            }
        } while(retry);
    }

    /**
     * The started flag is set under the same lock as startFetchRemote, so a second task cannot be
     * scheduled. Because resolve("value") replaces the last segment, the path must end with a
     * slash to get a child: "f/abc/" gives "f/abc/value", while "f/abc" gives "f/value".
     */
    synchronized private void fetchRemoteResult() {
        started = true;
        executorService.execute(() -> executeRequest(remoteFuturePath.resolve("value")));
    }

    @Override
    synchronized public boolean cancel(boolean mayInterruptIfRunning) {
        try {
            // Resolving the empty string keeps the path up to and including its last slash.
            final URIBuilder builder = new URIBuilder(remoteFuturePath.resolve(""));
            builder.addParameter("_csrf_token", csrfToken);
            final Request r = Request.Delete(builder.build());
            if (LOG.isDebugEnabled()) {
                LOG.debug("Requesting {}", r.toString());
            }
            final Response response = httpExecutor.execute(r);
            try {
                final boolean value = RemoteUtils.parse(response, (Marshaler<Boolean>) Marshalers.BOOLEAN_MARSHALER);
                if (!value) {
                    LOG.warn("Canceling the RemoteFuture returned false.");
                    return false;
                }
            } catch (RemoteUtils.RequestPendingException | IOException e) {
                LOG.error("HTTP response parsing error", e);
                return false;
            } catch (ExecutionException e) {
                LOG.error("received serialized exception", e.getCause());
                return false;
            }
        } catch (URISyntaxException e) {
            LOG.error("could not build URI to delete future", e);
            return false;
        } catch (IOException e) {
            LOG.error("HTTP/network error", e);
            return false;
        }
        // Clearing the flag lets startFetchRemote schedule a new fetch after a successful cancel.
        started = false;
        return super.cancel(mayInterruptIfRunning);
    }

    /**
     * Used in ASYNC_POLLING mode. The task first blocks until the status endpoint reports
     * completion, then fetches the value from the status link whose rel is RELATED.
     */
    synchronized private void fetchRemoteResultAsync() {
        started = true;
        executorService.execute(() -> {
            // Wait for the future to complete
            final AsyncStatus status = pollFutureStatus(remoteFuturePath); // blocking

            // Get link to actual value
            String futureValuePath = status.getLinks().stream().filter((Link link) -> link.getRel().equals(LinkRel.RELATED.toString())).findFirst().orElseThrow(() -> new IllegalStateException(ErrorMessages.getMessage("FUTURE_VALUE_LINK_NOT_FOUND")))
                    .getHref();

            // Fetch actual value
            executeRequest(URI.create(futureValuePath));
        });
    }

    /**
     * Repeatedly polls a PGX Remote Future status endpoint and returns the status when the future's state indicates that the future is done.
     *
     * @param remoteFuturePath The path of the PGX remote future status endpoint
     * @return The status
     */
    private AsyncStatus pollFutureStatus(URI remoteFuturePath) {
        AsyncStatus asyncStatus = null;
        final Request r = Request.Get(remoteFuturePath);
        if (LOG.isDebugEnabled()) {
            LOG.trace("Requesting {}", r.toString());
        }
        boolean retry;
        do {
            try {
                final Response response = httpExecutor.execute(r);
                try {
                    asyncStatus = RemoteUtils.parseAsyncStatus(response);
                    // The server decides the pause between polls through the interval in the
                    // status, and the loop ends once the status reports completed.
                    retry = !asyncStatus.getCompleted();
                    try {
                        Thread.sleep(asyncStatus.getIntervalToPoll());
                    } catch (InterruptedException ie) {
                        LOG.error("Got interrupted while waiting for retry", ie);
                        completeExceptionally(ie);
                        retry = false;
                    }
                } catch (Exception e) {
                    retry = handleParsingExceptions(e);
                }
            } catch (Exception e) {
                retry = handleRequestExecutionExceptions(e, r);
            }
        } while (retry);
        return asyncStatus;
    }

    /**
     * Handles parsing of HTTP responses that can lead to a request retry.
     *
     * @param e The caught exception (if any)
     */
    private boolean handleParsingExceptions(final Throwable e) {
        Boolean retry;

        if (e instanceof IOException) {
            LOG.error("HTTP response parsing error", e);
            completeExceptionally(e);
            retry = false;
        } else if (e instanceof RemoteUtils.RequestPendingException) {
            LOG.trace("got 202 - will retry again after {} milliseconds", pendingRetryMillis);
            retry = true;
            try {
                Thread.sleep(pendingRetryMillis);
            } catch (InterruptedException ie) {
                LOG.error("Got interrupted while waiting for retry", ie);
                completeExceptionally(ie);
                retry = false;
            }
        } else if (e instanceof ExecutionException) {
            // A MalformedQueryException is handed to the future without an error log entry.
            if (!(e.getCause() instanceof MalformedQueryException)) {
                LOG.error("received serialized exception", e.getCause());
            }
            // Callers see the server's serialized exception itself rather than the wrapping
            // ExecutionException.
            completeExceptionally(e.getCause());
            retry = false;
        } else {
            LOG.error("caught exception", e);
            completeExceptionally(e);
            retry = false;
        }

        return retry;
    }

    /**
     * Handles exceptions thrown during request execution.
     *
     * @param e       The caught exception
     * @param request Request data
     */
    private boolean handleRequestExecutionExceptions(final Exception e, final Request request) {
        Boolean retry = false;
        if (e instanceof SocketTimeoutException) {
            LOG.debug("Ran into HTTP timeout, retry instantly. Request: {}", request.toString());
            retry = true;
        } else if (e instanceof IOException) {
            LOG.error("IO/network error", e);
            completeExceptionally(e);
        } else {
            LOG.error("caught exception", e);
            completeExceptionally(e);
        }
        return retry;
    }
}
