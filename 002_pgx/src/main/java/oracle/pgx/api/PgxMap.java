package oracle.pgx.api;

import java.util.Iterator;
import java.util.Map;

import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.common.Entry;
import oracle.pgx.common.types.PropertyType;

/**
 * A PGX map.
 *
 * @param <K>
 *          the type of the keys in the map
 * @param <V>
 *          the type of the values in the map
 */
public class PgxMap<K,V> extends PgxManagedObject {

  private final Core core;
  private final String sessionId;
  private final PgxGraph graph;
  private final PropertyType keyType;
  private final PropertyType valType;
  private final String mapName;

  /**
   * Entity keys and values go to the core as their IDs. wrapKey and wrapValue turn results from
   * the core back into entities.
   */
  private Object unwrapKey(K key) {
    return unwrap(key);
  }

  private Object unwrapValue(V value) {
    return unwrap(value);
  }

  @SuppressWarnings("unchecked")
  private K wrapKey(Object key) {
    // Only VERTEX and EDGE keys are rebuilt as entities, and every other type comes back as the
    // raw object. Edge IDs must arrive as Long, or the cast fails.
    switch (getKeyType()) {
      case VERTEX:
        return (K) new PgxVertex<>(graph, key);
      case EDGE:
        return (K) new PgxEdge(graph, (Long)key);
      default:
        return (K) key;
    }
  }

  @SuppressWarnings("unchecked")
  private V wrapValue(Object value) {
    switch (getValueType()) {
      case VERTEX:
        return (V) new PgxVertex<>(graph, value);
      case EDGE:
        return (V) new PgxEdge(graph, (Long)value);
      default:
        return (V) value;
    }
  }

  /**
   * Creates a new instance of this class.
   *
   * @param graph
   *          the graph to which the map should be created
   * @param keyType
   *          the key type of the map
   * @param valType
   *          the value type of the map
   * @param mapName
   *          the name of the map
   */
  PgxMap(PgxGraph graph, PropertyType keyType, PropertyType valType, String mapName) {
    // The session ID and core come from the graph's session, so graph must be non-null here.
    this.graph = graph;
    this.sessionId = this.graph.getSession().getId();
    this.core = this.graph.getSession().getCore();
    this.keyType = keyType;
    this.valType = valType;
    this.mapName = mapName;
  }

  /**
   * Creates a new instance of this class in {@link PgxSession}.
   *
   * @param session
   *          the session to reference the map to
   * @param keyType
   *          the key type of the map
   * @param valType
   *          the value type of the map
   * @param mapName
   *          the name of the map
   */
  PgxMap(PgxSession session, PropertyType keyType, PropertyType valType, String mapName) {
    // This is a session-level map, so graph stays null. getGraph and toString both reflect this.
    this.graph = null;
    this.sessionId = session.getId();
    this.core = session.getCore();
    this.keyType = keyType;
    this.valType = valType;
    this.mapName = mapName;
  }

  /**
   * Accesses the graph to which this map is attached.
   * May return null if the map is attached to a session instead.
   *
   * @return
   *          the graph to which this map is attached
   */
  public PgxGraph getGraph() {
    return graph;
  }

  /**
   * @return the id of the session to which this map is attached
   */
  public String getSessionId() {
    return sessionId;
  }

  /**
   * Accesses the name of the map.
   *
   * @return
   *          the name of the map
   */
  @Override
  public String getName() {
    return mapName;
  }

  /**
   * Accesses the key type of the map.
   *
   * @return
   *          the key type of the map
   */
  public PropertyType getKeyType() {
    return keyType;
  }

  /**
   * Accesses the value type of the map.
   *
   * @return
   *          the value type of the map
   */
  public PropertyType getValueType() {
    return valType;
  }

