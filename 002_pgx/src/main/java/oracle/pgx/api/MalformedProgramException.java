package oracle.pgx.api;

/**
 * Thrown when a program is not well formed.
 */
public class MalformedProgramException extends Exception {

  private static final long serialVersionUID = 1L;

  public MalformedProgramException(String message) {
    super(message);
  }
}
