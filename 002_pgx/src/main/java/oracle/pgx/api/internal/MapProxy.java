/*
 * Read access to a typed map: size, lookups and iteration may throw ProxyException, and the type
 * accessors say how keys and values are to be interpreted, which getParsedKey uses to turn a key
 * string into a typed key.
 */
package oracle.pgx.api.internal;

import java.net.URI;
import java.util.Map;

import oracle.pgx.common.GmParseException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

public interface MapProxy<K, V> {
  int size() throws ProxyException;

  V get(K key) throws ProxyException;

  boolean containsKey(K key) throws ProxyException;

  Iterable<Map.Entry<K, V>> entries() throws ProxyException;

  Iterable<K> keys() throws ProxyException;

  PropertyType getKeyType();

  IdType getKeyNodeEdgeValueType();

  PropertyType getValueType();

  IdType getValueNodeEdgeValueType();

  URI getBaseUri();

  String getMapName();

  default Object getParsedKey(String strKey) throws GmParseException {
    Object parsedKey;
    // For date keys, a 'T' separating the date from the time content is replaced by a space
    // before parsing.
    if (getKeyType() == PropertyType.DATE) {
      strKey = strKey.replace("T", " ");
    }
    // Node and edge keys are parsed with the id type from getKeyNodeEdgeValueType instead of the
    // key type itself.
    if (getKeyType().isNodeOrEdge()) {
      parsedKey = getKeyNodeEdgeValueType().parse(strKey);
    } else {
      parsedKey = getKeyType().parse(strKey);
    }
    return parsedKey;
  }
}
