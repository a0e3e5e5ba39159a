package oracle.pgx.api;

import java.util.ListIterator;
import java.util.Objects;

import oracle.pgx.api.internal.PathProxy;
import oracle.pgx.common.util.ErrorMessages;

/**
 * A path. Edges and vertices may not have duplicates. If a path does not contain the destination vertex, then both the length and the cost of the path are 0.
 *
 * @param <ID>
 *          The type of the vertex ID properties of the graph to which this path is attached
 */
public class PgxPath<ID> extends Destroyable {

  /**
   * An iterable over the vertices or edges of a path.
   *
   */
  public static interface PathIterable<E> extends Iterable<E> {
    @Override
    public PathIterator<E> iterator();
  }

  private final PgxGraph graph;
  private final PathProxy proxy;

  /**
   * Each iterator() call builds a new PathIterator that reads the proxy's node list from the
   * start. The vertices can be walked repeatedly, and entities are created only as next is called.
   */
  private final PathIterable<PgxVertex<ID>> verticesIterable = new PathIterable<PgxVertex<ID>>() {
    @Override
    public PathIterator<PgxVertex<ID>> iterator() {
      return new PathIterator<PgxVertex<ID>>() {

        @Override
        protected PgxVertex<ID> getEntity(Object id) {
          return PgxPath.this.getVertex(id);
        }

        @Override
        protected ListIterator<Object> listIterator() {
          return proxy.getNodes().listIterator();
        }
      };
    }
  };

  private final PathIterable<PgxEdge> edgesIterable = new PathIterable<PgxEdge>() {
    @Override
    public PathIterator<PgxEdge> iterator() {
      return new PathIterator<PgxEdge>() {
        @Override
        protected PgxEdge getEntity(Object id) {
          return PgxPath.this.getEdge(id);
        }

        @Override
        protected ListIterator<Object> listIterator() {
          return proxy.getEdges().listIterator();
        }
      };
    }
  };

  PgxPath(PgxGraph graph, PathProxy proxy) {
    assert graph != null;
    assert proxy != null;
    // An existing path has one more vertex than edges, for example 4 vertices and 3 edges. The hop
    // length always equals the edge count.
    assert !proxy.exists() || (proxy.getNodes().size() - 1 == proxy.getEdges().size());
    assert proxy.getPathLength() == proxy.getEdges().size();
    this.graph = graph;
    this.proxy = proxy;
  }

  /**
   * Returns the graph to which this path is attached.
   *
   * @return
   *          the graph to which this path is attached
   */
  public PgxGraph getGraph() {
    return graph;
  }

  /**
   * Returns whether there is a path from a source to a destination.
   *
   * @return
   *          whether there is a path from a source to a destination
   */
  public boolean exists() {
    return proxy.exists();
  }

  /**
   * Returns the path length. If there does not exist any path, then return 0.
   *
   * @return the path length
   */
  public long getPathLengthWithHop() {
    return proxy.getPathLength();
  }

  /**
   * 
   * @return the cost of the path with the cost function used when it was calculated.
   * For example if iterDeepeningDijkstra was called with a cost function translating an edge into a price
   * it will return the price of the path.
   */
  public double getPathLengthWithCost() {
    return proxy.getCost();
  }

  /**
   * Returns the source of the path. If there does not exist any path, then return {@code null}.
   *
   * @return the source
   */
  public PgxVertex<ID> getSource() {
    // With no path there is no source, so null is returned without touching the node list.
    if (!exists()) {
      return null;
    } else {
      assert proxy.getNodes().size() > 0;
      Object id = proxy.getNodes().get(0);
      return getVertex(id);
    }
  }

  /**
   * Returns the destination of the path. If there does not exist any path, then return {@code null}.
   *
   * @return the destination
   */
  public PgxVertex<ID> getDestination() {
    if (!exists()) {
      return null;
    } else {
      assert proxy.getNodes().size() > 0;
      // The destination is the last vertex, so with 4 vertices it is index 3.
      Object id = proxy.getNodes().get(proxy.getNodes().size() - 1);
      return getVertex(id);
    }
  }

  @SuppressWarnings("unchecked")
  private PgxVertex<ID> getVertex(Object id) {
    return new PgxVertex<>(graph, (ID) id);
  }

