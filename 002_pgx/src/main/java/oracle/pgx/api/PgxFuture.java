package oracle.pgx.api;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nullable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * API method return value. Compatible with JDK8's CompletableFuture.
 *
 * @param <T> future type
 */
public class PgxFuture<T> extends CompletableFuture<T> {

  private static final Logger LOG = LoggerFactory.getLogger(PgxFuture.class);

  /**
   * started is set by onBeginExec. consumed is set only after a value has been read through get,
   * getNow or join.
   */
  private volatile boolean started = false;
  private boolean consumed = false;

  /**
   * Returns a {@link PgxFuture} that is completed once all the given futures are completed
   *
   *
   * @param promises set of futures
   * @param <T> the earlier future types
   * @return a future that is completed once all the given futures are completed
   */
  public static <T> PgxFuture<Void> allOf(final List<PgxFuture<T>> promises) {
    // The returned future fails if any input fails. An empty list completes it immediately.
    final CompletableFuture<Void> completableFuture = CompletableFuture
            .allOf(promises.toArray(new PgxFuture[]{}));
    final PgxFuture<Void> promise = new PgxFuture<>();
    completableFuture.whenComplete(promise::completeWithResultOrException);
    return promise;
  }

  /**
   * Returns a completed future of the given type
   * @param arg the completed value
   * @param <T> the future type
   * @return a completed future of the given type
   */
  public static <T> PgxFuture<T>  completedFuture(@Nullable final T arg) {
    final PgxFuture<T> promise = new PgxFuture<>();
    promise.complete(arg);
    return promise;
  }

  /**
   * Returns an exceptionally completed future
   * @param throwable exception to complete with
   * @param <T> the future type
   * @return an exceptionally completed future
   */
  public static <T> PgxFuture<T> exceptionallyCompletedFuture(final Throwable throwable) {
    final PgxFuture<T> promise = new PgxFuture<>();
    promise.completeExceptionally(throwable);
    return promise;
  }

  /**
   * Forwards either the result or the failure, unchanged, into this future.
   */
  private void completeWithResultOrException(T result, Throwable throwable) {
    if (throwable == null) {
      complete(result);
    } else {
      completeExceptionally(throwable);
    }
  }

  /**
   * Each override wraps the result in a new PgxFuture so chains keep this type. Cancelling the
   * returned future does not cancel the stage it was derived from.
   */
  @Override
  public <U> PgxFuture<U> thenApply(final Function<? super T, ? extends U> function) {
    final CompletableFuture<U> completableFuture = super.thenApply(function);
    final PgxFuture<U> pgxFuture = new PgxFuture<>();
    completableFuture.whenComplete(pgxFuture::completeWithResultOrException);
    return pgxFuture;
  }

  @Override
  public <U> PgxFuture<U> thenApplyAsync(final Function<? super T, ? extends U> function,
      final Executor executor) {
    final CompletableFuture<U> completableFuture = super.thenApplyAsync(function, executor);
    final PgxFuture<U> pgxFuture = new PgxFuture<>();
    completableFuture.whenComplete(pgxFuture::completeWithResultOrException);
    return pgxFuture;
  }

  /**
   * This is an overload, not an override, because it takes a CompletableFuture. Calls passing a
   * plain CompletionStage go to the superclass method and get back a plain CompletableFuture.
   */
  public <U, V> PgxFuture<V> thenCombine(final CompletableFuture<? extends U> other,
      final BiFunction<? super T, ? super U, ? extends V> function) {
    final CompletableFuture<V> completableFuture = super.thenCombine(other, function);
    final PgxFuture<V> pgxFuture = new PgxFuture<>();
    completableFuture.whenComplete(pgxFuture::completeWithResultOrException);
    return pgxFuture;
  }

  /**
   * Returns a future that returns the given returnObject when completed
   *
   * @param returnObject the value to complete the future with
   * @param <U> future type
   * @return a future that returns the given returnObject when completed
   */
  public <U> PgxFuture<U> thenReturn(U returnObject) {
    // The original value is dropped. A failure of this future still propagates.
    return this.thenApply(x -> returnObject);
  }

  @Override
  public T get() throws InterruptedException, ExecutionException {
    try {
      final T action = super.get();
      // consumed stays false when get fails or times out.
      consumed = true;
      return action;
    } catch (final InterruptedException e) {
      // An interrupt while waiting cancels this future, with interruption, before the exception is
      // rethrown.
      cancel();
      throw e;
    }
  }

