/*
 * Mutable key/value pair that can stand in for a Map.Entry. Its equals and hashCode follow the
 * Map.Entry rules, so it equals any entry with the same key and value, such as one taken from a
 * HashMap.
 */
package oracle.pgx.common;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Map;
import java.util.Objects;

/**
 * A key/value pair, read from and written to JSON as {"key":..,"value":..}.
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public class Entry<K, V> implements Map.Entry<K, V> {

  private K key;
  private V value;

  public Entry() {
  }

  public Entry(K key, V value) {
    this.key = key;
    this.value = value;
  }

  @Override
  public K getKey() {
    return key;
  }

  @Override
  public V getValue() {
    return value;
  }

  @Override
  public V setValue(V value) {
    V old = this.value;
    this.value = value;
    return old;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Map.Entry)) {
      return false;
    }
    Map.Entry<?, ?> e = (Map.Entry<?, ?>) o;
    return Objects.equals(key, e.getKey()) && Objects.equals(value, e.getValue());
  }

  @Override
  public int hashCode() {
    // XOR of the two hashes, as Map.Entry requires. A null side counts as 0, so key k with a null
    // value hashes like k alone.
    return Objects.hashCode(key) ^ Objects.hashCode(value);
  }

  @Override
  public String toString() {
    return key + "=" + value;
  }
}
