package oracle.pgx.common;

/**
 * An exception raised on the server, with the server's own error code; the cause decides the error category.
 */
public class RemoteException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String code;

  public RemoteException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
