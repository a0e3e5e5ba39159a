package oracle.pgx.config;

/**
 * How the ids of new vertices or edges of a graph builder or change set are chosen.
 */
public enum IdGenerationStrategy {
  /**
   * The user gives each id.
   */
  USER_IDS,
  /**
   * Ids are generated.
   */
  AUTO_GENERATED
}
