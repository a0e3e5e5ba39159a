/*
 * Records modifications to an already loaded graph by reusing GraphBuilderImpl with the MODIFY
 * intent. It reports the graph's name as the old graph name, so buildAsync applies the changes on
 * top of that graph. Besides additions, it records removals, updates and duplicate-element
 * policies in the shared Changes. It hands out modifiers rather than plain builders for added or
 * updated elements, and its fluent overrides narrow return types to GraphChangeSet.
 */
package oracle.pgx.api;

import oracle.pgx.api.graphbuilder.EdgeModifierImpl;
import oracle.pgx.api.graphbuilder.VertexModifierImpl;
import oracle.pgx.api.internal.Changes;
import oracle.pgx.config.OnAddExistingElement;

/**
 * Change set for a graph.
 */
public class GraphChangeSetImpl<VID> extends GraphBuilderImpl<VID> implements GraphChangeSet<VID> {
  protected final PgxGraph graph;

  /**
   * Create a graph change set for the given graph.
   *
   * @param graph   a loaded PgxGraph instance
   */
  GraphChangeSetImpl(PgxGraph graph) {
    super(graph.getSession(), graph.getVertexIdType(), Changes.ChangesIntent.MODIFY);
    this.graph = graph;
  }

  protected GraphChangeSetImpl(GraphChangeSetImpl<VID> base) {
    super(base);
    this.graph = base.graph;
  }

  @Override
  public EdgeBuilder<VID> addEdge(long edgeId, VID srcVertex, VID dstVertex) {
    // Bypasses the vertex-ID strategy check of the base class, while the delegate still enforces
    // the edge-ID strategy.
    return addEdgeWithoutVertexIdGenerationStrategyCheck(edgeId, srcVertex, dstVertex);
  }

  @Override
  public EdgeBuilder<VID> addEdge(VID srcVertex, VID dstVertex) {
    return addEdgeWithoutVertexIdGenerationStrategyCheck(srcVertex, dstVertex);
  }

  @Override
  public GraphChangeSet<VID> removeVertex(VID vertexId) {
    changes.removeVertex(vertexId);
    return this;
  }

  @Override
  public GraphChangeSet<VID> removeEdge(long edgeId) {
    changes.removeEdge(edgeId);
    return this;
  }

  @Override
  public VertexModifier<VID> updateVertex(VID vertexId) {
    // The update is recorded before the modifier is returned, so the vertex is marked as updated
    // even if no property is set.
    changes.updateVertex(vertexId);
    return new VertexModifierImpl<>(this, vertexId);
  }

  @Override
  public EdgeModifier<VID> updateEdge(long edgeId) {
    changes.updateEdge(edgeId);
    return new EdgeModifierImpl<>(this, edgeId);
  }

  @Override
  public GraphChangeSet<VID> resetEdge(long edgeId) {
    super.resetEdge(edgeId);
    return this;
  }

  @Override
  public GraphChangeSet<VID> resetVertex(VertexBuilder<VID> vertex) {
    super.resetVertex(vertex);
    return this;
  }

  @Override
  public GraphChangeSet<VID> resetVertex(VID vertexId) {
    super.resetVertex(vertexId);
    return this;
  }

  @Override
  public GraphChangeSet<VID> setAddExistingEdgePolicy(OnAddExistingElement addExistingEdgePolicy) {
    changes.setAddExistingEdgePolicy(addExistingEdgePolicy);
    return this;
  }

  @Override
  public GraphChangeSet<VID> setAddExistingVertexPolicy(
      OnAddExistingElement addExistingVertexPolicy
  ) {
    changes.setAddExistingVertexPolicy(addExistingVertexPolicy);
    return this;
  }

  @Override
  protected VertexBuilder<VID> getVertexBuilder(VID vertexId) {
    // Added vertices also get modifiers, so they can be edited like existing ones.
    return new VertexModifierImpl<>(this, vertexId);
  }

  @Override
  protected EdgeBuilder<VID> getEdgeBuilder(long edgeId) {
    return new EdgeModifierImpl<>(this, edgeId);
  }

  @Override
  protected String getOldGraphName() {
    // A non-null name makes assertSameGraphBuilder compare the source graph, and makes the build
    // start from that graph.
    return graph.getName();
  }

  @Override
  public String toString() {
    return "Graph change set for graph " + graph.getName() + " with " + changes.toString();
  }
}
