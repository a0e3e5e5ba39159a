package oracle.pgx.config;

/**
 * Semantic of PGQL pattern matching: whether distinct query variables may bind to the same graph entity.
 */
public enum PatternMatchingSemantic {
  /**
   * Distinct variables may bind to the same entity.
   */
  HOMOMORPHISM
}
