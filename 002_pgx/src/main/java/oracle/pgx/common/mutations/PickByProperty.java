package oracle.pgx.common.mutations;

/**
 * Picks the edge of each group of multi-edges by the value of an edge property.
 */
public class PickByProperty extends PickingStrategy {

  private final int edgePropertyIndex;
  private final PickingStrategyFunction pickingStrategyFunction;

  /**
   * @param edgePropertyIndex index of the property among the kept edge properties
   */
  public PickByProperty(int edgePropertyIndex, PickingStrategyFunction pickingStrategyFunction, boolean noSelfEdges) {
    super(StrategyType.PICK_BY_PROPERTY, noSelfEdges);
    this.edgePropertyIndex = edgePropertyIndex;
    this.pickingStrategyFunction = pickingStrategyFunction;
  }

  public int getEdgePropertyIndex() {
    return edgePropertyIndex;
  }

  public PickingStrategyFunction getPickingStrategyFunction() {
    return pickingStrategyFunction;
  }
}
