package oracle.pgx.api.filter;

/**
 * A filter that selects edges by an expression.
 */
public class EdgeFilter extends GraphFilterWithExpression {

  public EdgeFilter(String filterExpression) {
    super(FilterType.EDGE, filterExpression);
  }
}
