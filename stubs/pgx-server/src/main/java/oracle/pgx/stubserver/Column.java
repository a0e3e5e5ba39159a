/*
 * Stand-in for the graph server (stubs/pgx-server): one vertex or edge property of a graph.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.List;

import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

/**
 * Values of one property, by vertex or edge index.
 */
public final class Column {
  public String name;
  public final EntityType entityType;
  public final PropertyType type;
  /** 0 for a scalar property, else the vector length */
  public final int dimension;
  public final List<Object> values;
  public boolean published;
  public boolean transientFlag;
  /** value of entities added later */
  public final Object defaultValue;

  public Column(String name, EntityType entityType, PropertyType type, int dimension, Object defaultValue,
      boolean transientFlag, int size) {
    this.name = name;
    this.entityType = entityType;
    this.type = type;
    this.dimension = dimension;
    this.defaultValue = defaultValue;
    this.transientFlag = transientFlag;
    this.values = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      values.add(defaultValue);
    }
  }

  Column copy(String newName) {
    Column c = new Column(newName, entityType, type, dimension, defaultValue, transientFlag, 0);
    c.values.addAll(values);
    return c;
  }

  public Object get(int index) {
    return values.get(index);
  }

  public void set(int index, Object value) {
    values.set(index, value);
  }

  /** The value new entities take when none is given: zero, false, or null for other types. */
  public static Object zeroOf(PropertyType type, int dimension) {
    if (dimension > 0) {
      List<Object> v = new ArrayList<>(dimension);
      Object z = zeroOf(type, 0);
      for (int i = 0; i < dimension; i++) {
        v.add(z);
      }
      return v;
    }
    switch (type) {
      case BOOLEAN:
        return Boolean.FALSE;
      case INTEGER:
        return 0;
      case LONG:
        return 0L;
      case FLOAT:
        return 0f;
      case DOUBLE:
        return 0d;
      default:
        return null;
    }
  }
}
