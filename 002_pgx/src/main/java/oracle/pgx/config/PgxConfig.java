package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Configuration of the graph server (engine). Its JSON form maps {@link Field#toKey() keys} to values.
 */
public class PgxConfig extends AbstractConfig {

  public enum Field implements ConfigField {
    /**
     * How in-place graph updates relate to running tasks (default for each session's execution environment).
     */
    IN_PLACE_UPDATE_CONSISTENCY_MODEL(UpdateConsistencyModel.class, UpdateConsistencyModel.WAIT_FOR_TASKS);

    private final Class<?> type;
    private final Object defaultVal;

    Field(Class<?> type, Object factoryDefaultVal) {
      this.type = type;
      this.defaultVal = AbstractConfig.getDefault("pgx.json", this, factoryDefaultVal);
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
   * Reads a server config from JSON.
   *
   * @param is the JSON text
   * @param strict whether unknown keys are errors
   * @param filepathBase the directory relative paths are resolved against, or null
   * @throws IOException if the input is not a JSON object
   * @throws IllegalArgumentException if a value does not fit its field
   */
  public static PgxConfig parse(InputStream is, boolean strict, String filepathBase) throws IOException {
    return parse(ConfigParser.parseRaw(is), strict, filepathBase);
  }

  /**
   * Reads a server config from its raw form.
   */
  public static PgxConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new PgxConfig(pr.getValues(), pr.getDefaults());
  }

  protected PgxConfig(Map<Field, Object> values, Set<Field> defaults) {
    this.values = new EnumMap<>(Field.class);
    this.values.putAll(values);
    this.defaults = defaults.isEmpty() ? EnumSet.noneOf(Field.class) : EnumSet.copyOf(defaults);
    validate();
  }

  @Override
  public Map<Field, Object> getValues() {
    return Collections.unmodifiableMap(values);
  }

  /**
   * @return the values set explicitly (not taken from defaults)
   */
  @JsonValue
  public Map<Field, Object> getValuesWithoutDefaults() {
    Map<Field, Object> result = new EnumMap<>(Field.class);
    result.putAll(values);
    result.keySet().removeAll(defaults);
    return result;
  }

  @Override
  public String toString() {
    return getValuesWithoutDefaults().toString();
  }
}
