package oracle.pgx.common.types;

import java.util.Locale;

/**
 * Type of vertex and edge keys (ids).
 */
public enum IdType implements Type {
  INTEGER(Integer.class),
  LONG(Long.class),
  STRING(String.class);

  private final Class<?> typeClass;

  IdType(Class<?> typeClass) {
    this.typeClass = typeClass;
  }

  @Override
  public Class<?> getTypeClass() {
    return typeClass;
  }

  /**
   * @return the id type whose values are of the given class
   * @throws IllegalArgumentException if no id type has that class
   */
  public static IdType getTypeFor(Class<?> c) {
    for (IdType t : values()) {
      if (t.typeClass == c) {
        return t;
      }
    }
    throw new IllegalArgumentException("no id type for " + (c == null ? null : c.getName()));
  }

  /**
   * Parses a key of this type from its string form.
   *
   * @throws IllegalArgumentException if the string is not a valid key of this type
   */
  public Object parse(String s) {
    switch (this) {
      case INTEGER:
        return Integer.valueOf(s.trim());
      case LONG:
        return Long.valueOf(s.trim());
      default:
        return s;
    }
  }

  /**
   * @return the key of this type in configs and JSON (lower case name)
   */
  public String toKey() {
    return name().toLowerCase(Locale.ROOT);
  }
}
