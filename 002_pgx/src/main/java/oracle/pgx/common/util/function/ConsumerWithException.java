package oracle.pgx.common.util.function;

/**
 * A consumer that may throw a checked exception.
 *
 * @param <T> the type of the input
 * @param <E> the exception it may throw
 */
@FunctionalInterface
public interface ConsumerWithException<T, E extends Exception> {

  void acceptWithException(T t) throws E;
}
