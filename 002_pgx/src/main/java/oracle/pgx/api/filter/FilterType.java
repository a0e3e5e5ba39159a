package oracle.pgx.api.filter;

/**
 * The kinds of graph filters; the JSON field "type" of a filter.
 */
public enum FilterType {
  VERTEX,
  EDGE,
  UNION,
  INTERSECTION,
  PATH_FINDING
}
