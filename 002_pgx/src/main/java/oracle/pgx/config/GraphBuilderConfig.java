package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Config of a graph builder or change set: how ids of new vertices and edges are chosen and whether the built graph
 * keeps the given ids.
 */
public class GraphBuilderConfig extends AbstractConfig {

  public enum Field implements ConfigField {
    VERTEX_ID_GENERATION_STRATEGY(IdGenerationStrategy.class, IdGenerationStrategy.USER_IDS),
    EDGE_ID_GENERATION_STRATEGY(IdGenerationStrategy.class, IdGenerationStrategy.USER_IDS),
    RETAIN_VERTEX_ID(Boolean.class, true),
    RETAIN_EDGE_ID(Boolean.class, true);

    private final Class<?> type;
    private final Object defaultVal;

    Field(Class<?> type, Object defaultVal) {
      this.type = type;
      this.defaultVal = defaultVal;
    }

    @Override
    public Class<?> getType() {
      return type;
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

    /**
     * @return the field with the given key or constant name (ignoring case)
     */
    @JsonCreator
    public static Field fromKey(String key) {
      return Field.valueOf(key.trim().toUpperCase(Locale.ROOT));
    }

    @Override
    public String toString() {
      return toKey();
    }
  }

  private final Map<Field, Object> values;
  private final Set<Field> defaults;

  /**
   * Reads a graph builder config from its raw form (keys are {@link Field#toKey()}).
   *
   * @throws IllegalArgumentException if a value does not fit its field, or (strict) a key is unknown
   */
  public static GraphBuilderConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new GraphBuilderConfig(pr.getValues(), pr.getDefaults());
  }

  protected GraphBuilderConfig(Map<Field, Object> values, Set<Field> defaults) {
    this.values = new EnumMap<>(Field.class);
    this.values.putAll(values);
    this.defaults = defaults.isEmpty() ? EnumSet.noneOf(Field.class) : EnumSet.copyOf(defaults);
    validate();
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

  public IdGenerationStrategy getVertexIdGenerationStrategy() {
    return (IdGenerationStrategy) values.get(Field.VERTEX_ID_GENERATION_STRATEGY);
  }

  public IdGenerationStrategy getEdgeIdGenerationStrategy() {
    return (IdGenerationStrategy) values.get(Field.EDGE_ID_GENERATION_STRATEGY);
  }

  @Override
  public String toString() {
    return getValues().toString();
  }
}
