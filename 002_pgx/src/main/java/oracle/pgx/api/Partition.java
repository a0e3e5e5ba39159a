package oracle.pgx.api;

import java.util.Iterator;

import oracle.pgx.api.internal.ComponentsProxy;

/**
 * Represents a partitioning of the vertices of a graph into sets.
 *
 * @param <ID>
 *          vertex ID type
 */
public class Partition<ID> extends Destroyable implements Iterable<VertexCollection<ID>> {

  private final PgxGraph graph;
  private final ComponentsProxy proxy;

  Partition(PgxGraph graph, ComponentsProxy proxy) {
    this.graph = graph;
    this.proxy = proxy;
  }

  String getPropertyName() {
    return proxy.getPropertyName();
  }

  /**
   * Returns the input graph to this partition.
   *
   * @return the input graph to this partition
   */
  public PgxGraph getGraph() {
    return graph;
  }

  /**
   * Returns the number of partitions.
   *
   * @return number of partitions
   */
  public long size() {
    return proxy.size();
  }

  /**
   * Returns an iterator over the partitions in this partition. The partitions are represented as
   * {@link VertexCollection} objects.
   *
   * @return an iterator over the partitions in this partition
   */
  @Override
  public Iterator<VertexCollection<ID>> iterator() {
    // The raw ID is cast unchecked; a mismatched ID type fails only where the ID is used.
    return proxy.getVertexCollectionIterator(graph, id -> new PgxVertex<>(graph, id));
  }

  /**
   * Returns the partition assigned to the passed vertex.
   *
   * @param vertex
   *          the vertex to retrieve the partition for
   * @return partition this vertex belongs to
   */
  public VertexCollection<ID> getPartitionByVertex(PgxVertex<ID> vertex) {
    // Two proxy round trips: one for the index, one to wrap the collection.
    long compId = getPartitionIndexOfVertex(vertex);
    return getPartitionByIndex(compId);
  }

  /**
   * Returns the partition index assigned to the passed vertex.
   *
   * @param vertex
   *          the vertex to retrieve the partition index
   * @return the partition index that this vertex belongs to
   */
  public long getPartitionIndexOfVertex(PgxVertex<ID> vertex) {
    return proxy.getComponentIdForNode(vertex.getId());
  }

  /**
   * Returns the partition at index {@code i}
   *
   * @param i
   *          i-th partition
   * @return the vertices of the graph which are contained in the partition at index {@code i}
   */
  public VertexCollection<ID> getPartitionByIndex(long i) {
    // Each call wraps a new ComponentCollection; nothing is cached, so repeated calls give
    // distinct objects.
    return getPartition(this.graph, this.proxy.getComponentNamespace(), i);
  }

  /**
   * Asynchronously destroys this partition by destroying its first partition collection, ignoring whether it
   * still exists.
   *
   * @param ignoreNotFound
   *          not used
   * @return A future that completes when the partition has been destroyed.
   */
  @Override
  public PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    // The size check avoids calling next() on an empty iterator, which would throw
    // NoSuchElementException. An empty partition yields an already completed future.
    if (size() > 0) {
      return this.iterator().next().destroyAsync(true);
    }
    return PgxFuture.completedFuture(null);
  }

  @Override
  public String toString() {
    return toString(entry("graph", graph.getName()));
  }

  private static <ID> VertexCollection<ID> getPartition(PgxGraph g, String collectionName, long i) {
    VertexCollection<ID> comp = new ComponentCollection<>(g, collectionName, i);

    return comp;
  }
}
