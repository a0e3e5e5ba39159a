package oracle.pgx.common;

/**
 * A mutable holder of one object, e.g. to hand a value out of a lambda.
 */
public class ObjectHolder<T> {

  private T object;

  public T get() {
    return object;
  }

  public void set(T object) {
    this.object = object;
  }
}
