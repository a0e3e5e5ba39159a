package oracle.pgx.client;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

import org.apache.http.client.fluent.Executor;

/**
 * Iterates the entries of a remote map, fetching them in pages of the given fetch size.
 */
public final class RemoteMapEntryIterator<K, V> extends AbstractRemoteEntryIterator<K, V> {

  /**
   * Constructor.
   *
   * @param httpExecutor Executor for HTTP requests
   * @param requestUrl URL to the iterator
   * @param fetchSize Size of each fetch
   * @param keyType The type of the keys
   * @param keyNodeEdgeValueType The value type of the key if the key type is node or edge type
   * @param valueType The type of the value
   * @param valueNodeEdgeValueType The value type of the value if the value type is node or edge type
   */
  public RemoteMapEntryIterator(Executor httpExecutor, String requestUrl, int fetchSize, PropertyType keyType,
      IdType keyNodeEdgeValueType, PropertyType valueType, IdType valueNodeEdgeValueType) {
    // Node or edge keys and values are passed on as their id type, so entries decode as plain ids
    // rather than as the node or edge property type.
    super(httpExecutor, requestUrl, fetchSize, keyType.isNodeOrEdge() ? keyNodeEdgeValueType : keyType,
        valueType.isNodeOrEdge() ? valueNodeEdgeValueType : valueType);
  }
}
