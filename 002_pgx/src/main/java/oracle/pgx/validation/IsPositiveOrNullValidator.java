package oracle.pgx.validation;

/**
 * Accepts null and numbers greater than 0.
 */
public class IsPositiveOrNullValidator implements Validator {

  /**
   * Accepts null and positive integers.
   */
  public static final IsPositiveOrNullValidator IS_POSITIVE_INTEGER = new IsPositiveOrNullValidator();

  @Override
  public void validate(Object value, String name) {
    if (value == null) {
      return;
    }
    if (!(value instanceof Number) || ((Number) value).doubleValue() <= 0) {
      throw new IllegalArgumentException(name + " must be a positive number, got " + value);
    }
  }
}
