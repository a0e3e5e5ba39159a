package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import oracle.pgx.common.mutations.MutationStrategy;
import oracle.pgx.common.util.ErrorMessages;

/**
 *
 * Builder for creating new {@link oracle.pgx.common.mutations.MutationStrategy}.
 *
 * @param <B> type of derived class
 */
public abstract class MutationStrategyBuilder<B extends MutationStrategyBuilder<B>> {

  protected final PgxGraph graph;

  /**
   * Defaults: keep trivial vertices, make a copy, remove multi-edges and remove self-edges.
   */
  protected boolean noTrivialVertices = false;
  protected boolean inPlace = false;
  protected boolean noMultiEdges = true;
  protected boolean noSelfEdges = true;
  protected String newGraphName;
  protected Collection<String> keptEdgeProperties;
  protected Collection<String> keptVertexProperties;
  protected String edgeLabelName;

  /**
   * Property names are captured once here, so properties added to the graph later are not kept
   * unless set explicitly.
   */
  MutationStrategyBuilder(PgxGraph graph) throws ExecutionException, InterruptedException {
    this.graph = graph;

    this.keptEdgeProperties = new ArrayList<>();
    graph.getEdgeProperties().forEach(edgeProperty -> keptEdgeProperties.add(edgeProperty.getName()));

    this.keptVertexProperties = new ArrayList<>();
    graph.getVertexProperties().forEach(vertexProperty -> keptVertexProperties.add(vertexProperty.getName()));

    // Any exception from getEdgeLabel leaves the name null. assertEdgePropertyExists then accepts
    // only kept edge property names.
    try {
      EdgeLabel edgeLabel = graph.getEdgeLabel();
      this.edgeLabelName = edgeLabel.getName();
    } catch (Exception e) {
      // edge label might be not set for the current graph
      this.edgeLabelName = null;
    }
  }

  /**
   * The cast is sound only while each subclass passes itself as B.
   */
  @SuppressWarnings("unchecked")
  protected final B getThis() {
    return (B) this;
  }

  public B setNewGraphName(String newGraphName) {
    this.newGraphName = newGraphName;
    return getThis();
  }


  public B setCopyMode(PgxGraph.Mode mode) {
    // Any mode other than MUTATE_IN_PLACE, including null, selects copying.
    this.inPlace = (mode == PgxGraph.Mode.MUTATE_IN_PLACE);
    return getThis();
  }

  /**
   * Set whether to remove vertices with no edges. By default, trivial vertices are not removed.
   *
   * @param trivialVertices whether trivial vertices should be removed or not
   * @return this builder
   */
  public B setTrivialVertices(PgxGraph.TrivialVertices trivialVertices) {
    // Any value other than REMOVE_TRIVIAL_VERTICES, including null, keeps trivial vertices.
    this.noTrivialVertices = (trivialVertices == PgxGraph.TrivialVertices.REMOVE_TRIVIAL_VERTICES);
    return getThis();
  }

  /**
   * Set whether to remove self-edges. By default, self-edges are removed.
   *
   * @param selfEdges whether self-edges should be removed or not
   * @return this builder
   */
  public B setSelfEdges(PgxGraph.SelfEdges selfEdges) {
    this.noSelfEdges = (selfEdges == PgxGraph.SelfEdges.REMOVE_SELF_EDGES);
    return getThis();
  }

  public B setMultiEdges(PgxGraph.MultiEdges multiEdges) {
    this.noMultiEdges = (multiEdges == PgxGraph.MultiEdges.REMOVE_MULTI_EDGES);
    return getThis();
  }

  public B setKeptVertexProperties(Collection<VertexProperty<?, ?>> propsToKeep) {
    // Replaces the kept set instead of adding to it; an empty collection keeps no vertex
    // properties.
    keptVertexProperties.clear();
    propsToKeep.forEach(prop -> keptVertexProperties.add(prop.getName()));
    return getThis();
  }

  public B setKeptEdgeProperties(Collection<EdgeProperty<?>> propsToKeep) {
    keptEdgeProperties.clear();
    propsToKeep.forEach(prop -> keptEdgeProperties.add(prop.getName()));
    return getThis();
  }

  public B dropVertexProperty(VertexProperty<?,?> vertexProperty) {
    // Removes one matching name; a name that is not kept is a no-op.
    keptVertexProperties.remove(vertexProperty.getName());
    return getThis();
  }

  public B dropEdgeProperty(EdgeProperty<?> edgeProperty) {
    keptEdgeProperties.remove(edgeProperty.getName());
    return getThis();
  }

  public B dropVertexProperties(Collection<VertexProperty<?, ?>> vertexProperties) {
    vertexProperties.forEach(vertexProperty -> keptVertexProperties.remove(vertexProperty.getName()));
    return getThis();
  }

  public B dropEdgeProperties(Collection<EdgeProperty<?>> edgeProperties) {
    edgeProperties.forEach(edgeProperty -> keptEdgeProperties.remove(edgeProperty.getName()));
    return getThis();
  }

  /**
   * Constructs a mutation strategy object with the configurations specified in this builder.
   *
   * @return mutation strategy object
   */
  public abstract MutationStrategy build() throws ExecutionException, InterruptedException;

  protected void assertEdgePropertyExists(String propertyName) {
    // A null name throws NullPointerException. The edge label name passes even though it is not in
    // the kept list.
    if (!propertyName.equals(edgeLabelName) &&
        !keptEdgeProperties.contains(propertyName)) {
      throw new IllegalArgumentException(ErrorMessages.getMessage("PROPERTY_NOT_FOUND",
          new Object[]{ propertyName }));
    }
  }
}
