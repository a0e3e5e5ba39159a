package oracle.pgx.common.types;

/**
 * A type of values of the graph engine that maps to a Java class.
 */
public interface Type {

  /**
   * @return the Java class of the values of this type
   */
  Class<?> getTypeClass();
}
