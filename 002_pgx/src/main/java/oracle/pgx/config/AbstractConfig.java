package oracle.pgx.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.temporal.TemporalAccessor;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of all configs: a map of typed values per {@link ConfigField}.
 *
 * <p>Defaults: a field's default is its factory default unless the Java system property {@value #CONFIG_DIR_PROPERTY}
 * names a directory holding a JSON file of that config (e.g. {@code client.json}) that sets the field's key; then
 * the value there is the default.</p>
 */
public abstract class AbstractConfig {

  /**
   * Java system property naming the directory of the default-override files.
   */
  public static final String CONFIG_DIR_PROPERTY = "pgx.config.dir";

  private static final Logger LOG = LoggerFactory.getLogger(AbstractConfig.class);

  private static final Map<String, Map<String, Object>> DEFAULT_FILES = new ConcurrentHashMap<>();

  /**
   * @return the values of this config (given and default)
   */
  public abstract Map<? extends ConfigField, Object> getValues();

  /**
   * Looks up the default of a field.
   *
   * @param configFileName the name of the file that may override the defaults of this config, e.g. {@code client.json}
   * @param field the field (only its key and type are read)
   * @param factoryDefault the built-in default
   * @return the default from the override file if it sets the field, else {@code factoryDefault}
   */
  public static Object getDefault(String configFileName, ConfigField field, Object factoryDefault) {
    Map<String, Object> overrides = DEFAULT_FILES.computeIfAbsent(configFileName, AbstractConfig::readDefaultsFile);
    for (Map.Entry<String, Object> entry : overrides.entrySet()) {
      if (entry.getKey().equalsIgnoreCase(field.toKey()) && entry.getValue() != null) {
        try {
          Object value = entry.getValue();
          if (value instanceof Collection) {
            return ((Collection<?>) value).stream()
                .map(v -> ConfigParser.convert(field.toKey(), field.getType(), v, false, null))
                .collect(java.util.stream.Collectors.toList());
          }
          return ConfigParser.convert(field.toKey(), field.getType(), value, false, null);
        } catch (IllegalArgumentException e) {
          LOG.warn("ignoring default for {} from {}: {}", field.toKey(), configFileName, e.getMessage());
        }
      }
    }
    return factoryDefault;
  }

  private static Map<String, Object> readDefaultsFile(String configFileName) {
    String dir = System.getProperty(CONFIG_DIR_PROPERTY);
    if (dir == null) {
      return Collections.emptyMap();
    }
    File file = new File(dir, configFileName);
    if (!file.isFile()) {
      return Collections.emptyMap();
    }
    try (InputStream is = new FileInputStream(file)) {
      return ConfigParser.parseRaw(is);
    } catch (IOException e) {
      LOG.warn("cannot read config defaults from {}: {}", file, e.getMessage());
      return Collections.emptyMap();
    }
  }

  /**
   * Checks that every value has the type of its field (a list of that type for array fields) and that every required
   * field has a value.
   *
   * @throws IllegalArgumentException if a value does not fit
   */
  protected void validate() {
    Map<? extends ConfigField, Object> values = getValues();
    for (Map.Entry<? extends ConfigField, Object> entry : values.entrySet()) {
      ConfigField field = entry.getKey();
      Object value = entry.getValue();
      if (value == null) {
        continue;
      }
      if (field.isArray()) {
        if (!(value instanceof Collection)) {
          throw new IllegalArgumentException("config field '" + field.toKey() + "' must be a list");
        }
        for (Object item : (Collection<?>) value) {
          checkType(field, item);
        }
      } else {
        checkType(field, value);
      }
    }
    if (!values.isEmpty()) {
      Object anyField = values.keySet().iterator().next();
      if (anyField instanceof Enum) {
        for (Object constant : ((Enum<?>) anyField).getDeclaringClass().getEnumConstants()) {
          ConfigField field = (ConfigField) constant;
          if (field.isRequired() && values.get(field) == null) {
            throw new IllegalArgumentException("missing required config field '" + field.toKey() + "'");
          }
        }
      }
    }
  }

  private static void checkType(ConfigField field, Object value) {
    if (value != null && field.getType() != Object.class && !field.getType().isInstance(value)) {
      throw new IllegalArgumentException("config field '" + field.toKey() + "' expects "
          + field.getType().getSimpleName() + ", got " + value.getClass().getSimpleName());
    }
  }

  /**
   * @return true if all values can be written as JSON (plain values, enums, dates, lists, maps and nested configs)
   */
  protected boolean canSerialize() {
    return getValues().values().stream().allMatch(AbstractConfig::isSerializable);
  }

  private static boolean isSerializable(Object value) {
    if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
        || value instanceof Character || value instanceof Enum || value instanceof Date
        || value instanceof TemporalAccessor) {
      return true;
    } else if (value instanceof Collection) {
      return ((Collection<?>) value).stream().allMatch(AbstractConfig::isSerializable);
    } else if (value instanceof Map) {
      return ((Map<?, ?>) value).entrySet().stream()
          .allMatch(e -> isSerializable(e.getKey()) && isSerializable(e.getValue()));
    } else if (value instanceof AbstractConfig) {
      return ((AbstractConfig) value).canSerialize();
    }
    return false;
  }
}
