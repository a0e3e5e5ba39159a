package oracle.pgx.api.beta.frames.schema;

import oracle.pgx.common.types.PropertyType;

/**
 * The data type of a frame column: a single value of a property type. Vector columns have a
 * {@link oracle.pgx.api.beta.frames.schema.datatypes.collection.VectorType}.
 */
public class DataType {

  private final PropertyType propertyType;

  public DataType(PropertyType propertyType) {
    this.propertyType = propertyType;
  }

  /**
   * @return the property type of the values (of the elements, for a vector)
   */
  public PropertyType getPropertyType() {
    return propertyType;
  }

  @Override
  public String toString() {
    return String.valueOf(propertyType);
  }
}
