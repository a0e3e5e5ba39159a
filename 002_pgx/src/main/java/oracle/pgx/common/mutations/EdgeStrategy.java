package oracle.pgx.common.mutations;

/**
 * What a graph mutation does with multi-edges (several edges between the same two vertices) and self-edges. Written
 * to JSON through its getters ("strategyType", "noSelfEdges", ...) and read back by
 * {@link oracle.pgx.common.pojo.EdgeStrategyDeserializer}.
 */
public abstract class EdgeStrategy {

  /**
   * The kinds of edge strategies.
   */
  public enum StrategyType {
    KEEP_ALL,
    PICK_ANY,
    PICK_BY_EDGE_ID,
    PICK_BY_PROPERTY,
    MERGE
  }

  private final StrategyType strategyType;
  private final boolean noSelfEdges;

  protected EdgeStrategy(StrategyType strategyType, boolean noSelfEdges) {
    this.strategyType = strategyType;
    this.noSelfEdges = noSelfEdges;
  }

  /**
   * @param noMultiEdges whether multi-edges are reduced to one edge (any of them)
   * @param noSelfEdges whether self-edges are removed
   */
  public static EdgeStrategy getDefaultMultiEdgeHandler(boolean noMultiEdges, boolean noSelfEdges) {
    return noMultiEdges ? new PickingStrategy.PickAnyStrategy(noSelfEdges) : new KeepMultiEdgesStrategy(noSelfEdges);
  }

  public StrategyType getStrategyType() {
    return strategyType;
  }

  public boolean isNoSelfEdges() {
    return noSelfEdges;
  }

  @Override
  public String toString() {
    return strategyType + "[noSelfEdges=" + noSelfEdges + "]";
  }

  /**
   * Keeps all multi-edges.
   */
  public static class KeepMultiEdgesStrategy extends EdgeStrategy {

    public KeepMultiEdgesStrategy(boolean noSelfEdges) {
      super(StrategyType.KEEP_ALL, noSelfEdges);
    }
  }
}
