/*
 * Collects field values in an enum map that subclasses fill through the fluent setters and read
 * back as key-named raw values to build a config. A builder can start from an existing config with
 * copy, then override single fields.
 */
package oracle.pgx.config;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.types.PropertyType;

/**
 * Shared part of the builders of file graph configs: holds the values per {@link GraphConfig.Field}; a null value
 * leaves a field at its default.
 *
 * @param <B> the builder type
 * @param <C> the config type built
 */
abstract class AbstractFileGraphConfigBuilder<B extends AbstractFileGraphConfigBuilder<B, C>,
    C extends AbstractFileGraphConfig> {

  private final Map<GraphConfig.Field, Object> values = new EnumMap<>(GraphConfig.Field.class);

  protected abstract B self();

  public abstract C build();

  /**
   * Clearing first drops earlier settings; only explicitly set values are taken, so the source's
   * defaults stay defaults.
   */
  protected B copy(AbstractFileGraphConfig config) {
    values.clear();
    values.putAll(config.getValuesWithoutDefaults());
    return self();
  }

  B setFormat(Format format) {
    return set(GraphConfig.Field.FORMAT, format);
  }

  /**
   * The list is copied, so later changes to the caller's list do not reach the builder.
   */
  public B setVertexUris(List<String> uris) {
    return set(GraphConfig.Field.VERTEX_URIS, uris == null ? null : new ArrayList<>(uris));
  }

  public B setEdgeUris(List<String> uris) {
    return set(GraphConfig.Field.EDGE_URIS, uris == null ? null : new ArrayList<>(uris));
  }

  public B setSeparator(String separator) {
    return set(GraphConfig.Field.SEPARATOR, separator);
  }

  /**
   * Removing instead of storing null puts the field back on its default.
   */
  protected B set(GraphConfig.Field field, Object value) {
    if (value == null) {
      values.remove(field);
    } else {
      values.put(field, value);
    }
    return self();
  }

  /**
   * A new list is built from the old one plus the new property, so a list passed in earlier is
   * never changed; two calls give two entries in call order.
   */
  @SuppressWarnings("unchecked")
  protected B addProperty(GraphConfig.Field field, String name, PropertyType type, Object defaultValue) {
    List<Object> props = new ArrayList<>();
    Object existing = values.get(field);
    if (existing != null) {
      props.addAll((List<Object>) existing);
    }
    props.add(new GraphPropertyConfigBuilder().setName(name).setType(type).setDefault(defaultValue).build());
    values.put(field, props);
    return self();
  }

  /**
   * Keys appear in the enum's declaration order, since the enum map iterates that way.
   */
  protected Map<String, Object> raw() {
    Map<String, Object> raw = new LinkedHashMap<>();
    values.forEach((field, value) -> raw.put(field.toKey(), value));
    return raw;
  }
}
