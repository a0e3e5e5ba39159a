package oracle.pgx.api;

import java.util.Map;

/**
 * The entries (entity, value) of a property.
 *
 * @param <ID> the id type of the entities
 * @param <K> the entity type
 * @param <V> the value type
 */
public interface EntryIterable<ID, K extends PgxEntity<ID>, V> extends Iterable<Map.Entry<K, V>> {
}
