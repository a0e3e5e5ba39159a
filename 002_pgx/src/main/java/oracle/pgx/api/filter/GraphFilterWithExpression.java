package oracle.pgx.api.filter;

import oracle.pgx.common.IllegalEnumConstantException;

/**
 * A filter given by an expression that the server evaluates on each vertex or edge.
 */
public abstract class GraphFilterWithExpression extends GraphFilter {

  private final String filterExpression;

  protected GraphFilterWithExpression(FilterType type, String filterExpression) {
    super(type);
    this.filterExpression = filterExpression;
  }

  /**
   * @param type {@link FilterType#VERTEX} or {@link FilterType#EDGE}
   * @return a vertex or edge filter with the expression
   */
  public static GraphFilterWithExpression fromTypeAndExpression(FilterType type, String filterExpression) {
    switch (type) {
      case VERTEX:
        return new VertexFilter(filterExpression);
      case EDGE:
        return new EdgeFilter(filterExpression);
      default:
        throw new IllegalEnumConstantException(type);
    }
  }

  public String getFilterExpression() {
    return filterExpression;
  }

  @Override
  public boolean hasExpression() {
    return filterExpression != null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + filterExpression + ")";
  }
}
