package oracle.pgx.common;

/**
 * Thrown when code meets an enum constant it has no case for.
 */
public class IllegalEnumConstantException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public IllegalEnumConstantException(Enum<?> constant) {
    super("illegal constant " + constant + (constant == null ? "" : " of " + constant.getDeclaringClass().getName()));
  }
}
