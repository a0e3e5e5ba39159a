package oracle.pgx.common.mutations;

/**
 * How the values of an edge property are merged when multi-edges are merged into one.
 */
public enum MergingFunction {
  MAX
}
