package oracle.pgx.api;

/**
 * Thrown when a program cannot be compiled.
 */
public class CompileException extends Exception {

  private static final long serialVersionUID = 1L;

  public CompileException(String message) {
    super(message);
  }
}
