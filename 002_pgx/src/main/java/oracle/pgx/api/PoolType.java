package oracle.pgx.api;

/**
 * The thread pools of the server a session's tasks run in.
 */
public enum PoolType {
  ANALYSIS_POOL,
  FAST_TRACK_ANALYSIS_POOL,
  IO_POOL
}
