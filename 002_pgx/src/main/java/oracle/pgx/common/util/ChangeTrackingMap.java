package oracle.pgx.common.util;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.pgx.common.types.ChangeType;

/**
 * Tracks per key whether an element was added, modified or removed in a change set, with the value describing the
 * change. The rules:
 * <ul>
 * <li>a key can be added only while nothing is tracked for it;</li>
 * <li>a key can be modified unless it was removed; modifying an added key keeps it added;</li>
 * <li>a key can be removed while nothing is tracked for it or it was only modified; the modification is dropped and
 * a removed key holds no value;</li>
 * <li>a reset forgets everything tracked for a key.</li>
 * </ul>
 * Keys keep the order in which they were first tracked.
 *
 * @param <K> key type
 * @param <V> type of the value describing the change
 */
public class ChangeTrackingMap<K, V> {

  /**
   * The change tracked for one key.
   */
  public static class ChangeSetEntry<K, V> {

    private K key;
    private V value;
    private ChangeType changeType;

    /**
     * For JSON readers.
     */
    public ChangeSetEntry() {
    }

    public ChangeSetEntry(K key, V value, ChangeType changeType) {
      this.key = key;
      this.value = value;
      this.changeType = changeType;
    }

    public K getKey() {
      return key;
    }

    public V getValue() {
      return value;
    }

    public ChangeType getChangeType() {
      return changeType;
    }

    /**
     * Converts the key into the given class, e.g. after JSON reading gave an Integer where a Long is meant.
     */
    @SuppressWarnings("unchecked")
    public void fixKey(Class<?> keyClass) throws IOException {
      if (key != null && key.getClass() != keyClass) {
        key = (K) JsonUtil.reparseObject(key, keyClass);
      }
    }

    @Override
    public String toString() {
      return changeType + " " + key + ": " + value;
    }
  }

  private final Map<K, ChangeSetEntry<K, V>> entries = new LinkedHashMap<>();

  public boolean canAdd(K key) {
    return !entries.containsKey(key);
  }

  public boolean canModify(K key) {
    return getChangeType(key) != ChangeType.REMOVE;
  }

  public boolean canRemove(K key) {
    ChangeType changeType = getChangeType(key);
    return changeType == null || changeType == ChangeType.MODIFY;
  }

  /**
   * @return the change type tracked for the key, or null if nothing is tracked
   */
  public ChangeType getChangeType(K key) {
    ChangeSetEntry<K, V> entry = entries.get(key);
    return entry == null ? null : entry.changeType;
  }

  /**
   * Tracks the key as added with the given value.
   *
   * @throws IllegalStateException if something is tracked for the key already
   */
  public void trackAdd(K key, V value) {
    if (!canAdd(key)) {
      throw new IllegalStateException("cannot add " + key + ": it is tracked as " + getChangeType(key));
    }
    entries.put(key, new ChangeSetEntry<>(key, value, ChangeType.ADD));
  }

  /**
   * Tracks the key as modified unless it is tracked as added or modified already.
   *
   * @param value the value to track if nothing is tracked for the key yet
   * @return the value tracked for the key: the one tracked before, else the given one
   * @throws IllegalStateException if the key was removed
   */
  public V trackModify(K key, V value) {
    if (!canModify(key)) {
      throw new IllegalStateException("cannot modify " + key + ": it is tracked as " + getChangeType(key));
    }
    return entries.computeIfAbsent(key, k -> new ChangeSetEntry<>(k, value, ChangeType.MODIFY)).value;
  }

  /**
   * @return the value tracked for an added or modified key
   * @throws IllegalStateException if nothing is tracked for the key or it was removed
   */
  public V trackModify(K key) {
    ChangeSetEntry<K, V> entry = entries.get(key);
    if (entry == null || entry.changeType == ChangeType.REMOVE) {
      throw new IllegalStateException("cannot modify " + key + ": it is tracked as " + getChangeType(key));
    }
    return entry.value;
  }

  /**
   * Tracks the key as removed, dropping a tracked modification.
   *
   * @throws IllegalStateException if the key is tracked as added or removed
   */
  public void trackRemove(K key) {
    if (!canRemove(key)) {
      throw new IllegalStateException("cannot remove " + key + ": it is tracked as " + getChangeType(key));
    }
    entries.put(key, new ChangeSetEntry<>(key, null, ChangeType.REMOVE));
  }

  /**
   * Forgets what is tracked for the key.
   *
   * @return the entry tracked before; if nothing was tracked, an entry with no value and no change type
   */
  public ChangeSetEntry<K, V> reset(K key) {
    ChangeSetEntry<K, V> entry = entries.remove(key);
    return entry == null ? new ChangeSetEntry<>(key, null, null) : entry;
  }

  /**
   * @return the tracked changes, in the order their keys were first tracked (a read-only view)
   */
  public Collection<ChangeSetEntry<K, V>> getChanges() {
    return Collections.unmodifiableCollection(entries.values());
  }

  public int getNumAddedValues() {
    return count(ChangeType.ADD);
  }

  public int getNumModifiedValues() {
    return count(ChangeType.MODIFY);
  }

  public int getNumRemovedValues() {
    return count(ChangeType.REMOVE);
  }

  private int count(ChangeType changeType) {
    return (int) entries.values().stream().filter(e -> e.changeType == changeType).count();
  }

  /**
   * @return the number of keys tracked
   */
  public int size() {
    return entries.size();
  }
}
