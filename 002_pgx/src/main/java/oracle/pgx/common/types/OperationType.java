package oracle.pgx.common.types;

/**
 * Kind of an operation in the execution plan of a PGQL query.
 */
public enum OperationType {
  VERTEX_SCAN,
  EDGE_SCAN,
  NEIGHBOR_MATCH,
  ROOT_VERTEX_MATCH,
  COMMON_NEIGHBOR_MATCH,
  EDGE_MATCH,
  PATH,
  FILTER,
  PROJECT,
  GROUP_BY,
  ORDER_BY,
  DISTINCT,
  LIMIT,
  CARTESIAN_PRODUCT,
  SUBQUERY
}
