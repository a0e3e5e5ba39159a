package oracle.pgx.api.filter;

/**
 * A filter that selects vertices by an expression.
 */
public class VertexFilter extends GraphFilterWithExpression {

  public VertexFilter(String filterExpression) {
    super(FilterType.VERTEX, filterExpression);
  }
}
