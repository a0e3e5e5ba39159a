package oracle.pgx.config;

/**
 * How the client waits for the result of a server request.
 */
public enum InteractionMode {
  /**
   * Poll the status resource of the request until it is completed, then fetch the value.
   */
  ASYNC_POLLING,
  /**
   * Fetch the value resource directly; the server answers when the value is ready.
   */
  BLOCKING
}
