package oracle.pgx.common.types;

/**
 * Direction of the edges followed from a vertex.
 */
public enum Direction {
  OUTGOING,
  INCOMING
}
