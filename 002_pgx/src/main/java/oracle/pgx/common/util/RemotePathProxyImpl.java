/*
 * Holds a path result in fields set once by the constructor; each getter returns its field as
 * given, so the three lists are the same objects the caller passed in.
 */
package oracle.pgx.common.util;

import java.util.List;

import oracle.pgx.api.internal.PathProxy;

/**
 * A path as received from the server.
 */
public class RemotePathProxyImpl implements PathProxy {

  private final boolean exists;
  private final List<Object> nodes;
  private final List<Object> edges;
  private final List<Double> edgeCosts;
  private final double cost;
  private final int pathLength;

  /**
   * No argument is checked or copied here, so a caller that changes a passed list later changes
   * what the getters return.
   */
  public RemotePathProxyImpl(boolean exists, List<Object> nodes, List<Object> edges, List<Double> edgeCosts,
      double cost, int pathLength) {
    this.exists = exists;
    this.nodes = nodes;
    this.edges = edges;
    this.edgeCosts = edgeCosts;
    this.cost = cost;
    this.pathLength = pathLength;
  }

  @Override
  public boolean exists() {
    return exists;
  }

  @Override
  public List<Object> getNodes() {
    return nodes;
  }

  @Override
  public List<Object> getEdges() {
    return edges;
  }

  @Override
  public List<Double> getEdgeCosts() {
    return edgeCosts;
  }

  @Override
  public double getCost() {
    return cost;
  }

  @Override
  public int getPathLength() {
    return pathLength;
  }
}
