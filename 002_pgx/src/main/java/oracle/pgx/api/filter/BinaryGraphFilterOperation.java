/*
 * Joins two child filters under a UNION or INTERSECTION type. Only the factory can create one, and
 * it admits just those two types. A child may itself be a binary operation, so filters form a tree
 * that toString prints nested.
 */
package oracle.pgx.api.filter;

/**
 * The union or intersection of two filters.
 */
public class BinaryGraphFilterOperation extends GraphFilter {

  private final GraphFilter leftFilter;
  private final GraphFilter rightFilter;

  private BinaryGraphFilterOperation(FilterType type, GraphFilter leftFilter, GraphFilter rightFilter) {
    super(type);
    this.leftFilter = leftFilter;
    this.rightFilter = rightFilter;
  }

  /**
   * @param type {@link FilterType#UNION} or {@link FilterType#INTERSECTION}
   * @throws IllegalArgumentException for any other type
   */
  public static BinaryGraphFilterOperation fromTypeAndFilters(FilterType type, GraphFilter leftFilter,
      GraphFilter rightFilter) {
    // VERTEX, EDGE and PATH_FINDING are rejected here. A null type fails the check too and is
    // named as null in the message.
    if (type != FilterType.UNION && type != FilterType.INTERSECTION) {
      throw new IllegalArgumentException("not a binary filter operation: " + type);
    }
    return new BinaryGraphFilterOperation(type, leftFilter, rightFilter);
  }

  public GraphFilter getLeftFilter() {
    return leftFilter;
  }

  public GraphFilter getRightFilter() {
    return rightFilter;
  }

  @Override
  public String toString() {
    // Two vertex filters with expressions a and b print as UNION(VertexFilter(a),
    // VertexFilter(b)).
    return getType() + "(" + leftFilter + ", " + rightFilter + ")";
  }
}
