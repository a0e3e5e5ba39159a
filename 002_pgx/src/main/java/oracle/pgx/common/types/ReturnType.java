package oracle.pgx.common.types;

import java.util.Date;

/**
 * Type of the value returned by a compiled program.
 */
public enum ReturnType implements Type {
  BOOLEAN(Boolean.class),
  INTEGER(Integer.class),
  LONG(Long.class),
  FLOAT(Float.class),
  DOUBLE(Double.class),
  STRING(String.class),
  DATE(Date.class),
  NODE(Node.class),
  EDGE(Edge.class),
  VOID(Void.class);

  private final Class<?> typeClass;

  ReturnType(Class<?> typeClass) {
    this.typeClass = typeClass;
  }

  @Override
  public Class<?> getTypeClass() {
    return typeClass;
  }

  /**
   * @return the return type whose values are of the given class ({@code void} and {@code Void} give {@link #VOID})
   * @throws IllegalArgumentException if no return type has that class
   */
  public static ReturnType getTypeFor(Class<?> c) {
    if (c == void.class) {
      return VOID;
    }
    for (ReturnType t : values()) {
      if (t.typeClass == c) {
        return t;
      }
    }
    throw new IllegalArgumentException("no return type for " + (c == null ? null : c.getName()));
  }
}
