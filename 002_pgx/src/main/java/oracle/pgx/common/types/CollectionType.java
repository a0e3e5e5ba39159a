package oracle.pgx.common.types;

/**
 * Kind of a collection: an unordered set or an ordered sequence.
 */
public enum CollectionType {
  SET,
  SEQUENCE
}
