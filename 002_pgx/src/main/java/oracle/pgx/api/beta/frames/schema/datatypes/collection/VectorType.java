package oracle.pgx.api.beta.frames.schema.datatypes.collection;

import oracle.pgx.api.beta.frames.schema.DataType;
import oracle.pgx.common.types.PropertyType;

/**
 * The data type of a vector column: a fixed number of values of one property type.
 */
public class VectorType extends DataType {

  private final int dimension;

  public VectorType(PropertyType elementType, int dimension) {
    super(elementType);
    this.dimension = dimension;
  }

  public int getDimension() {
    return dimension;
  }

  @Override
  public String toString() {
    return "vector<" + getPropertyType() + ">(" + dimension + ")";
  }
}
