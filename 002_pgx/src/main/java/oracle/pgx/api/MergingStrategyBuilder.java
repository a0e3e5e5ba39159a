package oracle.pgx.api;

import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import oracle.pgx.common.mutations.EdgeStrategy;
import oracle.pgx.common.mutations.LabelMergingFunction;
import oracle.pgx.common.mutations.MergingFunction;
import oracle.pgx.common.mutations.MergingStrategy;
import oracle.pgx.common.mutations.MutationStrategy;

public class MergingStrategyBuilder extends MutationStrategyBuilder<MergingStrategyBuilder> {

  /**
   * MAX is used for every kept edge property without an explicit function, and for labels unless
   * setLabelMergingStrategy is called.
   */
  private final static MergingFunction DEFAULT_MERGING_FUNCTION = MergingFunction.MAX;
  private final static LabelMergingFunction DEFAULT_LABEL_FUNCTION = LabelMergingFunction.MAX;

  private HashMap<String, MergingFunction> mappedMergingFunctions;
  private LabelMergingFunction labelMergingFunction;
  private boolean keepUserDefinedEdgeKeys = true;

  MergingStrategyBuilder(PgxGraph graph) throws ExecutionException, InterruptedException {
    super(graph);
    mappedMergingFunctions = new HashMap<>();
    labelMergingFunction = DEFAULT_LABEL_FUNCTION;
  }

  /**
   * Sets property merging strategy for a given edge property or exception, if no property exists.
   *
   * @param edgeProperty
   *          edge property
   * @param mergingFunction
   *          merging function
   * @return the same builder object
   */
  public MergingStrategyBuilder setPropertyMergingStrategy(EdgeProperty edgeProperty,
                                                           MergingFunction mergingFunction) {
    // edgeProperty must be non-null.
    return setPropertyMergingStrategy(edgeProperty.getName(), mergingFunction);
  }

  /**
   * Sets property merging strategy for a given property or exception, if no property exists.
   *
   * @param propertyName
   *          property name
   * @param mergingFunction
   *          merging function
   * @return the same builder object
   */
  public MergingStrategyBuilder setPropertyMergingStrategy(String propertyName,
                                                           MergingFunction mergingFunction) {
    // Only the edge label name or a currently kept edge property passes. A property dropped before
    // this call throws; one dropped after stays in the map but is ignored by build().
    assertEdgePropertyExists(propertyName);
    mappedMergingFunctions.put(propertyName, mergingFunction);
    return this;
  }

  public MergingStrategyBuilder setKeepUserDefinedEdgeKeys(boolean keepUserDefinedEdgeKeys) {
    this.keepUserDefinedEdgeKeys = keepUserDefinedEdgeKeys;
    return this;
  }

  /**
   * Sets property merging strategy for labels.
   *
   * @param mergingFunction
   *          merging function
   * @return the same builder object
   */
  public MergingStrategyBuilder setLabelMergingStrategy(LabelMergingFunction mergingFunction) {
    labelMergingFunction = mergingFunction;
    return this;
  }

  /**
   * Build.
   *
   * @return built mutation strategy
   */
  @Override
  public MutationStrategy build() throws ExecutionException, InterruptedException {
    // Slot i holds the function for the i-th kept property in iteration order. For example, kept
    // [w, t] with only w mapped to f gives [f, MAX].
    MergingFunction[] mergingStrategies = new MergingFunction[keptEdgeProperties.size()];
    int i = 0;

    for (String keptEdgeProperty : keptEdgeProperties) {
      mergingStrategies[i++] = mappedMergingFunctions.getOrDefault(keptEdgeProperty,
          DEFAULT_MERGING_FUNCTION);
    }

    // Merging functions, the label function and keepUserDefinedEdgeKeys apply only when
    // multi-edges are removed. Otherwise the array above is discarded and only the self-edge
    // setting is passed.
    if (this.noMultiEdges) {
      return new MutationStrategy(this.keptVertexProperties, this.keptEdgeProperties,
          this.inPlace, this.newGraphName, this.noTrivialVertices,
          new MergingStrategy(mergingStrategies, this.labelMergingFunction,
              this.keepUserDefinedEdgeKeys, this.noSelfEdges));
    } else {
      return new MutationStrategy(this.keptVertexProperties, this.keptEdgeProperties,
          this.inPlace, this.newGraphName, this.noTrivialVertices,
          new EdgeStrategy.KeepMultiEdgesStrategy(this.noSelfEdges));
    }
  }

}
