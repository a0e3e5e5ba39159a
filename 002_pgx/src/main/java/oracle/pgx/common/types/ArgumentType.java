package oracle.pgx.common.types;

/**
 * Kind of an argument of a compiled program: {@code *_IN} arguments carry a value, {@code *_OUT} arguments name a
 * scalar that receives the result; the other kinds name a graph, property, collection or map, or carry a filter.
 */
public enum ArgumentType {
  BOOL_IN,
  BOOL_OUT,
  INT_IN,
  INT_OUT,
  LONG_IN,
  LONG_OUT,
  FLOAT_IN,
  FLOAT_OUT,
  DOUBLE_IN,
  DOUBLE_OUT,
  STRING_IN,
  STRING_OUT,
  DATE_IN,
  DATE_OUT,
  NODE_ID_IN,
  NODE_ID_OUT,
  EDGE_ID_IN,
  EDGE_ID_OUT,
  GRAPH,
  NODE_PROPERTY,
  EDGE_PROPERTY,
  COLLECTION,
  MAP,
  GENERIC_FILTER,
  PATH_FINDING_FILTER
}
