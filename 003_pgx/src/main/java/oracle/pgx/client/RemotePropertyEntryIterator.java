package oracle.pgx.client;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

import org.apache.http.client.fluent.Executor;

/**
 * Iterates property entries keyed by node or edge ids.
 */
public final class RemotePropertyEntryIterator<K, V> extends AbstractRemoteEntryIterator<K, V> {

  /**
   * Constructor.
   *
   * @param httpExecutor Executor for HTTP requests
   * @param requestUrl URL to request from
   * @param fetchSize Size for each fetch
   * @param keyType The type of the keys
   * @param valueType The type of the values
   * @param valueNodeEdgeValueType The value type of the values if the valueType is node or edge type
   * @param dimension The dimension in case of a vector
   */
  public RemotePropertyEntryIterator(Executor httpExecutor, String requestUrl, int fetchSize, IdType keyType,
      PropertyType valueType, IdType valueNodeEdgeValueType, int dimension) {
    // Keys are always ids. Node or edge values are decoded as their id type, and the dimension is
    // passed on for vector values.
    super(httpExecutor, requestUrl, fetchSize, keyType, valueType.isNodeOrEdge() ? valueNodeEdgeValueType : valueType,
        dimension);
  }
}
