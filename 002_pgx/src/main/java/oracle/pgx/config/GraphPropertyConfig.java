/*
 * Holds the four field values of one property config. parse sends the raw map through
 * ConfigParser; the constructor then copies the values into an EnumMap, converts a scalar default
 * to the property type, and validates. getValues exposes every value read-only, including those
 * filled from defaults. getValuesWithoutDefaults, which is also the JSON form, drops the fields
 * that took their default.
 */
package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.pgx.common.GmParseException;
import oracle.pgx.common.types.PropertyType;

/**
 * Config of one vertex or edge property (or frame column): name, type, vector dimension (0 for scalar values) and
 * default value. A default given as a string is parsed as a value of the property type; a number is converted to it.
 */
public class GraphPropertyConfig extends AbstractConfig {

  /**
   * Keys are the constant names in lower case, for example DIMENSION gives "dimension". DEFAULT is
   * typed Object so the parser accepts any JSON value; fitting it to the property type happens in
   * the constructor.
   */
  public enum Field implements ConfigField {
    NAME(String.class, true, null),
    TYPE(PropertyType.class, true, null),
    /**
     * A dimension of 0, the default, marks a scalar property.
     */
    DIMENSION(Integer.class, false, 0),
    DEFAULT(Object.class, false, null);

    private final Class<?> type;
    private final boolean required;
    private final Object defaultVal;

    Field(Class<?> type, boolean required, Object defaultVal) {
      this.type = type;
      this.required = required;
      this.defaultVal = defaultVal;
    }

    @Override
    public Class<?> getType() {
      return type;
    }

    @Override
    public boolean isRequired() {
      return required;
    }

    @Override
    public Object getDefaultVal() {
      return defaultVal;
    }

    @Override
    @JsonValue
    public String toKey() {
      return name().toLowerCase(Locale.ROOT);
    }

    @Override
    public String toString() {
      return toKey();
    }
  }

  private final Map<Field, Object> values;
  private final Set<Field> defaults;

  /**
   * Reads a property config from its raw JSON form.
   */
  public static GraphPropertyConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new GraphPropertyConfig(pr.getValues(), pr.getDefaults());
  }

  protected GraphPropertyConfig(Map<Field, Object> values, Set<Field> defaults) {
    this.values = new EnumMap<>(Field.class);
    this.values.putAll(values);
    this.defaults = defaults;
    // The default is converted only for scalar properties that have a type. A default of a vector
    // property (dimension above 0) is kept as given.
    Object def = values.get(Field.DEFAULT);
    if (def != null && getType() != null && getDimension() == 0) {
      this.values.put(Field.DEFAULT, toPropertyValue(getType(), def, getName()));
    }
    validate();
  }

  private static Object toPropertyValue(PropertyType type, Object value, String name) {
    // Defaults of node or edge types, and values already of the type's class, are returned
    // unchanged.
    if (type.isNodeOrEdge() || type.getTypeClass().isInstance(value)) {
      return value;
    }
    try {
      if (value instanceof String || value instanceof Boolean) {
        return type.parse(value.toString());
      } else if (value instanceof Number) {
        // A number goes through its decimal string; for example, Integer 3 for a property whose
        // type class is not Integer becomes type.parse("3").
        return type.parse(((Number) value).toString());
      }
    } catch (GmParseException e) {
      // reported below
    }
    // Reached after a parse failure and also for any other value kind, such as a list or a map.
    throw new IllegalArgumentException("default value " + value + " of property '" + name + "' is not a "
        + type.toKey());
  }

  @Override
  protected void validate() {
    super.validate();
    // Zero is allowed, since it means a scalar property.
    if (getDimension() < 0) {
      throw new IllegalArgumentException("dimension of property '" + getName() + "' must not be negative");
    }
  }

  @Override
  public Map<Field, Object> getValues() {
    return Collections.unmodifiableMap(values);
  }

  @JsonValue
  public Map<Field, Object> getValuesWithoutDefaults() {
    Map<Field, Object> result = new EnumMap<>(Field.class);
    result.putAll(values);
    result.keySet().removeAll(defaults);
    return result;
  }

  public String getName() {
    return (String) values.get(Field.NAME);
  }

  public PropertyType getType() {
    return (PropertyType) values.get(Field.TYPE);
  }

  public int getDimension() {
    Integer dimension = (Integer) values.get(Field.DIMENSION);
    // An absent dimension reads as 0, the same as a scalar.
    return dimension == null ? 0 : dimension;
  }

  public Object getDefault() {
    return values.get(Field.DEFAULT);
  }

  @Override
  public boolean equals(Object o) {
    // Only the value maps are compared, so an explicit value equal to a field's default matches a
    // config that took that default.
    return o instanceof GraphPropertyConfig && values.equals(((GraphPropertyConfig) o).values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(values);
  }

  @Override
  public String toString() {
    return getValuesWithoutDefaults().toString();
  }
}
