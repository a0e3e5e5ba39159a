/*
 * Holds one graph-element property value together with its key, building on ScalarValue for the
 * value, value type and vector flag. The shorter constructors chain down to the no-argument one,
 * which leaves the graph and property names null and adds no links. Only the full constructor sets
 * the id and builds the self link.
 */
package oracle.pgx.api.internal;

import java.net.URI;

import oracle.pgx.api.PgxVect;
import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * A domain class and a Link-annotated representation of Node and Edge PropertyValue.
 *
 * @param <V>
 *     the type of the property value
 */
public class PropertyValue<V> extends ScalarValue<V> {
  private Object key;
  private final String graphName;
  private final String propName;

  public PropertyValue() {
    this.graphName = null;
    this.propName = null;
  }

  public PropertyValue(V value) {
    this();
    setValue(value);
  }

  public PropertyValue(V value, PropertyType valueType) {
    this(value);
    setValueType(valueType);
  }

  public PropertyValue(V value, Object key, PropertyType valueType, boolean isVector) {
    this(value, valueType);
    this.key = key;
    setVector(isVector);
  }

  /**
   * Assigns the fields directly rather than chaining, because the final names can be set only
   * once. The key must be non-null, since its string form becomes the id and part of the link.
   */
  public PropertyValue(V value, Object key, IdType nodeEdgeValueType, PropertyType valueType, String graphName,
      String propName, boolean isVector, URI baseUri) {
    setValue(value);
    setValueType(valueType);
    setId(key.toString());
    setVector(isVector);
    setNodeEdgeValueType(nodeEdgeValueType);
    this.key = key;
    this.graphName = graphName;
    this.propName = propName;
    injectLinks(baseUri);
  }

  public Object getKey() {
    return key;
  }

  public void setKey(Object key) {
    this.key = key;
  }

  @Override
  public void injectLinks(URI baseUri) {
    Link selfLink =
        new Link(LinkRel.SELF, LinkTemplate.PROPERTY_VALUE_SELF.generateLink(baseUri, graphName, propName, key.toString()));
    addLinks(selfLink);
  }

  /**
   * A null value gives a null type, and isVector stays false. A PgxVect takes its type from the
   * vector and sets isVector. Any other value's type is found from its class. The result has no
   * names and no links.
   */
  public static <V> PropertyValue wrap(Object key, V value) {
    PropertyType type;
    boolean isVector = false;

    if (value != null) {
      if (value instanceof PgxVect) {
        type = ((PgxVect) value).getType();
        isVector = true;
      } else {
        type = PropertyType.getTypeFor(value.getClass());
      }
    } else {
      type = null;
    }

    return new PropertyValue<>(value, key, type, isVector);
  }
}
