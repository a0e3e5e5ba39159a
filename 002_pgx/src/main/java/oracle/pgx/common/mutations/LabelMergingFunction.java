package oracle.pgx.common.mutations;

/**
 * How the labels of multi-edges are merged when they are merged into one edge.
 */
public enum LabelMergingFunction {
  MAX
}
