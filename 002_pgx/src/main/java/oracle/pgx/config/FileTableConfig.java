/*
 * Holds a parsed table config. The Field enum gives each key its type, default, requiredness, list
 * form and path handling. parse hands the raw map and those fields to ConfigParser and keeps the
 * resulting values and the set of defaulted fields. Getters cast values out of the enum map, while
 * the JSON form and toString show only the fields that were given.
 */
package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Config of a table (frame) in files: format, files, separator, whether the first column holds row keys, the
 * columns, and how to store it.
 */
public class FileTableConfig extends GraphTableConfig {

  public enum Field implements ConfigField {
    FORMAT(Format.class, null, true, false, false),
    NAME(String.class, null, false, false, false),
    URIS(String.class, null, true, true, true),
    SEPARATOR(String.class, null, false, false, false),
    HAS_KEYS(Boolean.class, true, false, false, false),
    PROPS(GraphPropertyConfig.class, Collections.emptyList(), false, true, false),
    /**
     * FileGraphStoringConfig extends AbstractConfig, so a JSON object here is parsed by
     * FileGraphStoringConfig.parse with the same strict flag and path base.
     */
    STORING(FileGraphStoringConfig.class, null, false, false, false);

    private final Class<?> type;
    private final Object defaultVal;
    private final boolean required;
    private final boolean array;
    private final boolean path;

    Field(Class<?> type, Object defaultVal, boolean required, boolean array, boolean path) {
      this.type = type;
      this.defaultVal = defaultVal;
      this.required = required;
      this.array = array;
      this.path = path;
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
    public boolean isRequired() {
      return required;
    }

    @Override
    public boolean isArray() {
      return array;
    }

    @Override
    public boolean isPath() {
      return path;
    }

    @Override
    public List<String> getSingletonListKeyAliases() {
      return this == URIS ? Collections.singletonList("uri") : Collections.emptyList();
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
   * Reads a table config from its raw JSON form.
   */
  public static FileTableConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new FileTableConfig(pr.getValues(), pr.getDefaults());
  }

  protected FileTableConfig(Map<Field, Object> values, Set<Field> defaults) {
    this.values = new EnumMap<>(Field.class);
    this.values.putAll(values);
    // EnumSet.copyOf throws on an empty collection that is not itself an EnumSet, so an empty
    // defaults set is replaced by a fresh EnumSet.
    this.defaults = defaults.isEmpty() ? EnumSet.noneOf(Field.class) : EnumSet.copyOf(defaults);
    validate();
  }

  @Override
  public Map<Field, Object> getValues() {
    return Collections.unmodifiableMap(values);
  }

  /**
   * Drops only the fields that took their default. A field given explicitly with the default
   * value, such as has_keys true, stays in the result.
   */
  @JsonValue
  public Map<Field, Object> getValuesWithoutDefaults() {
    Map<Field, Object> result = new EnumMap<>(Field.class);
    result.putAll(values);
    result.keySet().removeAll(defaults);
    return result;
  }

  @Override
  @SuppressWarnings("unchecked")
  public List<GraphPropertyConfig> getProps() {
    return (List<GraphPropertyConfig>) values.get(Field.PROPS);
  }

  public Format getFormat() {
    return (Format) values.get(Field.FORMAT);
  }

  public String getName() {
    return (String) values.get(Field.NAME);
  }

  @SuppressWarnings("unchecked")
  public List<String> getUris() {
    return (List<String>) values.get(Field.URIS);
  }

  /**
   * @return the column separator characters: the configured ones, else {@code ","} for CSV and a tab or space for the
   *     other text formats
   */
  public String getSeparator() {
    String separator = (String) values.get(Field.SEPARATOR);
    // FORMAT is required by parse, so the fallback always has a format to ask: CSV gives "," and
    // TWO_TABLES gives a tab plus a space.
    return separator != null ? separator : getFormat().defaultSeparator();
  }

  /**
   * @return the storing config, or null if none is set
   */
  public FileGraphStoringConfig getStoring() {
    return (FileGraphStoringConfig) values.get(Field.STORING);
  }

  @Override
  public boolean equals(Object o) {
    // Compares all values, including defaulted ones. So a config that gives has_keys true equals
    // one that leaves it out, even though their toString outputs differ.
    return o instanceof FileTableConfig && values.equals(((FileTableConfig) o).values);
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
