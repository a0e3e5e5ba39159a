package oracle.pgx.api;

import java.util.Map;

/**
 * The entries of a map.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface MapIterable<K, V> extends Iterable<Map.Entry<K, V>> {
}
