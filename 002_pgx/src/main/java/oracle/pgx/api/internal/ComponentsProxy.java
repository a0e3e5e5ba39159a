package oracle.pgx.api.internal;

import java.net.URI;
import java.util.Iterator;
import java.util.function.Function;

import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxVertex;
import oracle.pgx.api.VertexCollection;

/**
 * A proxy interface to components assigned to a session and corresponding graph
 *
 */
public interface ComponentsProxy {

  /**
   * @return The namespace
   */
  public String getComponentNamespace();

  /**
   * Produces an iterator over the set of {@link VertexCollection}s of connected components
   *
   * @param graph
   *          The graph over which the components have been found
   * @param vertexCreator
   *          Produces objects of type {@link PgxVertex} with the node key from the components map as input
   *
   * @return The vertex set iterator of the components
   */
  public <ID> Iterator<VertexCollection<ID>> getVertexCollectionIterator(PgxGraph graph,
      Function<ID, PgxVertex<ID>> vertexCreator);

  /**
   * Determines the number of partitions
   *
   * @return The number of partitions
   */
  public long size() throws ProxyException;

  /**
   * Returns the partitions property name on the server.
   *
   * @return The property name.
   */
  public String getPropertyName() throws ProxyException;

  /**
   * Returns the component id that the given node is contained for the components namespace
   * of this proxy object
   *
   * @param nodeKey The node key of the node
   *
   * @return The component id of the node
   */
  public long getComponentIdForNode(Object nodeKey) throws ProxyException;

  /**
   * Returns the base URI of the session to which this components object belongs.
   * The base URI is the root/main URI of the server.
   *
   * @return The base URI to which this components object belongs
   */
  public URI getBaseUri();

}
