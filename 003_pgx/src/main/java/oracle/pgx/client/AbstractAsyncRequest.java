package oracle.pgx.client;

import java.net.URI;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.marshalers.Marshaler;
import oracle.pgx.config.InteractionMode;

import org.apache.http.client.fluent.Executor;

/**
 * Request that will be transformed into a {@link PgxFuture}.
 * 
 * Subclasses need to implement the {@link PgxRemoteRequest#request()} method, which performs the
 * blocking remote communication that will be wrapped into a {@link PgxFuture}. Note. This class
 * must only be extended when the marshaler T has any use. If not extend
 * {@link AbstractAsyncVoidRequest}.
 *
 * @param <T>
 *          The type of the response of this request
 */
public abstract class AbstractAsyncRequest<T> implements PgxRemoteRequest<URI> {

  private final Marshaler<T> marshaler;
  private final String csrfToken;
  private final ExecutorService executorService;
  private final Executor httpExecutor;
  private final int remoteFuturePendingRetryInterval;
  private final InteractionMode interactionMode;


  /**
   * The CSRF token and retry settings are read once here. Later changes to the context are not
   * seen.
   */
  AbstractAsyncRequest(ClientContext context, Marshaler<T> marshaler, String baseUrl,
      String sessionId) {
    this.marshaler = marshaler;
    this.csrfToken = context.getCsrfToken();
    this.executorService = context.getExecutorService();
    this.httpExecutor = RemoteUtils.newHttpExecutor(context.getHttpClient(), baseUrl, sessionId,
        context.getCsrfToken());
    this.remoteFuturePendingRetryInterval = context.getConfig().getRemoteFuturePendingRetryInterval();
    this.interactionMode = context.getConfig().getClientServerInteractionMode();
  }

  protected Executor getHttpExecutor() {
    return httpExecutor;
  }

  /**
   * Never throws. Every failure comes back as an exceptionally completed future. request() returns
   * only the status location, and the result itself is polled through PgxRemoteFuture.
   */
  final PgxFuture<T> execute() {
    try {
      URI statusLocation = request();
      return new PgxRemoteFuture<>(httpExecutor, executorService, csrfToken, statusLocation,
          marshaler, remoteFuturePendingRetryInterval, true, interactionMode);

    } catch (ExecutionException e) {
      // Unwrap so callers see the original cause instead of the ExecutionException wrapper.
      return PgxFuture.exceptionallyCompletedFuture(e.getCause());
    } catch (InterruptedException e) {
      // Restore the interrupt flag, which catching the exception cleared, so callers up the stack
      // still see it.
      Thread.currentThread().interrupt();
      return PgxFuture.exceptionallyCompletedFuture(e);
    } catch (Throwable e) {
      return PgxFuture.exceptionallyCompletedFuture(e);
    }
  }
}
