package oracle.pgx.api;

import java.util.concurrent.ExecutionException;

import oracle.pgx.config.GraphBuilderConfig;

/**
 * In memory graph builder. A graph builder is used to construct in
 * memory graphs from data.
 */
public interface GraphBuilder<VID> {

  /**
   * Adds a vertex with a given id to the graph and returns a vertex builder which
   * allows to set labels or properties on the vertex, or retrieve its id.
   *
   * @param vertexId vertex id to add by
   * @return the vertex builder
   */
  VertexBuilder<VID> addVertex(VID vertexId);

  /**
   * Adds a vertex to the graph and returns a vertex builder which allows to
   * set labels or properties on the vertex, or retrieve its id.
   *
   * @return the vertex builder
   */
  VertexBuilder<VID> addVertex();

  /**
   * Resets the vertex with the given id.
   *
   * @param id
   *     the id of the vertex to reset
   *
   * @return this builder
   */
  GraphBuilder<VID> resetVertex(VID id);


  /**
   * Resets the vertex of the given vertex builder.
   *
   * @param vertexBuilder
   *     the vertex builder to reset
   * @return this builder
   */
  GraphBuilder<VID> resetVertex(VertexBuilder<VID> vertexBuilder);

  /**
   * Resets the edge with the given id.
   *
   * @param id
   *     the edge id
   *
   * @return this builder
   */
  GraphBuilder<VID> resetEdge(long id);


  /**
   * Adds an edge from the given source to the given destination, specifying the
   * edge id.
   *
   * @param id edge id
   * @param src source vertex id
   * @param dst destination vertex id
   * @return the edge builder
   */
  EdgeBuilder<VID> addEdge(long id, VID src, VID dst);

  /**
   * Adds an edge from the given source to the given destination.
   *
   * @param src source vertex id
   * @param dst destination vertex id
   * @return the edge builder
   */
  EdgeBuilder<VID> addEdge(VID src, VID dst);

  /**
   * Adds an edge from the given source to the given destination, specifying the
   * edge id.
   *
   * @param id  edge id
   * @param src source vertex
   * @param dst destination vertex
   * @return the edge builder
   */
  EdgeBuilder<VID> addEdge(long id, VertexBuilder<VID> src, VertexBuilder<VID> dst);

  /**
   * Adds an edge from the given source to the given destination.
   *
   * @param src source vertex
   * @param dst destination vertex
   * @return the edge builder
   */
  EdgeBuilder<VID> addEdge(VertexBuilder<VID> src, VertexBuilder<VID> dst);

  /**
   * Asynchronous alternative to {@link #build(String)}
   *
   * @see #build(String)
   */
  PgxFuture<PgxGraph> buildAsync(String graphName);

  /**
   * Asynchronous alternative to {@link #build()}
   *
   * @see #build()
   */
  PgxFuture<PgxGraph> buildAsync();

  /**
   * Builds a named in memory graph with the given name.
   *
   * @param graphName in memory graph name
   * @return the in memory graph
   * @throws ExecutionException   The computation threw an exception
   * @throws InterruptedException The current thread was interrupted while waiting
   */
  PgxGraph build(String graphName) throws ExecutionException, InterruptedException;

  /**
   * Builds the in memory graph.
   *
   * @return the in memory graph
   * @throws ExecutionException   The computation threw an exception
   * @throws InterruptedException The current thread was interrupted while waiting
   */
  PgxGraph build() throws ExecutionException, InterruptedException;

  /**
   * Sets the given configuration parameter of the GraphBuilderConfig.
   *
   * @param parameter the configuration parameter
   * @param value     the new value for the parameter
   */
  void setConfigParameter(GraphBuilderConfig.Field parameter, Object value);

  /**
   * Gets the given configuration parameter of the GraphBuilderConfig.
   *
   * @param parameter the configuration parameter
   * @return the current value of the parameter
   */
  Object getConfigParameter(GraphBuilderConfig.Field parameter);

  /**
   * Sets the edge id retention flag that controls whether edges ids
   * will be retained.
   *
   * @param value if true, edge ids will be retained, otherwise ignored
   * @return This GraphBuilder instance
   */
  default GraphBuilder<VID> setRetainEdgeIds(boolean value) {
    // This only records the flag in the builder configuration. It takes effect when the graph is
    // built, so it must be set before build or buildAsync is called.
    setConfigParameter(GraphBuilderConfig.Field.RETAIN_EDGE_ID, value);
    // Returning this allows chaining, e.g. builder.setRetainEdgeIds(true).build().
    return this;
  }

  /**
   * Sets the vertex id retention flag that controls whether vertex ids
   * will be retained.
   *
   * @param value if true, vertex ids will be retained, otherwise ignored
   * @return This GraphBuilder instance
   */
  default GraphBuilder<VID> setRetainVertexIds(boolean value) {
    // Same as the edge flag, but for vertex ids. The boolean is autoboxed into the configuration
    // value.
    setConfigParameter(GraphBuilderConfig.Field.RETAIN_VERTEX_ID, value);
    return this;
  }


  /**
   * Sets the edge and vertex id retention flags that control whether edge and
   * vertex ids will be retained at the same time.
   *
   * @param value if true, edge and vertex ids will be retained, otherwise ignored
   * @return This GraphBuilder instance
   */
  default GraphBuilder<VID> setRetainIds(boolean value) {
    // Edge ids are set first. If setConfigParameter throws for the edge flag, the vertex flag is
    // left as it was.
    setRetainEdgeIds(value);
    setRetainVertexIds(value);
    // This returns this builder, not the result of either setter, so an implementation that
    // overrides the setters still chains on this object.
    return this;
  }

}
