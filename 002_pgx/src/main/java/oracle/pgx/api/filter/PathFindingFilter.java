package oracle.pgx.api.filter;

/**
 * A filter that selects the vertices and edges on paths from a source to a destination vertex within another filter.
 */
public class PathFindingFilter extends GraphFilter {

  private final GraphFilter graphFilter;
  private final Object sourceVertex;
  private final Object destinationVertex;

  public PathFindingFilter(GraphFilter graphFilter, Object sourceVertex, Object destinationVertex) {
    super(FilterType.PATH_FINDING);
    this.graphFilter = graphFilter;
    this.sourceVertex = sourceVertex;
    this.destinationVertex = destinationVertex;
  }

  public GraphFilter getGraphFilter() {
    return graphFilter;
  }

  public Object getSourceVertex() {
    return sourceVertex;
  }

  public Object getDestinationVertex() {
    return destinationVertex;
  }

  @Override
  public String toString() {
    return "PATH_FINDING(" + graphFilter + ", " + sourceVertex + ", " + destinationVertex + ")";
  }
}
