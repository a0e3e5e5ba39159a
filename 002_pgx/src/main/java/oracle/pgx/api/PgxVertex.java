package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.PrimitiveIterator;
import java.util.Set;
import java.util.Spliterators;
import java.util.stream.Collectors;
import java.util.stream.LongStream;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.pgx.api.internal.Edge;
import oracle.pgx.api.internal.Vertex;
import oracle.pgx.common.types.Direction;
import oracle.pgx.common.types.EntityType;

/**
 * A PGX vertex.
 *
 * @param <ID> the type of the vertex id property
 */
public class PgxVertex<ID> extends PgxEntity<ID> {

  /**
   * Creates a new instance of this class.
   *
   * @param graph
   *          the graph to which the vertex belongs
   * @param id
   *          the ID that identifies the vertex
   */
  PgxVertex(PgxGraph graph, ID id) {
    // The ID type is read from the graph, so graph must be non-null.
    super(graph, id, graph.getVertexIdType(), EntityType.VERTEX);
  }

  /**
   * Accesses the labels of the vertex.
   *
   * @return
   *          the labels of the vertex
   */
  public PgxFuture<Set<String>> getLabelsAsync() {
    return getCore().getVertexLabels(getSession().getId(), getGraph().getName(), getId()).thenApply(vertexLabels -> vertexLabels.getLabels());
  }

  /**
   * Returns all out-neighbors of the vertex.
   *
   * @return
   *          all out-neighbors of the vertex
   */
  public Collection<PgxVertex<ID>> getOutNeighbors() {
    return getOutNeighborsAsync().join();
  }

  /**
   * Returns all in-neighbors of the vertex.
   *
   * @return
   *          all in-neighbors of the vertex
   */
  public Collection<PgxVertex<ID>> getInNeighbors() {
    return getInNeighborsAsync().join();
  }

  /**
   * Returns all out- or in-neighbors of the vertex.
   *
   * @param direction
   *          Out to return out-neighbors, In to return in-neighbors
   * @return
   *          all out- or in-neighbors of the vertex
   */
  public Collection<PgxVertex<ID>> getNeighbors(Direction direction) {
    // Duplicates are kept, so a multi-edge to the same vertex yields repeated entries.
    return getNeighborsAsync(direction, false).join();
  }

  /**
   * Returns all out- or in-neighbors of the vertex.
   *
   * @param direction
   *          Out to return out-neighbors, In to return in-neighbors
   * @param distinct
   *          false if multiple occurrences are kept, e.g. in case of multi-edges, otherwise duplicates are removed
   * @return
   *          all out- or in-neighbors of the vertex
   */
  public Collection<PgxVertex<ID>> getNeighbors(Direction direction, boolean distinct) {
    return getNeighborsAsync(direction, distinct).join();
  }

  /**
   * Returns all out-neighbors of the vertex.
   *
   * @return
   *          all out-neighbors of the vertex
   */
  public PgxFuture<Collection<PgxVertex<ID>>> getOutNeighborsAsync() {
    return getNeighborsAsync(Direction.OUTGOING, false);
  }

  /**
   * Returns all in-neighbors of the vertex.
   *
   * @return
   *          all in-neighbors of the vertex
   */
  public PgxFuture<Collection<PgxVertex<ID>>> getInNeighborsAsync() {
    return getNeighborsAsync(Direction.INCOMING, false);
  }

  /**
   * Returns all out- or in-neighbors of the vertex.
   *
   * @param direction
   *          Out to return out-neighbors, In to return in-neighbors
   * @param removeDuplicates
   *          false if multiple occurrences are kept, otherwise duplicates are removed
   * @return
   *          all out- or in-neighbors of the vertex
   */
  public PgxFuture<Collection<PgxVertex<ID>>> getNeighborsAsync(Direction direction, boolean removeDuplicates) {
    return getCore().getNeighbors(getSession().getId(), getGraph().getName(), getId(), direction, getGraph().getVertexIdType())
        .thenApply(vertexContainer -> {
          // A HashSet drops repeated neighbors based on the vertices' equals and hashCode. An
          // ArrayList keeps one entry per occurrence, in stream order.
          final Collection<PgxVertex<ID>> result = removeDuplicates ? new HashSet<>() : new ArrayList<>();

          // The container is mapped with one function for a Vertex collection and one for an
          // iterable of IDs. Both yield a stream of raw IDs, which are then wrapped.
          final Stream<?> vertexStream = (Stream<?>) vertexContainer.map(PgxVertex::vertexCollectionToStream, PgxVertex::iteratorToStream);
          vertexStream.forEach(id -> result.add(new PgxVertex<>(getGraph(), (ID) id)));
          return result;
        });
  }

