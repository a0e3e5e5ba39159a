package oracle.pgx.common.mutations;

import java.util.Collection;
import java.util.Map;

/**
 * How a graph mutation (simplify, undirect, transpose, ...) is done: which properties are kept, whether the graph is
 * changed in place or copied under a new name, whether vertices without edges are dropped, what happens to
 * multi-edges and self-edges, and how edge labels are renamed.
 */
public class MutationStrategy {

  private final Collection<String> vertexPropNames;
  private final Collection<String> edgePropNames;
  private final boolean inPlace;
  private final String newGraphName;
  private final boolean noTrivialVertices;
  private final EdgeStrategy edgeStrategy;
  private final Map<String, String> edgeLabelMapping;

  public MutationStrategy(Collection<String> vertexPropNames, Collection<String> edgePropNames, boolean inPlace,
      String newGraphName, boolean noTrivialVertices, EdgeStrategy edgeStrategy) {
    this(vertexPropNames, edgePropNames, inPlace, newGraphName, noTrivialVertices, edgeStrategy, null);
  }

  /**
   * @param edgeLabelMapping old to new edge label; null keeps the labels
   */
  public MutationStrategy(Collection<String> vertexPropNames, Collection<String> edgePropNames, boolean inPlace,
      String newGraphName, boolean noTrivialVertices, EdgeStrategy edgeStrategy, Map<String, String> edgeLabelMapping) {
    this.vertexPropNames = vertexPropNames;
    this.edgePropNames = edgePropNames;
    this.inPlace = inPlace;
    this.newGraphName = newGraphName;
    this.noTrivialVertices = noTrivialVertices;
    this.edgeStrategy = edgeStrategy;
    this.edgeLabelMapping = edgeLabelMapping;
  }

  public Collection<String> getVertexPropNames() {
    return vertexPropNames;
  }

  public Collection<String> getEdgePropNames() {
    return edgePropNames;
  }

  public boolean isInPlace() {
    return inPlace;
  }

  public String getNewGraphName() {
    return newGraphName;
  }

  public boolean isNoTrivialVertices() {
    return noTrivialVertices;
  }

  public EdgeStrategy getEdgeStrategy() {
    return edgeStrategy;
  }

  public Map<String, String> getEdgeLabelMapping() {
    return edgeLabelMapping;
  }
}
