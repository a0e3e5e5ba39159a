package oracle.pgx.api.beta.frames.schema.internal;

import oracle.pgx.api.beta.frames.schema.DataType;
import oracle.pgx.api.beta.frames.schema.datatypes.collection.VectorType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.GraphPropertyConfig;
import oracle.pgx.config.GraphPropertyConfigBuilder;

/**
 * Conversions between frame column data types and the property type plus dimension the server uses (dimension 0 for
 * a single value).
 */
public final class DataTypeInternalUtils {

  private DataTypeInternalUtils() {
  }

  public static GraphPropertyConfig toPropertyConfig(String name, DataType type) {
    int dimension = type instanceof VectorType ? ((VectorType) type).getDimension() : 0;
    return new GraphPropertyConfigBuilder()
        .setName(name)
        .setType(type.getPropertyType())
        .setDimension(dimension)
        .build();
  }

  public static DataType fromPropertyTypeAndDimension(PropertyType type, int dimension) {
    return dimension > 0 ? new VectorType(type, dimension) : new DataType(type);
  }
}
