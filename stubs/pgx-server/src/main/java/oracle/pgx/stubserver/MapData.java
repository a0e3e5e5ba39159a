/*
 * Stand-in for the graph server (stubs/pgx-server): a map of a graph or a session.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.Entry;
import oracle.pgx.common.types.PropertyType;

/**
 * Typed key/value pairs in insertion order. Vertex and edge keys or values are stored as keys of the
 * graph the map belongs to.
 */
public final class MapData {
  public final String name;
  /** null for session maps */
  public final String graphName;
  public final PropertyType keyType;
  public final PropertyType valueType;
  public final Map<Object, Object> entries = new LinkedHashMap<>();

  public MapData(String name, String graphName, PropertyType keyType, PropertyType valueType) {
    this.name = name;
    this.graphName = graphName;
    this.keyType = keyType;
    this.valueType = valueType;
  }

  public synchronized List<Map.Entry<Object, Object>> snapshot() {
    List<Map.Entry<Object, Object>> list = new ArrayList<>();
    entries.forEach((k, v) -> list.add(new Entry<>(k, v)));
    return list;
  }
}
