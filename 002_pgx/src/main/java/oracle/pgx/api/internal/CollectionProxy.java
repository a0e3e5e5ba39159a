package oracle.pgx.api.internal;

import java.net.URI;
import java.util.Iterator;

import oracle.pgx.common.types.CollectionType;

/**
 * A proxy interface to a collection assigned to a session and corresponding graph
 *
 */
public interface CollectionProxy extends Iterable<Object> {

  /**
   * The size/number of elements of the collection
   *
   * @return the size of the collection
   */
  public int size() throws ProxyException;

  /**
   * @return The collection type
   */
  public CollectionType getType() throws ProxyException;

  /**
   * Iterable.iterator declares no checked exceptions, so ProxyException must be unchecked for this
   * override to compile.
   */
  @Override
  public abstract Iterator<Object> iterator() throws ProxyException;

  /**
   * Returns the base URI of the session to which this collection belongs.
   * The base URI is the root/main URI of the server.
   *
   * @return The base URI to which this collection belongs
   */
  public URI getBaseUri();

}
