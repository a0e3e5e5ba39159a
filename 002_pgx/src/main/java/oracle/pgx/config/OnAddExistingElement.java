package oracle.pgx.config;

/**
 * What a change set does when a vertex or edge is added that already exists.
 */
public enum OnAddExistingElement {
  ERROR,
  WARN,
  IGNORE
}
