/*
 * Builds a FileGraphConfig through chained setters that each store one value under a GraphConfig
 * field key. build hands the collected raw map to FileGraphConfig.parse, so checks and defaults
 * are applied only there.
 */
package oracle.pgx.config;

import java.util.Arrays;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

/**
 * Builds a {@link FileGraphConfig}.
 */
public class FileGraphConfigBuilder extends AbstractFileGraphConfigBuilder<FileGraphConfigBuilder, FileGraphConfig> {

  public FileGraphConfigBuilder() {
  }

  /**
   * Starts from the values set in the given config.
   */
  public FileGraphConfigBuilder copyFrom(FileGraphConfig config) {
    return copy(config);
  }

  public FileGraphConfigBuilder setVertexUris(String... uris) {
    // Arrays.asList gives a fixed-size list view backed by the varargs array; setEdgeUris works
    // the same way.
    return setVertexUris(Arrays.asList(uris));
  }

  public FileGraphConfigBuilder setEdgeUris(String... uris) {
    return setEdgeUris(Arrays.asList(uris));
  }

  public FileGraphConfigBuilder setVertexIdType(IdType idType) {
    return set(GraphConfig.Field.VERTEX_ID_TYPE, idType);
  }

  public FileGraphConfigBuilder setStoringConfig(FileGraphStoringConfig storing) {
    return set(GraphConfig.Field.STORING, storing);
  }

  public FileGraphConfigBuilder addVertexProperty(String name, PropertyType type,
      Object defaultValue) {
    return addProperty(GraphConfig.Field.VERTEX_PROPS, name, type, defaultValue);
  }

  public FileGraphConfigBuilder addEdgeProperty(String name, PropertyType type,
      Object defaultValue) {
    return addProperty(GraphConfig.Field.EDGE_PROPS, name, type, defaultValue);
  }

  public FileGraphConfigBuilder setLoadVertexLabels(boolean load) {
    return set(GraphConfig.Field.LOAD_VERTEX_LABELS, load);
  }

  public FileGraphConfigBuilder setLoadEdgeLabel(boolean load) {
    return set(GraphConfig.Field.LOAD_EDGE_LABEL, load);
  }

  /**
   * @throws IllegalArgumentException if the values do not make a valid config (e.g. no format or no files)
   */
  @Override
  public FileGraphConfig build() {
    // Strict mode makes any key that the file graph fields do not know an error, and the null base
    // leaves relative paths exactly as given.
    return FileGraphConfig.parse(raw(), true, null);
  }

  /**
   * Lets the setters inherited from the generic base return this builder as its own type, so
   * chains keep access to the file-specific methods.
   */
  @Override
  protected FileGraphConfigBuilder self() {
    return this;
  }

}