  /**
   * ignoreNotFound is forwarded unchanged to the core, together with this map's session and name.
   */
  @Override
  PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    return core.destroyMap(sessionId, mapName, ignoreNotFound);
  }

  /**
   * Sets the value for a key.
   *
   * @param key
   *          the key whose value to set
   * @param value
   *          the value to set for the key
   *
   * @deprecated
   *   Use {@link #putAsync(Object, Object)} instead
   */
  @Deprecated
  @SuppressWarnings("unchecked")
  public PgxFuture<Void> setAsync(K key, V value) {
    return putAsync(key, value);
  }

  /**
   * Sets the value for a key.
   *
   * @param key
   *          the key whose value to set
   * @param value
   *          the value to set for the key
   */
  @SuppressWarnings("unchecked")
  public PgxFuture<Void> putAsync(K key, V value) {
    // The core's result is discarded, so callers get a Void future that completes once the entry
    // is set.
    return core.setMapEntry(sessionId, mapName, unwrapKey(key), unwrapValue(value)).thenAccept(ignore -> {
    });
  }

  /**
   * Removes the value for a key.
   *
   * @param key
   *          the key to remove
   * @return
   *          if value was found and removed
   */
  @SuppressWarnings("unchecked")
  public PgxFuture<Boolean> removeAsync(K key) {
    return core.removeMapEntry(sessionId, mapName, unwrapKey(key));
  }

  /**
   * Accesses the number of keys in the map.
   *
   * @return
   *          the number of keys in the map
   */
  public PgxFuture<Integer> sizeAsync() {
    // Every read goes through getProxy, which asks the core for a map proxy on each call. Nothing
    // is cached in this object.
    return getProxy().thenApply(MapProxy::size);
  }

  /**
   * Returns the value for a key.
   *
   * @param key
   *          the key for which to return the value
   * @return
   *          the value for the key
   */
  @SuppressWarnings("unchecked")
  public PgxFuture<V> getAsync(K key) {
    // The key is unwrapped before the lookup, and the stored value is wrapped back according to
    // the value type.
    return getProxy().thenApply(proxy -> wrapValue(proxy.get(unwrapKey(key))));
  }

  /**
   * Checks if there is a value for the key.
   *
   * @param key
   *          the key for which to check if a value exists
   * @return
   *          true iff a value exists for the key
   */
  @SuppressWarnings("unchecked")
  public PgxFuture<Boolean> containsKeyAsync(K key) {
    return getProxy().thenApply(proxy -> proxy.containsKey(unwrapKey(key)));
  }

  /**
   * Returns all entries of the map.
   *
   * @return
   *          all entries of the map
   */
  public PgxFuture<MapIterable<K,V>> entriesAsync() {
    // Entries holds a single iterator taken from the proxy, and every iterator() call wraps that
    // same one. The entries can therefore be walked only once.
    return getProxy().thenApply(proxy -> new Entries(proxy.entries().iterator()));
  }

  private final class EntriesIterator implements Iterator<Map.Entry<K, V>> {

    private final Iterator<Map.Entry<Object, Object>> wrappedIterator;

    EntriesIterator(Iterator<Map.Entry<Object, Object>> wrappedIterator) {
      this.wrappedIterator = wrappedIterator;
    }

    @Override
    public boolean hasNext() {
      return wrappedIterator.hasNext();
    }

    @Override
    public Map.Entry<K, V> next() {
      Map.Entry<Object, Object> entry = wrappedIterator.next();
      // Each raw entry becomes a new Entry with a wrapped key and value. The proxy's entry is
      // never handed out.
      return new Entry<>(wrapKey(entry.getKey()), wrapValue(entry.getValue()));
    }

    @Override
    public void remove() {
      // Removal through the iterator is not supported. Entries change only through put and remove
      // on the map.
      throw new UnsupportedOperationException();
    }
  }

  private final class Entries implements MapIterable<K, V> {

    private final Iterator<Map.Entry<Object, Object>> entryIterator;

    public Entries(Iterator<Map.Entry<Object, Object>> wrappedIterator) {
      this.entryIterator = wrappedIterator;
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
      return new EntriesIterator(entryIterator);
    }
  }

  /**
   * Returns the keys of all entries of the map.
   *
   * @return
   *          the keys of all entries of the map
   */
  @SuppressWarnings("unchecked")
  public PgxFuture<Iterable<K>> keysAsync() {
    // The same single-pass rule as entriesAsync applies: Keys shares one underlying iterator.
    return getProxy().thenApply(proxy -> new Keys(proxy.keys().iterator()));
  }

  private final class KeysIterator implements Iterator<K> {

    private final Iterator<Object> wrappedIterator;

    KeysIterator(Iterator<Object> wrappedIterator) {
      this.wrappedIterator = wrappedIterator;
    }

    @Override
    public boolean hasNext() {
      return wrappedIterator.hasNext();
    }

    @Override
    public K next() {
      Object key = wrappedIterator.next();
      return wrapKey(key);
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  private final class Keys implements Iterable<K> {

    private final Iterator<Object> keyIterator;

    public Keys(Iterator<Object> wrappedIterator) {
      this.keyIterator = wrappedIterator;
    }

    @Override
    public Iterator<K> iterator() {
      return new KeysIterator(keyIterator);
    }
  }

  @Override
  public String toString() {
    Map.Entry<String, Object> entry;
    // A session map has no graph, so the session ID is shown in place of a graph name.
    if (graph == null) {
      entry = entry("session", sessionId);
    } else {
      entry = entry("graph", graph.getName());
    }
    return toString(entry("name", getName()), entry, entry("keyType", getKeyType().toKey()),
        entry("valueType", getValueType().toKey()));
  }

  private PgxFuture<MapProxy<Object, Object>> getProxy() {
    return core.getMapProxy(sessionId, mapName);
  }

  /**
   * Sets the value for a key.
   *
   * @param key
   *          the key whose value to set
   * @param value
   *          the value to set for the key
   *
   * @deprecated
   *   Use {@link #put(Object, Object)}
   */
  @Deprecated
  public void set(K key, V value) {
    // Blocks until the asynchronous put completes. join rethrows a failure as an unchecked
    // exception.
    setAsync(key, value).join();
  }

  /**
   * Sets the value for a key.
   *
   * @param key
   *          the key whose value to set
   * @param value
   *          the value to set for the key
   */
  public void put(K key, V value) {
    // Goes through setAsync, which forwards to putAsync, so it behaves exactly like set.
    setAsync(key, value).join();
  }

  /**
   * Removes the value for a key.
   *
   * @param key
   *          the key to remove
   * @return
   *          if value was found and removed
   */
  public boolean remove(K key) {
    return removeAsync(key).join();
  }

  /**
   * Accesses the number of keys in the map.
   *
   * @return
   *          the number of keys in the map
   */
  public int size() {
    return sizeAsync().join();
  }

  /**
   * Returns the value for a key.
   *
   * @param key
   *          the key for which to return the value
   * @return
   *          the value for the key
   */
  public V get(K key) {
    return getAsync(key).join();
  }

  /**
   * Checks if there is a value for the key.
   *
   * @param key
   *          the key for which to check if a value exists
   * @return
   *          true iff a value exists for the key
   */
  public boolean containsKey(K key) {
    return containsKeyAsync(key).join();
  }

  /**
   * Returns all entries of the map.
   *
   * @return
   *          all entries of the map
   */
  public MapIterable<K,V> entries() {
    return entriesAsync().join();
  }

  /**
   * Returns the keys of all entries of the map.
   *
   * @return
   *          the keys of all entries of the map
   */
  public Iterable<K> keys() {
    return keysAsync().join();
  }
}
