/*
 * Stand-in for the query-language (PGQL) library's checked exception, which is outside code that is not available here.
 * Only the constructors the graph client calls.
 */
package oracle.pgql.lang;

/**
 * Raised by PGQL result sets and prepared statements.
 */
public class PgqlException extends Exception {

  private static final long serialVersionUID = 1L;

  public PgqlException(String message) {
    super(message);
  }

  public PgqlException(String message, Throwable cause) {
    super(message, cause);
  }

  public PgqlException(Throwable cause) {
    super(cause);
  }
}
