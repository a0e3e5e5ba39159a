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
 * Config of how a graph or table is stored to files: base path, number of partitions (one file per partition,
 * named {@code <base>_<i>.<extension>} with i counted from the initial partition index, or {@code <base>.<extension>}
 * for a single partition), file extensions and the column delimiter.
 */
public class FileGraphStoringConfig extends AbstractConfig {

  public enum Field implements ConfigField {
    BASE_PATH(String.class, null, true),
    NUM_PARTITIONS(Integer.class, 1, false),
    INITIAL_PARTITION_INDEX(Integer.class, 1, false),
    VERTEX_EXTENSION(String.class, "vertices", false),
    EDGE_EXTENSION(String.class, "edges", false),
    ROW_EXTENSION(String.class, "csv", false),
    DELIMITER(Character.class, null, false);

    private final Class<?> type;
    private final Object defaultVal;
    private final boolean path;

    Field(Class<?> type, Object defaultVal, boolean path) {
      this.type = type;
      this.defaultVal = defaultVal;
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
    public boolean isPath() {
      return path;
    }

    @Override
    public List<String> getKeyAliases() {
      return this == DELIMITER ? Collections.singletonList("separator") : Collections.emptyList();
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
   * Reads a storing config from its raw JSON form.
   */
  public static FileGraphStoringConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new FileGraphStoringConfig(pr.getValues(), pr.getDefaults());
  }

  /**
   * @return a storing config that sets nothing
   */
  static FileGraphStoringConfig empty() {
    return parse(Collections.emptyMap(), true, null);
  }

  protected FileGraphStoringConfig(Map<Field, Object> values, Set<Field> defaults) {
    this.values = new EnumMap<>(Field.class);
    this.values.putAll(values);
    this.defaults = defaults.isEmpty() ? EnumSet.noneOf(Field.class) : EnumSet.copyOf(defaults);
    validate();
  }

  @Override
  protected void validate() {
    super.validate();
    if (getNumPartitions() < 1) {
      throw new IllegalArgumentException("num_partitions must be at least 1, got " + getNumPartitions());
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

  /**
   * @return true if no field is set (all take their defaults)
   */
  public boolean isEmpty() {
    return getValuesWithoutDefaults().isEmpty();
  }

  public String getBasePath() {
    return (String) values.get(Field.BASE_PATH);
  }

  public int getNumPartitions() {
    return (Integer) values.get(Field.NUM_PARTITIONS);
  }

  public int getInitialPartitionIndex() {
    return (Integer) values.get(Field.INITIAL_PARTITION_INDEX);
  }

  public String getVertexExtension() {
    return (String) values.get(Field.VERTEX_EXTENSION);
  }

  public String getEdgeExtension() {
    return (String) values.get(Field.EDGE_EXTENSION);
  }

  public String getRowExtension() {
    return (String) values.get(Field.ROW_EXTENSION);
  }

  /**
   * @return the column delimiter of the stored files, or null to keep the separator of the graph config
   */
  public Character getSeparator() {
    return (Character) values.get(Field.DELIMITER);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof FileGraphStoringConfig && values.equals(((FileGraphStoringConfig) o).values);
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
