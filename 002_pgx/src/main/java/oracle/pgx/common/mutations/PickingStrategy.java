package oracle.pgx.common.mutations;

/**
 * Reduces each group of multi-edges to one picked edge.
 */
public abstract class PickingStrategy extends EdgeStrategy {

  protected PickingStrategy(StrategyType strategyType, boolean noSelfEdges) {
    super(strategyType, noSelfEdges);
  }

  /**
   * Picks any one edge of each group.
   */
  public static class PickAnyStrategy extends PickingStrategy {

    public PickAnyStrategy(boolean noSelfEdges) {
      super(StrategyType.PICK_ANY, noSelfEdges);
    }
  }
}
