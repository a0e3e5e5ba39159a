package oracle.pgx.api.internal;

import java.util.List;

/**
 * A path between two vertices: its vertices and edges in order, the cost of each edge and of the whole path.
 */
public interface PathProxy {

  boolean exists();

  List<Object> getNodes();

  List<Object> getEdges();

  List<Double> getEdgeCosts();

  double getCost();

  int getPathLength();
}
