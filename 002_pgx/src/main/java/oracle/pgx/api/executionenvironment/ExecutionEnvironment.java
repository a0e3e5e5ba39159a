package oracle.pgx.api.executionenvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.internal.ApiObject;
import oracle.pgx.api.internal.CoreSessionApi;
import oracle.pgx.config.UpdateConsistencyModel;

/**
 * Class that allows to view and control the execution environment.
 */
public final class ExecutionEnvironment extends ApiObject {
  private final PgxSession session;
  private final IoEnvironment ioEnvironment;
  private final CpuEnvironment analysisEnvironment;
  private final CpuEnvironment fastAnalysisEnvironment;

  /**
   * This is a helper map to easy create and access all 3 sub-environments. Note, this map
   * is only for reading. All relevant functionality is mirrored in the ExecutionEnvironment class.
   */
  private final Map<PoolType, AbstractEnvironment> allEnvironments = new HashMap<>();

  private final CoreSessionApi coreSessionApi;

  public ExecutionEnvironment(PgxSession session, CoreSessionApi coreSessionApi) {
    this.session = session;

    this.ioEnvironment = new IoEnvironment(session, coreSessionApi);
    this.analysisEnvironment = new CpuEnvironment(session, coreSessionApi, PoolType.ANALYSIS_POOL);
    this.fastAnalysisEnvironment = new CpuEnvironment(session, coreSessionApi, PoolType.FAST_TRACK_ANALYSIS_POOL);

    allEnvironments.put(PoolType.IO_POOL, ioEnvironment);
    allEnvironments.put(PoolType.ANALYSIS_POOL, analysisEnvironment);
    allEnvironments.put(PoolType.FAST_TRACK_ANALYSIS_POOL, fastAnalysisEnvironment);

    this.coreSessionApi = coreSessionApi;
  }

  /**
   * This prefixes each key with the pool, for example "max_num_threads" becomes
   * "<pool>.max_num_threads".
   */
  private static List<Map.Entry<String, Object>> addPoolType(Set<Map.Entry<String, Object>> entries, PoolType poolType) {
    return entries.stream()
        .map(entry -> entry(poolType + "." + entry.getKey(), entry.getValue()))
        .collect(Collectors.toList());
  }

  public PgxFuture<List<Map.Entry<String, Object>>> getValuesAsync() {
    // Copy-on-write list, because addAll can run from several completion threads. The entry order
    // follows completion order.
    List<Map.Entry<String, Object>> values = new CopyOnWriteArrayList<>();

    List<PgxFuture<Void>> futures = new ArrayList<>();

    for (Map.Entry<PoolType, AbstractEnvironment> environmentEntry : allEnvironments.entrySet()) {
      PoolType poolType = environmentEntry.getKey();
      AbstractEnvironment environment = environmentEntry.getValue();

      PgxFuture<Void> valuesFuture =
          environment.getValuesAsync()
              .thenApply(Map::entrySet)
              .thenApply(entries -> addPoolType(entries, poolType))
              .thenAccept(values::addAll);

      futures.add(valuesFuture);
    }

    // The list is returned only after all three pools have added their entries.
    return PgxFuture.allOf(futures).thenReturn(values);
  }

  /**
   * Overwrite the maximum number of threads that can be used by the given async request, by setting
   * the number of threads per task of the IO environment and the maximum number of threads of the
   * analysis and fast analysis environments. The previous values are restored after the request.
   * @param maxNumThreads the desired maximum number of threads.
   * @param asyncRequest the supplier starting the async request
   * @return {@link PgxFuture} with the results of the async request.
   */
  public <T> PgxFuture<T> withMaxNumThreadsAsync(int maxNumThreads, Supplier<PgxFuture<T>> asyncRequest) {
    // The limits are set in the order IO, analysis, fast analysis. Each nested call restores its
    // own value when the inner result arrives, innermost first.
    return ioEnvironment.withNumThreadsPerTaskAsync(maxNumThreads,
        () -> analysisEnvironment.withMaxNumThreadsAsync(maxNumThreads,
            () -> fastAnalysisEnvironment.withMaxNumThreadsAsync(maxNumThreads, asyncRequest)));
  }

  public PgxFuture<Void> resetAsync() {
    List<PgxFuture<Void>> resetFutures = allEnvironments.values().stream()
        .map(AbstractEnvironment::resetAsync)
        .collect(Collectors.toList());

    // The update consistency model is not pool bound, so none of the pool resets covers it and it
    // is reset separately here.
    resetFutures.add(resetUpdateConsistencyModelAsync());

    return PgxFuture.allOf(resetFutures);
  }

