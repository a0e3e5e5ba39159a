package oracle.pgx.api.filter;

/**
 * A filter that selects part of a graph. Filters travel to the server as JSON, read back by
 * {@link oracle.pgx.common.pojo.GraphFilterDeserializer}.
 */
public abstract class GraphFilter {

  private final FilterType type;

  protected GraphFilter(FilterType type) {
    this.type = type;
  }

  public FilterType getType() {
    return type;
  }

  /**
   * @return whether the filter is given by an expression
   */
  public boolean hasExpression() {
    return false;
  }

  /**
   * @return whether the filter is given by a column of a PGQL result set
   */
  public boolean isResultSetFilter() {
    return false;
  }
}
