/*
 * Pages through a MapProxy's entries and keys with two separate PaginatedProxy cursors, one over
 * entries() and one over keys(), both made once in the constructor. Entry pages are rewrapped as
 * EntryWrapper objects that carry a self link built from the base URI, the map name and the entry
 * key. Key pages are returned as they are. KeyWrapper and ValueWrapper add parent, self and
 * related links addressed by a proxy uuid. Each cursor keeps its position, so calls with rising
 * offsets carry on where the last one stopped, while a lower offset restarts from the first
 * element.
 */
package oracle.pgx.common.util;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.net.URI;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.config.LinkTemplate;

/**
 * This class contains three inner classes:
 * <ul>
 * <li> EntryWrapper
 * <li> KeyWrapper
 * <li> ValueWrapper
 * </ul>
 * The reason of these classes is the fact that each element of a setKey, respectively SetEntry
 * must contain additional metadata to maintain correct and useful HATEOAS responses.
 */
public class PaginatedMapProxy<K, V> {
  public MapProxy<K, V> mapProxy;

  /**
   * Cursor over the entries; its iterator and position persist between calls to
   * getNextEntrySetElements.
   */
  PaginatedProxy<Map.Entry<K, V>> entrySetPaginatedProxy;

  /**
   * Separate cursor over keys, so paging keys never moves the entry cursor and vice versa.
   */
  PaginatedProxy<K> keySetPaginatedProxy;; // we don't use paging on values (but we could)

  public PaginatedMapProxy(MapProxy<K, V> mapProxy) {
    this.mapProxy = mapProxy;
    // entries() and keys() are fetched only here; every later page iterates these same iterables
    // again.
    entrySetPaginatedProxy = new PaginatedProxy<>(mapProxy.entries());
    keySetPaginatedProxy = new PaginatedProxy<>(mapProxy.keys());
  }

  /**
   * Example: offset 10 and fetchSize 5 take entries 10 to 14, or fewer near the end. They are
   * gathered into a HashSet, so the returned page keeps no iteration order.
   */
  public Collection<Map.Entry<K, V>> getNextEntrySetElements(int startIndexOffset, int fetchSize, URI baseUri) {
    Collection<Map.Entry<K, V>> returnCollection = new HashSet<>();
    for (Map.Entry<K, V> elem : entrySetPaginatedProxy.getNextElements(startIndexOffset, fetchSize)) {
      returnCollection.add(new EntryWrapper<>(elem, baseUri, mapProxy.getMapName()));
    }
    return returnCollection;
  }

  /**
   * Keys come back unwrapped, in cursor order, with no links added.
   */
  public Collection<K> getNextKeySetElements(int startIndexOffset, int fetchSize) {
    return keySetPaginatedProxy.getNextElements(startIndexOffset, fetchSize);
  }

  /**
   * Read-only entry; the key is passed to Self as the id that the self link uses.
   */
  private static final class EntryWrapper<K, V> extends Self implements Map.Entry<K, V> {

    private final K key;

    private final V value;

    @JsonIgnore
    private final String mapName;

    EntryWrapper(Map.Entry<K, V> entry, URI baseUri, String mapName) {
      super(entry.getKey());
      this.key = entry.getKey();
      this.value = entry.getValue();
      this.mapName = mapName;
      // Runs only after mapName is assigned, because the link template reads it; calling it
      // earlier would build the link with a null map name.
      injectLinks(baseUri);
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
      throw new UnsupportedOperationException();
    }

    public void injectLinks(URI baseUri) {
      URI selfUri = LinkTemplate.MAP_ENTRY_SELF.generateLink(baseUri, mapName, getId());
      addLinks(new Link(selfUri, LinkRel.SELF, Link.Method.PUT));
    }

  }

  /**
   * Key plus links: parent to the key collection, self to this key, related to its value, all
   * keyed by proxyUuid and the key id.
   */
  public static final class KeyWrapper<K> extends Self {
    private K key;

    @JsonIgnore
    private final String proxyUuid;

    /**
     * Leaves key null, adds no links and sets proxyUuid to a fixed literal.
     */
    public KeyWrapper() {
      this.proxyUuid = "proxyUuid";
    }

    public KeyWrapper(K key, URI baseUri, String proxyUuid) {
      super(key);
      this.key = key;
      this.proxyUuid = proxyUuid;
      injectLinks(baseUri);
    }

    public K getKey() {
      return key;
    }

    public void injectLinks(URI baseUri) {
      Link keysLink = new Link(LinkRel.PARENT, LinkTemplate.MAP_PROXY_KEYS.generateLink(baseUri,
          proxyUuid, getId()), true);
      Link selfLink = new Link(LinkRel.SELF, LinkTemplate.MAP_PROXY_KEY.generateLink(baseUri,
          proxyUuid, getId()), true);
      Link valueLink = new Link(LinkRel.RELATED, LinkTemplate.MAP_PROXY_VALUE.generateLink(baseUri,
          proxyUuid, getId()), true);
      addLinks(keysLink, selfLink, valueLink);
    }
  }

  public static final class ValueWrapper<V> extends Self {
    private V value;

    @JsonIgnore
    private final String proxyUuid;

    /**
     * The id given to Self is the key, not the value, so the value's links address it through its
     * key.
     */
    public ValueWrapper(V value, Object key, URI baseUri, String proxyUuid) {
      super(key);
      this.value = value;
      this.proxyUuid = proxyUuid;
      injectLinks(baseUri);
    }

    public V getValue() {
      return value;
    }

    public void injectLinks(URI baseUri) {
      // The parent link points to the key resource, which in turn links back here as related.
      Link keyLink = new Link(LinkRel.PARENT, LinkTemplate.MAP_PROXY_KEY.generateLink(baseUri, proxyUuid,
          getId()), true);
      Link selfLink = new Link(LinkRel.SELF, LinkTemplate.MAP_PROXY_VALUE.generateLink(baseUri,
          proxyUuid, getId()), true);
      addLinks(selfLink, keyLink);
    }
  }
}
