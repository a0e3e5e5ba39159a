package oracle.pgx.api;

import oracle.pgx.api.internal.AllPathsProxy;

/**
 * Stores the result of an all-paths computation from a single source vertex.
 *
 * Allows random access to paths that were computed in the transformation by getting path objects for specific destinations.
 *
 * @param <ID>
 *     the src vertex id type
 */
public class AllPaths<ID> extends Destroyable {
  private final PgxGraph          graph;
  private final PgxVertex<ID>     source;
  private final AllPathsProxy proxy;

  AllPaths(PgxGraph graph, PgxVertex<ID> source, AllPathsProxy proxy) {
    this.graph = graph;
    this.proxy = proxy;
    this.source = source;
  }

  /**
   * Gets the graph which this all paths container belongs to.
   *
   * @return the graph
   */
  public PgxGraph getGraph() {
    return graph;
  }

  /**
   * Gets the path from source of this all paths container to the given destination.
   *
   * @param destination
   *     The vertex that should be on the end of the returned path
   *
   * @return the path
   */
  public PgxPath<ID> getPath(PgxVertex<ID> destination) {
    // Only the destination's id is sent to the proxy. Each call wraps the result in a new PgxPath
    // on the same graph.
    return new PgxPath<>(graph, proxy.getPath(destination.getId()));
  }

  /**
   * Gets the source vertex of all paths.
   *
   * @return the source vertex
   */
  public PgxVertex<ID> getSource() {
    return source;
  }

  /**
   * Returns an already completed future without contacting the server, so destroy() and close() on
   * this object neither block nor fail.
   */
  @Override
  PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    // nothing is released on the server here
    return PgxFuture.completedFuture(null);
  }

  @Override
  public String toString() {
    return toString(entry("source", source.getId()));
  }
}
