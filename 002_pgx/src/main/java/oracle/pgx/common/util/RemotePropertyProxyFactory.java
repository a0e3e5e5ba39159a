package oracle.pgx.common.util;

import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

/**
 * Factory for PropertyProxy instances.
 */
public interface RemotePropertyProxyFactory {

  /**
   * Create a PropertyProxy for an entity property.
   *
   * @param graphName name of the graph
   * @param propertyName name of the property
   * @param scn the scn of the graph
   * @param entityType type of the entity the property represents
   * @param propertyType type the values in the property
   * @param propertyIdType id type of the values in the property
   * @param size size of the entity
   * @param <T> type of the property
   * @return the created PropertyProxy instance
   */
  public <T> PropertyProxy<T> createRemotePropertyProxy(String graphName, String propertyName, long scn,
      IdType entityType, PropertyType propertyType, IdType propertyIdType, int size);

}
