/*
 * Collects storing settings in an enum map and turns them into a FileGraphStoringConfig only at
 * build, where parsing fills in defaults and the config's own checks run.
 */
package oracle.pgx.config;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link FileGraphStoringConfig}. A null argument leaves the field at its default.
 */
public class FileGraphStoringConfigBuilder {

  private final Map<FileGraphStoringConfig.Field, Object> values = new EnumMap<>(FileGraphStoringConfig.Field.class);

  public FileGraphStoringConfigBuilder() {
  }

  public FileGraphStoringConfigBuilder(String basePath) {
    setBasePath(basePath);
  }

  public FileGraphStoringConfigBuilder setBasePath(String basePath) {
    return set(FileGraphStoringConfig.Field.BASE_PATH, basePath);
  }

  public FileGraphStoringConfigBuilder setNumPartitions(int numPartitions) {
    return set(FileGraphStoringConfig.Field.NUM_PARTITIONS, numPartitions);
  }

  public FileGraphStoringConfigBuilder setRowExtension(String extension) {
    return set(FileGraphStoringConfig.Field.ROW_EXTENSION, extension);
  }

  public FileGraphStoringConfigBuilder setDelimiter(char delimiter) {
    return set(FileGraphStoringConfig.Field.DELIMITER, delimiter);
  }

  /**
   * Only setBasePath and setRowExtension can pass null, because the other setters take primitives
   * that are boxed.
   */
  private FileGraphStoringConfigBuilder set(FileGraphStoringConfig.Field field, Object value) {
    if (value == null) {
      values.remove(field);
    } else {
      values.put(field, value);
    }
    return this;
  }

  public FileGraphStoringConfig build() {
    Map<String, Object> raw = new LinkedHashMap<>();
    // Keys become the lowercase field names the parser matches. The values are already typed, so
    // conversion passes them through unchanged.
    values.forEach((field, value) -> raw.put(field.toKey(), value));
    // Unset fields take their defaults. After setNumPartitions(0), build throws, because
    // validation requires at least 1 partition.
    return FileGraphStoringConfig.parse(raw, true, null);
  }
}
