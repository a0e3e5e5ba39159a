/*
 * Carries the settings for merging multi-edges: one merging function per kept edge property, one
 * function for labels, and whether user-defined edge keys are kept.
 */
package oracle.pgx.common.mutations;

import java.util.Arrays;

/**
 * Merges each group of multi-edges into one edge.
 */
public class MergingStrategy extends EdgeStrategy {

  private final MergingFunction[] mergingStrategies;
  private final LabelMergingFunction labelMergingStrategy;
  private final boolean keepUserDefinedEdgeKeys;

  /**
   * @param mergingFunctions one function per kept edge property, in the order of those properties
   */
  public MergingStrategy(MergingFunction[] mergingFunctions, LabelMergingFunction labelMergingFunction,
      boolean keepUserDefinedEdgeKeys, boolean noSelfEdges) {
    super(StrategyType.MERGE, noSelfEdges);
    // The array is cloned here and in the getter, so neither the caller's array nor a returned
    // array can change the stored functions; a null array throws NullPointerException.
    this.mergingStrategies = mergingFunctions.clone();
    this.labelMergingStrategy = labelMergingFunction;
    this.keepUserDefinedEdgeKeys = keepUserDefinedEdgeKeys;
  }

  public MergingFunction[] getMergingStrategies() {
    return mergingStrategies.clone();
  }

  public LabelMergingFunction getLabelMergingStrategy() {
    return labelMergingStrategy;
  }

  public boolean isKeepUserDefinedEdgeKeys() {
    return keepUserDefinedEdgeKeys;
  }

  @Override
  public String toString() {
    // For example "MERGE[MAX, MAX][label=MAX]"; unlike the base class, this leaves out
    // noSelfEdges.
    return getStrategyType() + Arrays.toString(mergingStrategies) + "[label=" + labelMergingStrategy + "]";
  }
}
