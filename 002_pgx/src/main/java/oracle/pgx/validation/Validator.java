package oracle.pgx.validation;

/**
 * Checks a config value.
 */
public interface Validator {

  /**
   * @param value the value (may be null)
   * @param name the name of the field, for the error message
   * @throws IllegalArgumentException if the value is not valid
   */
  void validate(Object value, String name);
}