  private static Stream<?> vertexCollectionToStream(Collection<Vertex> collection) {
    return collection.stream().map(vertex -> vertex.getKey());
  }

  private static Stream<?> iteratorToStream(Iterable<Object> iterable) {
    return StreamSupport.stream(iterable.spliterator(), false);
  }

  /**
   * Returns all out-edges of the vertex.
   *
   * @return
   *          a collection of all out-edges of the vertex
   */
  public Collection<PgxEdge> getOutEdges() {
    return getOutEdgesAsync().join();
  }

  /**
   * Returns all in-edges of the vertex.
   *
   * @return
   *          a collection of all in-edges of the vertex
   */
  public Collection<PgxEdge> getInEdges() {
    return getInEdgesAsync().join();
  }

  /**
   * Returns the number of in-edges of the vertex.
   *
   * @return
   *          the number of in-edges of the vertex
   */
  public long getInDegree() {
    return getInDegreeAsync().join();
  }

  /**
   * Returns the number of out-edges of the vertex.
   *
   * @see #getOutDegree()
   *
   * @return
   *          the number of out-edges of the vertex
   */
  public long getDegree() {
    return getDegreeAsync().join();
  }

  /**
   * Returns the number of out-edges of the vertex.
   *
   * @return
   *          the number of out-edges of the vertex
   */
  public long getOutDegree() {
    return getOutDegreeAsync().join();
  }

  /**
   * Returns all out-edges of the vertex.
   *
   * @return
   *          a collection of all out-edges of the vertex
   */
  public PgxFuture<Collection<PgxEdge>> getOutEdgesAsync() {
    return callGetEdges(Direction.OUTGOING);
  }

  /**
   * Returns all in-edges of the vertex.
   *
   * @return
   *          a collection of all in-edges of the vertex
   */
  public PgxFuture<Collection<PgxEdge>> getInEdgesAsync() {
    return callGetEdges(Direction.INCOMING);
  }

  /**
   * Returns the number of in-edges of the vertex.
   *
   * @return
   *          the number of in-edges of the vertex
   */
  public PgxFuture<Long> getInDegreeAsync() {
    return callGetEdgeCount(Direction.INCOMING);
  }

  /**
   * Returns the number of out-edges of the vertex.
   *
   * @return
   *          the number of out-edges of the vertex
   */
  public PgxFuture<Long> getOutDegreeAsync() {
    return callGetEdgeCount(Direction.OUTGOING);
  }

  /**
   * Returns the number of out-edges of the vertex.
   *
   * @see #getOutDegreeAsync()
   *
   * @return
   *          the number of out-edges of the vertex
   */
  public PgxFuture<Long> getDegreeAsync() {
    // Degree means out-degree here; in-edges are not counted.
    return getOutDegreeAsync();
  }

  private PgxFuture<Collection<PgxEdge>> callGetEdges(Direction direction) {
    return getCore().getEdges(getSession().getId(), getGraph().getName(), getId(), direction).thenApply(edgesContainer -> {
      // The same two-way mapping as for neighbors, but it yields a primitive LongStream of edge
      // IDs. The resulting list keeps order and duplicates.
      final LongStream edges = edgesContainer.map(PgxVertex::edgeCollectionToStream, PgxVertex::iteratorToStream);
      return edges.mapToObj(value -> new PgxEdge(getGraph(), value)).collect(Collectors.toList());
    });
  }

  private static LongStream edgeCollectionToStream(Collection<Edge> collection) {
    return collection.stream().mapToLong(Edge::getKey);
  }

  /**
   * This overload is chosen by its PrimitiveIterator.OfLong parameter. The size is unknown and no
   * characteristics are claimed.
   */
  private static LongStream iteratorToStream(PrimitiveIterator.OfLong iterator) {
    return StreamSupport.longStream(Spliterators.spliteratorUnknownSize(iterator, 0), false);
  }

  private PgxFuture<Long> callGetEdgeCount(Direction direction) {
    // Only the count is fetched; no edges are transferred.
    return getCore().getEdgeCount(getSession().getId(), getGraph().getName(), getId(), direction);
  }

  /**
   * Accesses the labels of the vertex.
   *
   * @return
   *          the labels of the vertex
   */
  public Set<String> getLabels() {
    return getLabelsAsync().join();
  }
}
