package oracle.pgx.config;

import com.fasterxml.jackson.annotation.JsonValue;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.util.JsonUtil;

/**
 * Config of a graph to load: its format, where its data is, its vertex id type and its vertex and edge properties.
 *
 * <p>JSON form (keys of {@link Field}, ignoring case):</p>
 * <pre>
 * {
 *   "format": "edge_list",                 (required; edge_list, two_tables, csv, pgb)
 *   "uris": ["graph.el"],                  (single-file formats; "uri": "graph.el" is the same)
 *   "vertex_uris": ["v.csv"], "edge_uris": ["e.csv"],   (formats with separate vertex and edge files)
 *   "separator": " ",                      (column separator characters; default by format)
 *   "vertex_id_type": "long",              (integer, long or string; default long)
 *   "vertex_props": [{"name": "age", "type": "integer", "default": 0}],
 *   "edge_props": [{"name": "weight", "type": "double"}],
 *   "load_vertex_labels": false, "load_edge_label": false,
 *   "name": "myGraph",
 *   "storing": {"base_path": "out/g", "num_partitions": 2}
 * }
 * </pre>
 * <p>Relative file paths are resolved against the directory of the config file.</p>
 */
public abstract class GraphConfig extends AbstractConfig {

  public enum Field implements ConfigField {
    FORMAT(Format.class, null, true, false, false),
    NAME(String.class, null, false, false, false),
    URIS(String.class, null, false, true, true),
    VERTEX_URIS(String.class, null, false, true, true),
    EDGE_URIS(String.class, null, false, true, true),
    SEPARATOR(String.class, null, false, false, false),
    VERTEX_ID_TYPE(IdType.class, IdType.LONG, false, false, false),
    VERTEX_PROPS(GraphPropertyConfig.class, Collections.emptyList(), false, true, false),
    EDGE_PROPS(GraphPropertyConfig.class, Collections.emptyList(), false, true, false),
    LOAD_VERTEX_LABELS(Boolean.class, false, false, false, false),
    LOAD_EDGE_LABEL(Boolean.class, false, false, false, false),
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
      switch (this) {
        case URIS:
          return Collections.singletonList("uri");
        case VERTEX_URIS:
          return Collections.singletonList("vertex_uri");
        case EDGE_URIS:
          return Collections.singletonList("edge_uri");
        default:
          return Collections.emptyList();
      }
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

  protected GraphConfig(Map<Field, Object> values, Set<Field> defaults) {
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
   * @return the values set by the config (the JSON form of this config)
   */
  @JsonValue
  public Map<Field, Object> getValuesWithoutDefaults() {
    Map<Field, Object> result = new EnumMap<>(Field.class);
    result.putAll(values);
    result.keySet().removeAll(defaults);
    return result;
  }

  public Format getFormat() {
    return (Format) values.get(Field.FORMAT);
  }

  /**
   * @return the name the loaded graph gets, or null for a generated one
   */
  public String getName() {
    return (String) values.get(Field.NAME);
  }

  public IdType getVertexIdType() {
    return (IdType) values.get(Field.VERTEX_ID_TYPE);
  }

  @SuppressWarnings("unchecked")
  public List<GraphPropertyConfig> getVertexProps() {
    return (List<GraphPropertyConfig>) values.get(Field.VERTEX_PROPS);
  }

  @SuppressWarnings("unchecked")
  public List<GraphPropertyConfig> getEdgeProps() {
    return (List<GraphPropertyConfig>) values.get(Field.EDGE_PROPS);
  }

  public boolean isVertexLabelsLoadingEnabled() {
    return Boolean.TRUE.equals(values.get(Field.LOAD_VERTEX_LABELS));
  }

  public boolean isEdgeLabelLoadingEnabled() {
    return Boolean.TRUE.equals(values.get(Field.LOAD_EDGE_LABEL));
  }

  public boolean isFileFormat() {
    return getFormat().isFileFormat();
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && values.equals(((GraphConfig) o).values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(values);
  }

  /**
   * @return the JSON form of this config
   */
  @Override
  public String toString() {
    try {
      return JsonUtil.toJson(this);
    } catch (IOException e) {
      return getValuesWithoutDefaults().toString();
    }
  }
}
