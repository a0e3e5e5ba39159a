/*
 * Stand-in for the graph server (stubs/pgx-server): a vertex, edge or scalar collection.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import oracle.pgx.common.pojo.CollectionInfo;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

/**
 * Elements of a set (insertion order, no duplicates) or a sequence (any order, duplicates). Vertex and
 * edge collections hold keys of a graph; scalar collections hold values of their content type.
 */
public final class CollectionData {
  public final String name;
  /** null for scalar collections */
  public final String graphName;
  /** null for scalar collections of non-entity content */
  public final EntityType entityType;
  public final PropertyType contentType;
  public final CollectionType type;
  public boolean mutable = true;
  public final List<Object> elements = new ArrayList<>();

  public CollectionData(String name, String graphName, EntityType entityType, PropertyType contentType,
      CollectionType type) {
    this.name = name;
    this.graphName = graphName;
    this.entityType = entityType;
    this.contentType = contentType;
    this.type = type;
  }

  public synchronized void addAll(Iterable<?> items) {
    if (type == CollectionType.SET) {
      LinkedHashSet<Object> set = new LinkedHashSet<>(elements);
      for (Object o : items) {
        set.add(o);
      }
      elements.clear();
      elements.addAll(set);
    } else {
      for (Object o : items) {
        elements.add(o);
      }
    }
  }

  public synchronized void removeAll(Iterable<?> items) {
    for (Object o : items) {
      if (type == CollectionType.SET) {
        elements.remove(o);
      } else {
        elements.remove(o); // a sequence drops one occurrence per removed element
      }
    }
  }

  public synchronized List<Object> snapshot() {
    return new ArrayList<>(elements);
  }

  public synchronized CollectionData copy(String newName) {
    CollectionData c = new CollectionData(newName, graphName, entityType, contentType, type);
    c.elements.addAll(elements);
    return c;
  }

  public CollectionInfo toInfo(URI baseUri) {
    CollectionInfo info = new CollectionInfo(name, graphName, baseUri);
    info.entityType = entityType;
    info.contentType = contentType;
    info.collectionType = type;
    info.isMutable = mutable;
    return info;
  }
}
