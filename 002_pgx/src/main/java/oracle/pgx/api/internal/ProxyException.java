package oracle.pgx.api.internal;

/**
 * Thrown when data cannot be fetched from the server through a proxy, or the server's result is invalid.
 */
public class ProxyException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  public ProxyException(String message) {
    super(message);
  }

  public ProxyException(String message, Throwable cause) {
    super(message, cause);
  }

  public ProxyException(Throwable cause) {
    super(cause);
  }
}
