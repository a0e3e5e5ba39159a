package oracle.pgx.common.types;

/**
 * The kind of a graph entity.
 */
public enum EntityType {
  VERTEX(PropertyType.VERTEX),
  EDGE(PropertyType.EDGE);

  private final PropertyType propertyType;

  EntityType(PropertyType propertyType) {
    this.propertyType = propertyType;
  }

  /**
   * @return the property type whose values are entities of this kind
   */
  public PropertyType toPropertyType() {
    return propertyType;
  }
}
