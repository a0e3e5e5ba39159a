package oracle.pgx.api.executionenvironment;

import java.util.function.Supplier;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.internal.CoreSessionApi;

/**
 * The environment of the session's IO pool: the number of threads each IO task runs with.
 */
public class IoEnvironment extends AbstractEnvironment {

  private static final ExecutionEnvironmentField[] RELEVANT_FIELDS = {
      ExecutionEnvironmentField.NUM_THREADS_PER_TASK
  };

  IoEnvironment(PgxSession session, CoreSessionApi coreSessionApi) {
    super(session, coreSessionApi, PoolType.IO_POOL);
  }

  @Override
  protected ExecutionEnvironmentField[] getRelevantFields() {
    return RELEVANT_FIELDS.clone();
  }

  /**
   * Runs the request with the given number of threads per IO task and puts the former number back when the
   * request's result arrives.
   */
  public <T> PgxFuture<T> withNumThreadsPerTaskAsync(int numThreadsPerTask, Supplier<PgxFuture<T>> asyncRequest) {
    return withValueAsync(numThreadsPerTask,
        () -> getEnvironmentAsync(ExecutionEnvironmentField.NUM_THREADS_PER_TASK, Integer.class),
        value -> setEnvironmentAsync(ExecutionEnvironmentField.NUM_THREADS_PER_TASK, value),
        asyncRequest);
  }
}