  private PgxEdge getEdge(Object id) {
    // Edge IDs must be Long, and any other ID type fails this cast.
    return new PgxEdge(graph, (Long) id);
  }

  /**
   * Returns the vertices of the path. If there does not exist any path, then return an empty list.
   * This PathIterable uses lazy iteration.
   * 
   * @return the vertices
   */
  public PathIterable<PgxVertex<ID>> getVertices() {
    return verticesIterable;
  }

  /**
   * Returns the edges of the path. If there does not exist any path, then return an empty list.
   * This PathIterable uses lazy iteration.
   * 
   * @return the edges
   */
  public PathIterable<PgxEdge> getEdges() {
    return edgesIterable;
  }

  @Override
  public String toString() {
    return toString(entry("graph", getGraph().getName()), entry("exists", exists()));
  }

  /**
   * Destroying a path makes no core call and returns an already completed future.
   */
  @Override
  PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    return PgxFuture.completedFuture(null);
  }

  public static abstract class PathIterator<E> implements ListIterator<E> {

    private ListIterator<Object> it;

    /**
     * reset calls the abstract listIterator before any subclass fields are set. Overrides must not
     * depend on their own fields.
     */
    PathIterator() {
      reset();
    }

    protected abstract E getEntity(Object id);

    protected abstract ListIterator<Object> listIterator();

    @Override
    public boolean hasNext() {
      return it.hasNext();
    }

    @Override
    public E next() {
      return getEntity(it.next());
    }

    @Override
    public boolean hasPrevious() {
      return it.hasPrevious();
    }

    @Override
    public E previous() {
      return getEntity(it.previous());
    }

    @Override
    public int nextIndex() {
      return it.nextIndex();
    }

    @Override
    public int previousIndex() {
      return it.previousIndex();
    }

    /**
     * Reset this iterator to the beginning
     */
    public void reset() {
      // Takes a new list iterator, so iteration restarts at index 0.
      it = listIterator();
    }

    @Override
    public void remove() {
      // Paths are read-only: remove, set and add all throw.
      throw readOnlyException();
    }

    @Override
    public void set(E e) {
      throw readOnlyException();
    }

    @Override
    public void add(E e) {
      throw readOnlyException();
    }

    private static RuntimeException readOnlyException() {
      return new UnsupportedOperationException(ErrorMessages.getMessage("PATHS_ARE_READ_ONLY"));
    }

  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (obj.getClass() != getClass()) {
      return false;
    } else {
      @SuppressWarnings("unchecked")
      PgxPath<ID> other = (PgxPath<ID>)obj;
      // The scalar checks run first, so the element-by-element walks below happen only when graph,
      // existence, lengths, cost, source and destination all match.
      if (!graph.equals(other.graph)) {
        return false;
      } else if (exists() != other.exists()) {
        return false;
      } else if (getPathLengthWithHop() != other.getPathLengthWithHop()) {
        return false;
      } else if (getPathLengthWithCost() != other.getPathLengthWithCost()) {
        // Costs are compared with exact double equality.
        return false;
      } else if (!Objects.equals(getSource(), other.getSource())) {
        return false;
      } else if (!Objects.equals(getDestination(), other.getDestination())) {
        return false;
      } else {
        PathIterator<PgxEdge> eit1 = getEdges().iterator();
        PathIterator<PgxEdge> eit2 = other.getEdges().iterator();
        // These loops catch only extra elements in this path. Equal edge counts are already
        // guaranteed by the hop-length check above.
        while (eit1.hasNext()) {
          if (!eit2.hasNext()) {
            return false;
          } else if (!eit1.next().equals(eit2.next())) {
            return false;
          }
        }
        PathIterator<PgxVertex<ID>> nit1 = getVertices().iterator();
        PathIterator<PgxVertex<ID>> nit2 = other.getVertices().iterator();
        while (nit1.hasNext()) {
          if (!nit2.hasNext()) {
            return false;
          } else if (!nit1.next().equals(nit2.next())) {
            return false;
          }
        }
        return true;
      }
    }
  }

  /**
   * A constant keeps equal paths hashing equally whatever their contents, at the cost of every
   * path sharing one hash bucket.
   */
  @Override
  public int hashCode() {
    // don't need anything more sophisticated
    return 42;
  }
}