  public void reset() throws ExecutionException, InterruptedException {
    resetAsync().get();
  }

  public <T> T withMaxNumThreads(int maxNumThreads, Supplier<PgxFuture<T>> asyncRequest)
      throws ExecutionException, InterruptedException {
    return withMaxNumThreadsAsync(maxNumThreads, asyncRequest).get();
  }

  public List<Map.Entry<String, Object>> getValues() throws ExecutionException, InterruptedException {
    return getValuesAsync().get();
  }

  public PgxSession getSession() {
    return this.session;
  }

  public IoEnvironment getIoEnvironment() {
    return ioEnvironment;
  }

  /**
   * Sets the update consistency model for the current session.
   *
   * @param model the update consistency model
   */
  public PgxFuture<Void> setUpdateConsistencyModelAsync(UpdateConsistencyModel model) {
    // The pool type is null because this field is not pool bound. The value goes straight to the
    // core API without ExecutionEnvironmentField.verify.
    return coreSessionApi.updateExecutionEnvironment(session.getId(), null,
        ExecutionEnvironmentField.UPDATE_CONSISTENCY_MODEL, model);
  }

  /**
   * Get the active update consistency mode for the current session.
   */
  public PgxFuture<UpdateConsistencyModel> getUpdateConsistencyModelAsync() {
    return coreSessionApi.getExecutionEnvironment(session.getId(), null,
        ExecutionEnvironmentField.UPDATE_CONSISTENCY_MODEL)
        .thenApply(UpdateConsistencyModel.class::cast);
  }

  /**
   * Sets the default update consistency model value obtained from the configuration.
   */
  public PgxFuture<Void> resetUpdateConsistencyModelAsync() {
    // Null stands for the default taken from the configuration.
    return setUpdateConsistencyModelAsync(null);
  }

  /**
   * Temporarily changes the update consistency mode to the given {@code UpdateConsistencyModel} and
   * executes the given future-returning function. After the function has been executed, sets the update
   * consistency mode back to what it was prior to calling this method.
   *
   * @param model the update consistency model to use during the request
   * @param asyncRequest the supplier starting the async request
   * @return future containing the result of the request
   */
  public <T> PgxFuture<T> withUpdateConsistencyModelAsync(UpdateConsistencyModel model,
      Supplier<PgxFuture<T>> asyncRequest) {
    // Unlike withValueAsync, the restore is awaited here, so the result is delivered only after
    // the previous model has been set back.
    return getUpdateConsistencyModelAsync().thenCompose(updateConsistencyModel ->
        setUpdateConsistencyModelAsync(model)
            .thenCompose(aVoid -> asyncRequest.get())
            .thenCompose(result -> setUpdateConsistencyModelAsync(updateConsistencyModel).thenReturn(result )));
  }


  ////////////////////////////////
  /// synchronous API
  ///////////////////////////////

  /**
   * Sets the update consistency model for the current session.
   *
   * @param model the update consistency model
   */
  public void setUpdateConsistencyModel(UpdateConsistencyModel model) {
    // join() throws an unchecked CompletionException, whereas reset() and getValues() use get()
    // with checked exceptions.
    setUpdateConsistencyModelAsync(model).join();
  }

  /**
   * Sets the default update consistency model value obtained from the configuration.
   */
  public void resetUpdateConsistencyModel() {
    resetUpdateConsistencyModelAsync().join();
  }

  /**
   * Temporarily changes the update consistency mode to the given {@code UpdateConsistencyModel} and
   * executes the given future-returning function. After the function has been executed, sets the update
   * consistency mode back to what it was prior to calling this method.
   *
   * @param model the update consistency model to use during the request
   * @param asyncRequest the supplier starting the async request
   * @return the result of the request
   */
  public <T> T withUpdateConsistencyModel(UpdateConsistencyModel model, Supplier<PgxFuture<T>> asyncRequest) {
    return withUpdateConsistencyModelAsync(model, asyncRequest).join();
  }

  /**
   * Get the active update consistency mode for the current session.
   */
  public UpdateConsistencyModel getUpdateConsistencyModel() {
    return getUpdateConsistencyModelAsync().join();
  }

  public CpuEnvironment getAnalysisEnvironment() {
    return this.analysisEnvironment;
  }

  public CpuEnvironment getFastAnalysisEnvironment() {
    return this.fastAnalysisEnvironment;
  }

  @Override
  public String toString() {
    return toString(entry("session", session.getId()));
  }
}
