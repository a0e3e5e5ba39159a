package oracle.pgx.api.executionenvironment;

import java.util.function.Supplier;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.internal.CoreSessionApi;

/**
 * The environment of one of the session's analysis pools: the weight, priority and maximum number of threads its
 * tasks run with.
 */
public class CpuEnvironment extends AbstractEnvironment {

  private static final ExecutionEnvironmentField[] RELEVANT_FIELDS = {
      ExecutionEnvironmentField.WEIGHT,
      ExecutionEnvironmentField.PRIORITY,
      ExecutionEnvironmentField.MAX_NUM_THREADS
  };

  CpuEnvironment(PgxSession session, CoreSessionApi coreSessionApi, PoolType poolType) {
    super(session, coreSessionApi, poolType);
  }

  @Override
  protected ExecutionEnvironmentField[] getRelevantFields() {
    return RELEVANT_FIELDS.clone();
  }

  /**
   * Runs the request with the given maximum number of threads in this pool and puts the former maximum back when
   * the request's result arrives.
   */
  public <T> PgxFuture<T> withMaxNumThreadsAsync(int maxNumThreads, Supplier<PgxFuture<T>> asyncRequest) {
    return withValueAsync(maxNumThreads,
        () -> getEnvironmentAsync(ExecutionEnvironmentField.MAX_NUM_THREADS, Integer.class),
        value -> setEnvironmentAsync(ExecutionEnvironmentField.MAX_NUM_THREADS, value),
        asyncRequest);
  }
}
