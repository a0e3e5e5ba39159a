package oracle.pgx.api;

/**
 * Thrown when a query is not well formed.
 */
public class MalformedQueryException extends Exception {

  private static final long serialVersionUID = 1L;

  public MalformedQueryException(String message) {
    super(message);
  }
}
