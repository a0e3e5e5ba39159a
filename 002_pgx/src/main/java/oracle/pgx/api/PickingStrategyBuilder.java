package oracle.pgx.api;

import java.util.concurrent.ExecutionException;

import oracle.pgx.common.mutations.EdgeStrategy;
import oracle.pgx.common.mutations.MutationStrategy;
import oracle.pgx.common.mutations.PickByEdgeId;
import oracle.pgx.common.mutations.PickByProperty;
import oracle.pgx.common.mutations.PickingStrategy;
import oracle.pgx.common.mutations.PickingStrategyFunction;
import oracle.pgx.common.util.ErrorMessages;

/**
 * MutationStrategyBuilder subclass, allows setting a {@link PickingStrategyFunction} together with an edge property
 * in order to use this function to pick on that property. Additionally allows setting NoMultiEdges.
 *
 */
public class PickingStrategyBuilder extends MutationStrategyBuilder<PickingStrategyBuilder> {

  private String edgePropertyName;
  private boolean isLabel = false;
  private PickingStrategyFunction pickingStrategyFunction;

  PickingStrategyBuilder(PgxGraph graph) throws ExecutionException, InterruptedException {
    super(graph);
  }

  /**
   * Sets the {@link PickingStrategyFunction} and the edge property that is used to pick.
   *
   * @param edgeProperty
   *            the edge property to pick on
   * @param pickingStrategyFunction
   *            the picking strategy
   * @return this builder
   */
  public PickingStrategyBuilder setPickByProperty(EdgeProperty edgeProperty,
      PickingStrategyFunction pickingStrategyFunction) {
    return setPickByProperty(edgeProperty.getName(), pickingStrategyFunction);
  }

  /**
   * Sets the {@link PickingStrategyFunction} and the edge property that is used to pick.
   *
   * @param propertyName
   *            the name of the property to pick on
   * @param pickingStrategyFunction
   *            the picking strategy
   * @return this builder
   */
  public PickingStrategyBuilder setPickByProperty(String propertyName,
      PickingStrategyFunction pickingStrategyFunction) {
    assertEdgePropertyExists(propertyName);
    edgePropertyName = propertyName;
    // Naming the label's own property marks this as a pick on the label, the same as
    // setPickByLabel.
    isLabel = propertyName.equals(edgeLabelName);
    this.pickingStrategyFunction = pickingStrategyFunction;
    return this;
  }

  /**
   * Sets the {@link PickingStrategyFunction} and configures the label to be picked on.
   *
   * @param pickingStrategyFunction
   *            the picking strategy
   * @return this builder
   */
  public PickingStrategyBuilder setPickByLabel(PickingStrategyFunction pickingStrategyFunction) {
    // Picking by label needs an edge label on the graph, so this fails at setup rather than at
    // build.
    if (edgeLabelName == null) {
      throw new IllegalStateException(ErrorMessages.getMessage("EDGE_LABEL_NOT_EXISTS"));
    }
    this.edgePropertyName = edgeLabelName;
    isLabel = true;
    this.pickingStrategyFunction = pickingStrategyFunction;
    return this;
  }

  /**
   * Sets the {@link PickingStrategyFunction} to pick edges based on their internal id (of the underlying in-memory
   * representation).
   *
   * @param pickingStrategyFunction
   *            the picking strategy
   * @return this builder
   */
  public PickingStrategyBuilder setPickByEdgeId(PickingStrategyFunction pickingStrategyFunction) {
    this.pickingStrategyFunction = pickingStrategyFunction;
    // Clearing the property name makes build choose picking by edge ID, even if a property was set
    // earlier.
    this.edgePropertyName = null;
    return this;
  }

  @Override
  public MutationStrategy build() throws ExecutionException, InterruptedException {
    // When multi-edges are allowed, no picking takes place, and any picking function set here is
    // ignored.
    if (!noMultiEdges) {
      return new MutationStrategy(keptVertexProperties, keptEdgeProperties, inPlace, newGraphName, noTrivialVertices,
          new EdgeStrategy.KeepMultiEdgesStrategy(noSelfEdges));
    }
    // Order matters. A property plus a function picks by property, a function alone picks by edge
    // ID, and with no function any edge is picked.
    if (edgePropertyName != null && pickingStrategyFunction != null) {
      int indexOfEdgeProperty = getIndexOfEdgeProperty();

      return new MutationStrategy(keptVertexProperties, keptEdgeProperties, inPlace, newGraphName, noTrivialVertices,
          new PickByProperty(indexOfEdgeProperty, pickingStrategyFunction, noSelfEdges));
    } else if (pickingStrategyFunction != null) {
      return new MutationStrategy(keptVertexProperties, keptEdgeProperties, inPlace, newGraphName, noTrivialVertices,
          new PickByEdgeId(pickingStrategyFunction, noSelfEdges));
    } else {
      return new MutationStrategy(keptVertexProperties, keptEdgeProperties, inPlace, newGraphName, noTrivialVertices,
          new PickingStrategy.PickAnyStrategy(noSelfEdges));
    }
  }

  /**
   * The result is the property's position in keptEdgeProperties. For example, "w" in [a, b, w]
   * gives 2.
   */
  private int getIndexOfEdgeProperty() {
    // the label is marked by index -1
    if (isLabel) {
      return -1;
    }

    int indexOfEdgeProperty = 0;
    // If the name is not among the kept properties, the loop runs to the end and the result equals
    // the list's size.
    for (String e : keptEdgeProperties) {
      if (e.equals(edgePropertyName)) {
        break;
      }
      indexOfEdgeProperty++;
    }
    return indexOfEdgeProperty;
  }
}