  @Override
  public T get(final long timeout, final TimeUnit unit)
      throws InterruptedException, ExecutionException, TimeoutException {
    try {
      final T action = super.get(timeout, unit);
      consumed = true;
      return action;
    } catch (final InterruptedException e) {
      cancel();
      throw e;
    }
  }

  @Override
  public T getNow(T valueIfAbsent) {
    // consumed is set even when the future is not yet done and valueIfAbsent is returned.
    final T action = super.getNow(valueIfAbsent);
    consumed = true;
    return action;
  }

  @Override
  public T join() {
    final T action = super.join();
    consumed = true;
    return action;
  }

  @Override
  public PgxFuture<Void> thenAccept(final Consumer<? super T> block) {
    final CompletableFuture<Void> completableFuture = super.thenAccept(block);
    final PgxFuture<Void> pgxFuture = new PgxFuture<>();
    completableFuture.whenComplete(pgxFuture::completeWithResultOrException);
    return pgxFuture;
  }

  @Override
  public <U> PgxFuture<U> thenCompose(final Function<? super T, ? extends CompletionStage<U>> function) {
    final CompletableFuture<U> completableFuture = super.thenCompose(function);
    final PgxFuture<U> pgxFuture = new PgxFuture<>();
    completableFuture.whenComplete(pgxFuture::completeWithResultOrException);
    return pgxFuture;
  }

  /**
   * Convenience helper function that maps this future to the given one.
   *
   * @param promise given promise
   * @return the given promise, completed with this future's result
   */
  public <P extends PgxFuture<? super T>> P thenComplete(final P promise) {
    return thenComplete(promise, null);
  }

  /**
   * Convenience helper function that maps this future to the given one.
   *
   * @param promise given promise
   * @param cleanup runnable to call after fut succeeds or fails
   * @return the given promise, completed with this future's result
   */
  public <P extends PgxFuture<? super T>> P thenComplete(final P promise, final Runnable cleanup) {
    this.thenAccept(arg -> {
      // If the promise is already done, for example because it was cancelled, cleanup is skipped
      // as well.
      if (promise.isDone()) return;
      if (cleanup != null) {
        try {
          cleanup.run();
        } catch (Throwable throwable2) {
          LOG.error("hit exception during cleanup", throwable2);
        }
      }
      promise.complete(arg);
    }).exceptionally(throwable -> {
      try {
        if (promise.isDone()) return null;
        if (cleanup != null) {
          cleanup.run();
        }
        // An exact class comparison unwraps only CompletionException itself, never its subclasses.
        if (throwable.getClass() == CompletionException.class) {
          // strip the CompletionException wrapper
          throwable = throwable.getCause();
        }
      } catch (Throwable throwable2) {
        LOG.error("hit exception during cleanup", throwable2);
      } finally {
        // The finally block completes the promise even when cleanup throws. If the promise was
        // already done, this call has no effect.
        promise.completeExceptionally(throwable);
      }
      return null;
    });

    return promise;
  }

  /**
   * Cancels this future and interrupts the running thread if there is one.
   * Same as {@link PgxFuture#cancel(boolean mayInterruptIfRunning)}
   * with argument true.
   *
   * @return true if the future was canceled
   */
  public boolean cancel() {
    return cancel(true);
  }

  /**
   * Cancels this future if the given promise is cancelled, and rolls it back if it has already
   * started or is done once the given promise completes exceptionally.
   *
   * @param promise a promise (from another task to cancel this future)
   * @return this future
   */
  public PgxFuture<T> cancelOn(PgxFuture promise) {
    // The handler runs only when the promise fails. A normal completion leaves this future
    // untouched.
    promise.exceptionally(throwable -> {
      if (LOG.isDebugEnabled()) {
        LOG.debug("{} completed exceptionally (cause {})", promise, throwable.getClass().getSimpleName());
      }
      if (throwable instanceof CancellationException) {
        LOG.debug("trigger cancellation of {}", this);
        boolean success = cancel();
        LOG.debug("cancellation returned {}", success);
      }
      // After a successful cancel, isDone is true, so a cancelled promise always leads to
      // rollback. Other failures roll back only once execution has started or finished.
      if (started || isDone()) {
        // no more cancellation
        LOG.debug("{} either already started or is done -> rollback", this);
        rollback();
      }
      return null;
    });
    return this;
  }

  /**
   * Subclasses undo server-side effects here. The default does nothing.
   */
  protected void rollback() {
    // to be overridden
  }

  /**
   * Subclasses that override this must still set started, or cancelOn will not roll back running
   * work.
   */
  protected void onBeginExec() {
    started = true;
  }

  protected void onDoneExec() {
    // to be overridden
  }

  public boolean isConsumed() {
    return consumed;
  }
}
