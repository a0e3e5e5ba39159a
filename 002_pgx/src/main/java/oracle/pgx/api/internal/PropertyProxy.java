package oracle.pgx.api.internal;

import java.net.URI;
import java.util.Map;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

/**
 * A wrapper for an object representing a graph property.
 *
 * @param <T>
 *  the Java type associated with this property
 */
public interface PropertyProxy<T> {
  /**
   * Size of the PropertyProxy that matches
   *
   * the size of the graph it belongs to
   *
   * @return the size of this property
   *
   */
  long size();

  /**
   * Returns the value associated with the key
   *
   * passed as argument
   *
   * @param key
   *  the graph element this property value applies to
   *
   * @return the property value for this graph element
   *
   * @throws ProxyException
   *  thrown if the given key is not found in the graph
   */
  T getValueFor(Object key) throws ProxyException;

  /**
   * Get the set of values along with their associated keys for this property
   */
  Iterable<Map.Entry<Object, T>> getValues() throws ProxyException;

  /**
   * Get the top K value-key entries by
   *
   * highest value
   *
   * @param k
   *  the number of top elements to return
   *
   * @return the top k value-key entries by highest value
   *
   * @throws UnsupportedOperationException
   *  if the value Object is not a number.
   */
  Iterable<Map.Entry<Object, T>> getTopKValues(int k) throws ProxyException, UnsupportedOperationException;

/**
   * Get the bottom K value-key entries by
   *
   * lowest value
   *
   * @param k
   *  the number of bottom elements to return
   *
   * @return the bottom k value-key entries by lowest value
   *
   * @throws UnsupportedOperationException
   *  if the value Object is not a number.
   */
  Iterable<Map.Entry<Object, T>> getBottomKValues(int k) throws ProxyException, UnsupportedOperationException;

  /**
   * Returns the key type for this property.
   * For vertex properties, the property key applies
   * to vertices.
   * For edge properties, the property key applies
   * to edges.
   */
  IdType getKeyType();

  /**
   * Returns the property entry type associated with this property.
   */
  PropertyType getPropertyType();

  /**
   * Returns <code>null</code> for scalar properties. For node or edge properties,
   * returns the type of the property values, which are vertex IDs or edge IDs.
   */
  IdType getNodeEdgeValueType();

  /**
   * Returns the vector dimension of the property (in case of vector properties).
   * Always returns 0 if the property has no real vector type (e.g. for scalar properties
   * or vertex/edge properties).
   */
  int getDimension();

  /**
   * Get the base URI
   *
   * @return the base URI
   *
   */
  URI getBaseUri();
}
