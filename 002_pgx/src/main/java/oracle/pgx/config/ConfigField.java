package oracle.pgx.config;

import java.util.Collections;
import java.util.List;

/**
 * A field of a configuration: its key, type, default and how {@link ConfigParser} reads it.
 */
public interface ConfigField {

  /**
   * @return the key of this field in JSON and properties configs
   */
  String toKey();

  /**
   * @return the Java type of the values of this field (the element type for array fields)
   */
  Class<?> getType();

  /**
   * @return the default value, used when the config does not set this field
   */
  Object getDefaultVal();

  /**
   * @return further keys accepted for this field
   */
  default List<String> getKeyAliases() {
    return Collections.emptyList();
  }

  /**
   * @return further keys that give a single element of this array field (e.g. {@code "uri"} for {@code "uris"})
   */
  default List<String> getSingletonListKeyAliases() {
    return Collections.emptyList();
  }

  /**
   * @return true if a config must set this field
   */
  default boolean isRequired() {
    return false;
  }

  /**
   * @return true if the value is a list of values of {@link #getType()}
   */
  default boolean isArray() {
    return false;
  }

  /**
   * @return true if the value is a file path, resolved against the base path of the config file when relative
   */
  default boolean isPath() {
    return false;
  }

  /**
   * @return true if the value must not be shown (passwords, ...)
   */
  default boolean isSensitive() {
    return false;
  }
}
