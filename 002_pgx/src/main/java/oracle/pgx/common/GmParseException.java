package oracle.pgx.common;

/**
 * Thrown when a string cannot be parsed into a value of a graph property type.
 */
public class GmParseException extends Exception {

  private static final long serialVersionUID = 1L;

  public GmParseException(String message) {
    super(message);
  }

  public GmParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
