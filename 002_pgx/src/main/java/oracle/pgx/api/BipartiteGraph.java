package oracle.pgx.api;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.Graph;

/**
 * A bipartite graph consists of two sets of vertices (denoted as "left" and "right" vertices), with
 * the requirement that there exists no edge between vertices from the same set.
 *
 * A vertex property of boolean type tells for each vertex if it is a vertex on the left side
 * of the graph, or a vertex on the right side of the graph.
 */
public class BipartiteGraph extends PgxGraph {

  /**
   * The name of the boolean "isLeft" vertex property.
   */
  private final String isLeftName;

  /**
   * The name is stored unchecked. Every later property lookup uses it, so it must name a boolean
   * vertex property of this graph.
   */
  BipartiteGraph(PgxSession session, Graph graph, String isLeftName) {
    super(session, graph);
    this.isLeftName = isLeftName;
  }

  /**
   * Returns the name of the boolean vertex property storing the information whether a vertex is
   * in the left vertex set of this bipartite graph.
   *
   * @return the name of the boolean vertex property storing the information whether a vertex is in
   * the left vertex set or in the right vertex set of this bipartite graph.
   */
  String getIsLeftName() {
    return isLeftName;
  }

  /**
   * Returns the "isLeft" vertex property. This property stores the information whether a vertex is
   * in the left vertex set or in the right vertex set of this bipartite graph.
   *
   * Vertices in the left vertex set map to "true", vertices in the right vertex set map to false.
   *
   * @return the "isLeft" vertex property
   */
  public <ID> PgxFuture<VertexProperty<ID, Boolean>> getIsLeftPropertyAsync() {
    // The property is looked up by name on each call rather than cached, so this reflects the
    // graph's current properties.
    return getVertexPropertyAsync(isLeftName);
  }

  /**
   *
   * Synchronous alternative to {@link #getIsLeftPropertyAsync()}
   *
   * @see #getIsLeftPropertyAsync()
   * @return the property object
   * @throws ExecutionException
   *     if the command threw an exception
   * @throws InterruptedException
   *     if the current thread was interrupted while waiting
   */
  public <ID> VertexProperty<ID, Boolean> getIsLeftProperty()
      throws ExecutionException, InterruptedException {
    // The type witness carries the caller's ID type into the async call. get() blocks until the
    // lookup finishes.
    return this.<ID>getIsLeftPropertyAsync().get();
  }
}
