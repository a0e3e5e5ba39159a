package oracle.pgx.api.executionenvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.internal.ApiObject;
import oracle.pgx.api.internal.CoreSessionApi;

/**
 * Base class for one pool's environment. Every read and write it makes is scoped to this session
 * and this poolType.
 */
abstract class AbstractEnvironment extends ApiObject {
  protected final PgxSession session;
  protected final PoolType poolType;

  private final CoreSessionApi coreSessionApi;

  AbstractEnvironment(PgxSession session, CoreSessionApi coreSessionApi, PoolType poolType) {
    this.session = session;
    this.coreSessionApi = coreSessionApi;
    this.poolType = poolType;
  }

  /**
   * This is a helper method for the WithXAsync(...) methods.
   * The {@code asyncSupplier} starts an async request and saves the future for each call. This helper
   * then first changes the value with the {@code setter} (which uses a function to create a async request
   * and return the corresponding future), then executes the async request which is defined by {@code asyncSupplier}
   * and finally resets the value again with {@code setter}. The future is then modified to return the result of the
   * {@code asyncSupplier} request and not the result of the {@code setter}.
   */
  static <T, I> PgxFuture<T> withValueAsync(
      I updatedValue,
      Supplier<PgxFuture<I>> getOldValue,
      Function<I, PgxFuture<Void>> setter,
      Supplier<PgxFuture<T>> asyncSupplier
  ) {
    // A holder is needed because the old value is read in the first stage but used in the last
    // lambda, which can only capture effectively final variables.
    AtomicReference<I> oldValue = new AtomicReference<>();

    // The steps run strictly in order: read the old value, set the new one, start the request,
    // then put the old value back once the request's result arrives.
    return getOldValue.get()
        .thenAccept(oldValue::set)
        .thenCompose(aVoid -> setter.apply(updatedValue))
        .thenCompose(aVoid -> asyncSupplier.get())
        .thenApply(result -> {
          // The restore is not awaited, so the returned future can complete before the old value
          // is back on the server.
          setter.apply(oldValue.get()); /* reset ignoring the future intentionally */
          return result;
        });
  }

  protected abstract ExecutionEnvironmentField[] getRelevantFields();

  public final PgxFuture<Map<String, Object>> getValuesAsync() {
    // This map is synchronized because the callbacks below can complete on different threads and
    // put into it concurrently.
    Map<String, Object> values = Collections.synchronizedMap(new HashMap<>());

    List<PgxFuture<Void>> futures = new ArrayList<>();

    for (ExecutionEnvironmentField relevantField : getRelevantFields()) {
      // Keys are the lowercased constant names, for example MAX_NUM_THREADS gives
      // "max_num_threads".
      String fieldName = relevantField.toString().toLowerCase(Locale.ROOT);

      PgxFuture<Void> valuesFuture = getEnvironmentAsync(relevantField, Object.class)
          .thenAccept(value -> values.put(fieldName, value));

      futures.add(valuesFuture);
    }

    // The map is returned only after every put has run. An empty field array yields an empty map.
    return PgxFuture.allOf(futures).thenApply(aVoid -> values);
  }

  /**
   * Simply get the value of the given field. There is no verification whether the
   * returned value has the correct type. Hence, an exception can be thrown in cases where the
   * returned value does not have the expected type.
   */
  final <T> PgxFuture<T> getEnvironmentAsync(ExecutionEnvironmentField field, Class<T> expectedClass) {
    // A value of the wrong type fails inside the future with a ClassCastException, while null
    // passes the cast.
    return coreSessionApi.getExecutionEnvironment(session.getId(), poolType, field)
        .thenApply(expectedClass::cast);
  }

  final <T> PgxFuture<Void> setEnvironmentAsync(ExecutionEnvironmentField field, T value) {
    // Validation runs synchronously, so a bad value throws here before any request is sent.
    field.verify(value);

    return coreSessionApi.updateExecutionEnvironment(session.getId(), poolType, field, value);
  }

  public final PgxFuture<Void> resetAsync() {
    List<PgxFuture<Void>> futureList = new LinkedList<>();
    for (ExecutionEnvironmentField executionEnvironmentField : getRelevantFields()) {
      // Null is accepted by checkType and stands for the configured default, so this restores
      // every field of this pool.
      futureList.add(setEnvironmentAsync(executionEnvironmentField, null));
    }
    return PgxFuture.allOf(futureList);
  }

  public final void reset() throws ExecutionException, InterruptedException {
    resetAsync().get();
  }

  public final Map<String, Object> getValues() throws ExecutionException, InterruptedException {
    return getValuesAsync().get();
  }

  @Override
  public String toString() {
    return toString(entry("pool", poolType));
  }
}
