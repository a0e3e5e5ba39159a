/*
 * Gathers table settings in an enum map and a separate property list. At build, it turns them into
 * a raw map keyed by field key and parses that map strictly, so required fields, defaults and
 * conversions are all checked there.
 */
package oracle.pgx.config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.types.PropertyType;

/**
 * Builds a {@link FileTableConfig}. A null argument leaves a field at its default.
 */
public class FileTableConfigBuilder {

  private final Map<FileTableConfig.Field, Object> values = new EnumMap<>(FileTableConfig.Field.class);
  private final List<GraphPropertyConfig> props = new ArrayList<>();

  /**
   * A null format leaves FORMAT unset, so build then fails with a missing required field. build
   * also fails until URIs are set.
   */
  public FileTableConfigBuilder(Format format) {
    set(FileTableConfig.Field.FORMAT, format);
  }

  public FileTableConfigBuilder setHasKeys(boolean hasKeys) {
    return set(FileTableConfig.Field.HAS_KEYS, hasKeys);
  }

  public FileTableConfigBuilder setName(String name) {
    return set(FileTableConfig.Field.NAME, name);
  }

  public FileTableConfigBuilder setSeparator(String separator) {
    return set(FileTableConfig.Field.SEPARATOR, separator);
  }

  public FileTableConfigBuilder setUris(String... uris) {
    // Copies the varargs into a new list. With no arguments the list is empty, which still counts
    // as given.
    return set(FileTableConfig.Field.URIS, uris == null ? null : new ArrayList<>(Arrays.asList(uris)));
  }

  public FileTableConfigBuilder setStoring(FileGraphStoringConfig storing) {
    return set(FileTableConfig.Field.STORING, storing);
  }

  /**
   * Adds a column; a dimension above 0 makes it a vector column.
   */
  public FileTableConfigBuilder addVectorProperty(String name, PropertyType type, int dimension, Object defaultValue) {
    props.add(new GraphPropertyConfigBuilder().setName(name).setType(type).setDimension(dimension)
        .setDefault(defaultValue).build());
    return this;
  }

  public FileTableConfigBuilder clearProperties() {
    props.clear();
    return this;
  }

  private FileTableConfigBuilder set(FileTableConfig.Field field, Object value) {
    if (value == null) {
      values.remove(field);
    } else {
      values.put(field, value);
    }
    return this;
  }

  public FileTableConfig build() {
    Map<String, Object> raw = new LinkedHashMap<>();
    values.forEach((field, value) -> raw.put(field.toKey(), value));
    // With no properties the key is left out, so PROPS takes its empty-list default and is
    // reported as defaulted.
    if (!props.isEmpty()) {
      raw.put(FileTableConfig.Field.PROPS.toKey(), new ArrayList<>(props));
    }
    // The null base keeps relative URIs as given. Already typed values, such as the Format and the
    // storing config, pass through conversion unchanged.
    return FileTableConfig.parse(raw, true, null);
  }
}
