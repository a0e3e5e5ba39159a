package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;
import java.net.URI;

import oracle.pgx.api.PgxVect;
import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.Self;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.LinkTemplate;

/**
 * A domain class and a link-annotated representation of Node and Edge ScalarValue.
 *
 * @param <V>
 *  the type of the scalar value
 */
public class ScalarValue<V> extends Self {
  private V value;
  private final String scalarName;
  private PropertyType valueType;
  private IdType nodeEdgeValueType;
  private boolean isVector;

  public ScalarValue() {
    scalarName = null;
  }

  public ScalarValue(V value, PropertyType valueType) {
    this.scalarName = null;
    setValue(value);
    this.valueType = valueType;
    // Vector status comes from the runtime class of the value, so a null value counts as
    // non-vector.
    this.isVector = value instanceof PgxVect;
  }

  public ScalarValue(String scalarName, PropertyType valueType, IdType nodeEdgeValueType, V value, boolean isVector, URI baseUri) {
    super(scalarName);
    this.value = value;
    this.nodeEdgeValueType = nodeEdgeValueType;
    this.valueType = valueType;
    this.isVector = isVector;
    this.scalarName = scalarName;
    // Runs only after scalarName is assigned, since the self link is built from it.
    injectLinks(baseUri);
  }

  public void setVector(boolean vector) {
    isVector = vector;
  }

  public V getValue() {
    return value;
  }

  public void setValue(V value) {
    this.value = value;
  }

  public PropertyType getValueType() {
    return valueType;
  }

  public boolean isVector() {
    return isVector;
  }

  /**
   * Update value type
   *
   * @param valueType
   *  the new value type
   */
  public void setValueType(PropertyType valueType) {
    this.valueType = valueType;
  }

  /**
   * Get Node edge value type
   *
   * @return Node edge type
   */
  public IdType getNodeEdgeValueType() {
    return nodeEdgeValueType;
  }

  /**
   * Set node edge value type
   *
   * @param nodeEdgeValueType
   *  value of the edge node type
   */
  public void setNodeEdgeValueType(IdType nodeEdgeValueType) {
    this.nodeEdgeValueType = nodeEdgeValueType;
  }

  @JsonIgnore
  public Class<?> getTypeClass() {
    Class<?> typeClass;
    // The vector check comes first and overrides valueType. For VERTEX or EDGE, nodeEdgeValueType
    // must be non-null. Otherwise valueType must be non-null.
    if (isVector) {
      typeClass = PgxVect.class;
    } else if (valueType == PropertyType.VERTEX || valueType == PropertyType.EDGE) {
      //vertex and edge values take their class from the vertex or edge ID type
      typeClass = nodeEdgeValueType.getTypeClass();
    } else {
      typeClass = valueType.getTypeClass();
    }
    return typeClass;
  }

  /**
   *
   * Returns the value of this scalar converted to
   *
   * the correct Java type
   *
   */
  @JsonIgnore
  public Object getParsedValue() throws IOException {
    // The value is written to JSON and read back as getTypeClass(), which converts whatever class
    // JSON binding produced into the declared type. A null value is returned as is, without
    // consulting the type.
    if (this.value != null) {
      String strValue = JsonUtil.toJson(value);
      return JsonUtil.fromJson(strValue, getTypeClass());
    } else {
      return this.value;
    }
  }

  /**
   * scalarName is null for instances built by the first two constructors.
   */
  public void injectLinks(URI baseUri) {
    Link selfLink = new Link(LinkRel.SELF, LinkTemplate.SCALAR_VALUE_SELF.generateLink(baseUri, scalarName));
    addLinks(selfLink);
  }
}
