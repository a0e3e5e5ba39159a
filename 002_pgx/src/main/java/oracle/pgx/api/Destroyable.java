package oracle.pgx.api;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.ApiObject;

/**
 * This class describes the API of any object which can be destroyed on the server.
 */
public abstract class Destroyable extends ApiObject implements AutoCloseable {
  /**
   * Asynchronous alternative to {@link #destroy()}.
   */
  public PgxFuture<Void> destroyAsync() {
    // A missing server object is reported as an error rather than ignored.
    return destroyAsync(false);
  }

  abstract PgxFuture<Void> destroyAsync(boolean ignoreNotFound);

  /**
   * Destroys this object on the server.
   */
  @Override
  public void close() {
    // join is used instead of get, so close() declares no checked exceptions and fits
    // try-with-resources.
    destroyAsync().join();
  }

  /**
   * Synchronous alternative to {@link #destroyAsync()}.
   */
  public void destroy() throws InterruptedException, ExecutionException {
    destroyAsync().get();
  }
}
