package oracle.pgx.common.types;

/**
 * Kind of an operation in the execution plan of a PGQL query.
 */
public enum OperationType {
  NEIGHBOR_MATCH,
  ROOT_VERTEX_MATCH,
  FILTER,
  PROJECT,
  ORDER_BY,
  LIMIT,
  CARTESIAN_PRODUCT
}
