/*
 * Declares one factory method that builds a remote CollectionProxy over a named collection of a
 * graph.
 */
package oracle.pgx.common.util;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.PropertyType;

/**
 * Factory for CollectionProxy instances.
 */
public interface RemoteCollectionProxyFactory {

  /**
   * The size and component type describe the collection.
   */
  CollectionProxy createRemoteCollectionProxy(String graphName, String collectionName, CollectionType collectionType, int size, PropertyType componentsType);

}
