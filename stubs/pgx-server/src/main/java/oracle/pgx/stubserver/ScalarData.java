/*
 * Stand-in for the graph server (stubs/pgx-server): a scalar of a graph or a session.
 */
package oracle.pgx.stubserver;

import oracle.pgx.common.types.PropertyType;

/**
 * One typed value (a vector when the dimension is above 0).
 */
public final class ScalarData {
  public final String name;
  /** null for session scalars */
  public final String graphName;
  public final PropertyType type;
  public final int dimension;
  public volatile Object value;

  public ScalarData(String name, String graphName, PropertyType type, int dimension) {
    this.name = name;
    this.graphName = graphName;
    this.type = type;
    this.dimension = dimension;
    this.value = Column.zeroOf(type, dimension);
  }
}
