package oracle.pgx.common.mutations;

/**
 * How the edge to keep is picked from a group of multi-edges. The client names no function itself.
 */
public enum PickingStrategyFunction {
}
