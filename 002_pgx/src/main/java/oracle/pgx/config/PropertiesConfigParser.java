package oracle.pgx.config;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Reads a config from Java properties: picks the properties whose names are keys (or aliases) of the config's
 * fields, splits the values of array fields at commas, and converts them like {@link ConfigParser}. Properties that
 * name no field are left alone (the same properties may hold other settings).
 */
public final class PropertiesConfigParser {

  private PropertiesConfigParser() {
  }

  public static <F extends Enum<F> & ConfigField> ParseResult<F> parse(Properties props, F[] fields, boolean strict) {
    Map<String, Object> raw = new LinkedHashMap<>();
    for (String name : props.stringPropertyNames()) {
      F field = find(fields, name);
      if (field == null) {
        continue;
      }
      String value = props.getProperty(name);
      boolean singleton = field.getSingletonListKeyAliases().stream().anyMatch(name::equalsIgnoreCase);
      if (field.isArray() && !singleton) {
        raw.put(name, Arrays.asList(value.split("\\s*,\\s*")));
      } else {
        raw.put(name, value);
      }
    }
    return ConfigParser.parse(raw, fields, strict, null);
  }

  private static <F extends ConfigField> F find(F[] fields, String name) {
    String key = name.trim().toLowerCase(Locale.ROOT);
    for (F field : fields) {
      if (field.toKey().equalsIgnoreCase(key)
          || field.getKeyAliases().stream().anyMatch(key::equalsIgnoreCase)
          || field.getSingletonListKeyAliases().stream().anyMatch(key::equalsIgnoreCase)) {
        return field;
      }
    }
    return null;
  }
}
