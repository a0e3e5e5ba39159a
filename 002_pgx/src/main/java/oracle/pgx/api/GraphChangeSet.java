package oracle.pgx.api;

import oracle.pgx.config.OnAddExistingElement;

/**
 * The graph change set can be used to specify changes to an existing graph. Vertex and edge removals, as well as
 * updates to existing vertices/edges and properties are supported.
 *
 * @see PgxGraph
 * @see GraphBuilder#setRetainIds(boolean)
 */
public interface GraphChangeSet<VID> extends GraphBuilder<VID> {

  /**
   * Redeclared for change sets. GraphChangeSetImpl implements the addEdge variants without the
   * vertex ID generation strategy check.
   */
  @Override
  VertexBuilder<VID> addVertex(VID vertexId);

  @Override
  EdgeBuilder<VID> addEdge(long edgeId, VID srcVertex, VID dstVertex);

  @Override
  EdgeBuilder<VID> addEdge(long edgeId, VertexBuilder<VID> srcVertex, VertexBuilder<VID> dstVertex);

  /**
   * Remove this vertex and all incoming and outgoing edges from the source graph. If a vertex with this ID does
   * not exist in the source graph, then this have no effect.
   *
   * @param vertexId   the ID of the vertex to remove
   * @return a reference to this builder
   */
  GraphChangeSet<VID> removeVertex(VID vertexId);

  /**
   * Remove this edge from the source graph. If an edge with this ID does not exist in the source graph, then
   * this have no effect.
   *
   * @param edgeId   the ID of the edge to remove
   * @return a reference to this builder
   */
  GraphChangeSet<VID> removeEdge(long edgeId);

  /**
   * Return a {@link VertexModifier} for updating the values of an existing vertex in the source graph.
   *
   * @param vertexId   the ID of the vertex for which to update properties
   * @return a modifier for updating properties
   */
  VertexModifier<VID> updateVertex(VID vertexId);

  /**
   * Return an {@link EdgeModifier} for updating the value of an existing edge in the source graph.
   *
   * @param edgeId   the ID of the edge for which to update properties
   * @return a modifier for updating properties
   */
  EdgeModifier<VID> updateEdge(long edgeId);

  /**
   * Set the policy how to deal with duplicate vertex IDs when loading the graph change set.
   *
   * @param addExistingVertexPolicy   the policy for duplicate vertices
   * @return a reference to this builder
   */
  GraphChangeSet<VID> setAddExistingVertexPolicy(OnAddExistingElement addExistingVertexPolicy);

  /**
   * Set the policy how to deal with duplicate edge IDs.
   *
   * @param addExistingEdgePolicy   the policy for duplicate edges.
   * @return a reference to this builder
   */
  GraphChangeSet<VID> setAddExistingEdgePolicy(OnAddExistingElement addExistingEdgePolicy);

  /**
   * These overrides narrow the return type to GraphChangeSet, so chained calls keep access to
   * removal and update methods.
   */
  @Override
  GraphChangeSet<VID> resetVertex(VID vertexId);

  @Override
  GraphChangeSet<VID> resetVertex(VertexBuilder<VID> vertex);

  @Override
  GraphChangeSet<VID> resetEdge(long edgeId);

  /**
   * Retain the edge ids when building a graph change set corresponding to this graph change set.
   *
   * <p>Note: It must be ensured by the user that no two edges with the same id are added to the same graph. If this
   * is not the case, then the result will be unreliable, because there is no way of identifying which edge ID
   * corresponds to which edge.
   *
   * @param retainEdgeIds   whether to retain edge ids
   * @return a reference to this graph change set
   */
  @Override
  default GraphChangeSet<VID> setRetainEdgeIds(boolean retainEdgeIds) {
	  // Applies the setting through the GraphBuilder default, then returns this as a
	  // GraphChangeSet so that chaining still works.
	  GraphBuilder.super.setRetainEdgeIds(retainEdgeIds);
	  return this;
  }

  /**
   * Retain the vertex ids when building a graph change set corresponding to this graph change set.
   *
   * <p>Note: It must be ensured by the user that no two vertices with the same id are added to the same change set.
   * If this is not the case, then the result will be unreliable, because there is no way of identifying which vertex
   * ID corresponds to which vertex.
   *
   * @param retainVertexIds    whether to retain vertex ids
   * @return a reference to this graph change set
   */
  @Override
  default GraphChangeSet<VID> setRetainVertexIds(boolean retainVertexIds) {
	  // Same pattern as setRetainEdgeIds: applies the setting through the GraphBuilder default,
	  // then narrows the return type for chaining.
	  GraphBuilder.super.setRetainVertexIds(retainVertexIds);
	  return this;
  }

  /**
   * Retain both the vertex ids and the edge ids when building a graph corresponding to this graph change set.
   *
   * @see #setRetainEdgeIds(boolean)
   * @see #setRetainVertexIds(boolean)
   *
   * @param retainIds    whether to retain ids
   * @return a reference to this graph change set
   */
  @Override
  default GraphChangeSet<VID> setRetainIds(boolean retainIds) {
	  // Same pattern: applies the setting through the GraphBuilder default, then narrows the
	  // return type for chaining.
	  GraphBuilder.super.setRetainIds(retainIds);
	  return this;
  }

}
