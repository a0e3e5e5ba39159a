package oracle.pgx.api.internal;

import java.util.concurrent.CompletionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristic;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristicSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractBuiltinAlgorithms {
  public static final Logger LOG = LoggerFactory.getLogger(AbstractBuiltinAlgorithms.class);

  protected final Core core;

  public AbstractBuiltinAlgorithms(Core core) {
    this.core = core;
  }

  /**
   * The whole method holds this instance's lock, so two analyses are never submitted at the same
   * time through one object. The lock covers only the submission, because the method returns
   * before the work finishes.
   */
  protected synchronized <T> PgxFuture<T> runAnalysis(String sessionId,
      String id,
      Argument[] args,
      Class<T> expectedReturnType,
      WorkloadCharacteristic... workloadCharacteristics) {
    WorkloadCharacteristicSet workloadCharacteristicSet = WorkloadCharacteristicSet
        .of(workloadCharacteristics);

    LOG.debug("computing " + id);
    PgxFuture<T> promise = new PgxFuture<>();

    // The returned promise is tied to the core's future through cancelOn. Every outcome of the
    // core call is forwarded into that promise.
    core.runAnalysis(sessionId, id, args, expectedReturnType, workloadCharacteristicSet)
        .cancelOn(promise)
        .thenAccept(r -> {
          LOG.info("{} execution time = {}ms", id, r.getExecutionTimeMs());
          assert !r.isCanceled();
          // An error reported inside the result completes the promise exceptionally, so callers
          // see it as a failure rather than as a return value.
          if (r.getException() != null) {
            promise.completeExceptionally(r.getException());
          } else {
            promise.complete(r.getReturnValue());
          }
        })
        .exceptionally(t -> {
          // Only an exact CompletionException is unwrapped to its cause; any subclass of it is
          // passed on unchanged.
          if (t.getClass() == CompletionException.class) {
            // CompletionException does not add any value, get the real cause
            t = t.getCause();
          }
          promise.completeExceptionally(t);
          return null;
        });
    return promise;
  }

}
