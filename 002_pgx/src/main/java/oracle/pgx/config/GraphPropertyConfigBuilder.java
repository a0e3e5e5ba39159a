/*
 * Collects values per field through the setters. build turns them into the same string-keyed raw
 * map that JSON text gives and parses it strictly, so built and read configs get the same checks
 * and the same default conversion.
 */
package oracle.pgx.config;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.pgx.common.types.PropertyType;

/**
 * Builds a {@link GraphPropertyConfig}.
 */
public class GraphPropertyConfigBuilder {

  /**
   * Calling a setter again replaces the earlier value. Fields never set stay absent, so the parser
   * fills their defaults.
   */
  private final Map<GraphPropertyConfig.Field, Object> values = new EnumMap<>(GraphPropertyConfig.Field.class);

  public GraphPropertyConfigBuilder setName(String name) {
    values.put(GraphPropertyConfig.Field.NAME, name);
    return this;
  }

  public GraphPropertyConfigBuilder setType(PropertyType type) {
    values.put(GraphPropertyConfig.Field.TYPE, type);
    return this;
  }

  public GraphPropertyConfigBuilder setDimension(int dimension) {
    values.put(GraphPropertyConfig.Field.DIMENSION, dimension);
    return this;
  }

  public GraphPropertyConfigBuilder setDefault(Object defaultValue) {
    values.put(GraphPropertyConfig.Field.DEFAULT, defaultValue);
    return this;
  }

  /**
   * @throws IllegalArgumentException if name or type is missing or the default does not fit the type
   */
  public GraphPropertyConfig build() {
    Map<String, Object> raw = new LinkedHashMap<>();
    values.forEach((field, value) -> raw.put(field.toKey(), value));
    // Null base, because built values come from no file that paths could be relative to.
    return GraphPropertyConfig.parse(raw, true, null);
  }
}
