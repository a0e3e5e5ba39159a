package oracle.pgx.common.util;

import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

/**
 * Factory for MapProxy instances.
 */
public interface RemoteMapProxyFactory {
  /**
   * Create a new remote MapProxy.
   *
   * @param graphName     name of the graph
   * @param mapName       name of the map
   * @param size          number of elements in the map
   * @param keyType       type of the keys in the map
   * @param keyIdType     id type of the keys in the map
   * @param valueType     type of the values in the map
   * @param valueIdType   id type of the values in the map
   * @param proxyUuid     uuid used to detect if a proxy is outdated
   *
   * @param <K> type of the keys
   * @param <V> type of the values
   *
   * @return a new remote MapProxy
   */
  <K,V> MapProxy<K,V> createRemoteMapProxy(String graphName, String mapName, int size, PropertyType keyType, IdType keyIdType,
      PropertyType valueType, IdType valueIdType, String proxyUuid);
}
