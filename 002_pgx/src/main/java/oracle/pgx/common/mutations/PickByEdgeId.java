package oracle.pgx.common.mutations;

/**
 * Picks the edge of each group of multi-edges by its id.
 */
public class PickByEdgeId extends PickingStrategy {

  private final PickingStrategyFunction pickingStrategyFunction;

  public PickByEdgeId(PickingStrategyFunction pickingStrategyFunction, boolean noSelfEdges) {
    super(StrategyType.PICK_BY_EDGE_ID, noSelfEdges);
    this.pickingStrategyFunction = pickingStrategyFunction;
  }

  public PickingStrategyFunction getPickingStrategyFunction() {
    return pickingStrategyFunction;
  }
}
