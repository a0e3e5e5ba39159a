package oracle.pgx.common.types;

/**
 * Kind of a change of a graph element in a change set.
 */
public enum ChangeType {
  ADD,
  REMOVE,
  MODIFY
}
