package oracle.pgx.config;

import com.fasterxml.jackson.core.type.TypeReference;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import oracle.pgx.common.util.JsonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads configs: JSON text to a raw key/value map, and a raw map to typed values of the config's fields.
 *
 * <p>Rules of {@link #parse(Map, Enum[], boolean, String)}:</p>
 * <ul>
 * <li>a key names a field by its {@link ConfigField#toKey() key} or one of its
 * {@link ConfigField#getKeyAliases() aliases}, ignoring case; a
 * {@link ConfigField#getSingletonListKeyAliases() singleton-list alias} gives a list of one element;</li>
 * <li>an unknown key is an error in strict mode and is skipped with a warning otherwise;</li>
 * <li>a field set twice (by key and alias) is an error; a JSON {@code null} counts as not set;</li>
 * <li>a missing required field is an error; a missing optional field takes its default and is reported in
 * {@link ParseResult#getDefaults()};</li>
 * <li>each value is converted to the field type (numbers, booleans and enums also from their string form; enums by
 * constant name ignoring case; nested configs from JSON objects) and a value that does not fit is an error;</li>
 * <li>relative path values are resolved against {@code filepathBase} if one is given.</li>
 * </ul>
 * <p>All errors are {@link IllegalArgumentException}s naming the key.</p>
 */
public final class ConfigParser {

  private static final Logger LOG = LoggerFactory.getLogger(ConfigParser.class);

  private static final Pattern URI_SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]+:.*");

  private ConfigParser() {
  }

  /**
   * Reads a JSON object into a map of raw values (strings, numbers, booleans, lists, maps).
   *
   * @throws IOException if the input is not a JSON object
   */
  public static Map<String, Object> parseRaw(InputStream is) throws IOException {
    Map<String, Object> raw =
        JsonUtil.OBJECT_MAPPER.readValue(is, new TypeReference<LinkedHashMap<String, Object>>() { });
    return raw == null ? new LinkedHashMap<>() : raw;
  }

  /**
   * Converts a raw map into the typed values of the given fields.
   *
   * @param raw the raw values by key
   * @param fields all fields of the config
   * @param strict whether unknown keys are errors
   * @param filepathBase the directory relative paths are resolved against, or null
   * @return the values (given and default) and the set of defaulted fields
   * @throws IllegalArgumentException if the raw map is not a valid config
   */
  public static <F extends Enum<F> & ConfigField> ParseResult<F> parse(Map<String, Object> raw, F[] fields,
      boolean strict, String filepathBase) {
    Map<F, Object> values;
    Set<F> defaults;
    if (fields.length > 0) {
      Class<F> fieldClass = fields[0].getDeclaringClass();
      values = new EnumMap<>(fieldClass);
      defaults = EnumSet.noneOf(fieldClass);
    } else {
      values = new HashMap<>();
      defaults = Collections.emptySet();
    }

    Map<String, F> byKey = new HashMap<>();
    Map<String, F> bySingletonKey = new HashMap<>();
    for (F field : fields) {
      byKey.put(normalize(field.toKey()), field);
      for (String alias : field.getKeyAliases()) {
        byKey.put(normalize(alias), field);
      }
      for (String alias : field.getSingletonListKeyAliases()) {
        bySingletonKey.put(normalize(alias), field);
      }
    }

    Map<F, String> given = new HashMap<>();
    if (raw != null) {
      for (Map.Entry<String, Object> entry : raw.entrySet()) {
        String key = entry.getKey();
        F field = byKey.get(normalize(key));
        boolean singleton = false;
        if (field == null) {
          field = bySingletonKey.get(normalize(key));
          singleton = field != null;
        }
        if (field == null) {
          if (strict) {
            throw new IllegalArgumentException("unknown config field '" + key + "'");
          }
          LOG.warn("ignoring unknown config field '{}'", key);
          continue;
        }
        String earlier = entry.getValue() == null ? null : given.put(field, key);
        if (earlier != null) {
          throw new IllegalArgumentException(
              "config field '" + field.toKey() + "' is set twice (keys '" + earlier + "' and '" + key + "')");
        }
        Object value = entry.getValue();
        if (value == null) {
          continue;
        }
        if (singleton) {
          value = Collections.singletonList(value);
        }
        values.put(field, convertField(field, key, value, strict, filepathBase));
      }
    }

    for (F field : fields) {
      if (values.containsKey(field)) {
        continue;
      }
      if (field.isRequired()) {
        throw new IllegalArgumentException("missing required config field '" + field.toKey() + "'");
      }
      defaults.add(field);
      if (field.getDefaultVal() != null) {
        values.put(field, field.getDefaultVal());
      }
    }
    return new ParseResult<>(values, defaults);
  }

  private static Object convertField(ConfigField field, String key, Object value, boolean strict,
      String filepathBase) {
    if (!field.isArray()) {
      return convertElement(field, key, value, strict, filepathBase);
    }
    List<?> items;
    if (value instanceof List) {
      items = (List<?>) value;
    } else {
      throw new IllegalArgumentException("config field '" + key + "' expects a list, got " + describe(value));
    }
    List<Object> converted = new ArrayList<>(items.size());
    for (Object item : items) {
      converted.add(item == null ? null : convertElement(field, key, item, strict, filepathBase));
    }
    return Collections.unmodifiableList(converted);
  }

  private static Object convertElement(ConfigField field, String key, Object value, boolean strict,
      String filepathBase) {
    Object converted = convert(key, field.getType(), value, strict, filepathBase);
    if (field.isPath() && converted instanceof String) {
      converted = resolvePath(filepathBase, (String) converted);
    }
    return converted;
  }

  /**
   * Converts one raw value to the given type.
   *
   * @throws IllegalArgumentException if the value does not fit the type
   */
  static Object convert(String key, Class<?> type, Object value, boolean strict, String filepathBase) {
    try {
      if (type == Object.class || type.isInstance(value) && !AbstractConfig.class.isAssignableFrom(type)) {
        return value;
      }
      if (type == Integer.class) {
        return toIntegral(value).intValueExact();
      } else if (type == Long.class) {
        return toIntegral(value).longValueExact();
      } else if (type == Double.class) {
        return toDecimal(value).doubleValue();
      } else if (type == Boolean.class) {
        if (value instanceof String) {
          String s = ((String) value).trim();
          if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false")) {
            return Boolean.valueOf(s);
          }
        }
      } else if (type == Character.class) {
        if (value instanceof String && ((String) value).length() == 1) {
          return ((String) value).charAt(0);
        }
      } else if (type.isEnum()) {
        if (value instanceof String) {
          String s = ((String) value).trim();
          for (Object constant : type.getEnumConstants()) {
            if (((Enum<?>) constant).name().equalsIgnoreCase(s) || constant.toString().equalsIgnoreCase(s)) {
              return constant;
            }
          }
        }
      } else if (AbstractConfig.class.isAssignableFrom(type)) {
        if (type.isInstance(value)) {
          return value;
        }
        if (value instanceof Map) {
          return parseNested(key, type, value, strict, filepathBase);
        }
      }
    } catch (ArithmeticException | NumberFormatException e) {
      // falls through to the error below
    }
    throw new IllegalArgumentException(
        "config field '" + key + "' expects " + type.getSimpleName() + ", got " + describe(value));
  }

  private static Object parseNested(String key, Class<?> type, Object value, boolean strict, String filepathBase) {
    try {
      Method parse = type.getMethod("parse", Map.class, boolean.class, String.class);
      return parse.invoke(null, value, strict, filepathBase);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw new IllegalArgumentException("in config field '" + key + "': " + cause.getMessage(), cause);
      }
      throw new IllegalArgumentException("in config field '" + key + "'", cause);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(type.getName() + " has no parse(Map, boolean, String)", e);
    }
  }

  private static BigInteger toIntegral(Object value) {
    if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
      return BigInteger.valueOf(((Number) value).longValue());
    } else if (value instanceof BigInteger) {
      return (BigInteger) value;
    } else if (value instanceof String) {
      return new BigInteger(((String) value).trim());
    }
    throw new NumberFormatException();
  }

  private static BigDecimal toDecimal(Object value) {
    if (value instanceof Number) {
      return new BigDecimal(value.toString());
    } else if (value instanceof String) {
      return new BigDecimal(((String) value).trim());
    }
    throw new NumberFormatException();
  }

  private static String describe(Object value) {
    if (value instanceof String) {
      return "\"" + value + "\"";
    }
    return value.getClass().getSimpleName() + " " + value;
  }

  /**
   * Resolves a relative file path against a base directory; absolute paths and URIs (with a scheme such as
   * {@code res:} or {@code http:}) stay as they are.
   */
  static String resolvePath(String filepathBase, String path) {
    if (filepathBase == null || path.isEmpty() || new File(path).isAbsolute() || URI_SCHEME.matcher(path).matches()) {
      return path;
    }
    return new File(filepathBase, path).getPath();
  }

  private static String normalize(String key) {
    return key.trim().toLowerCase(Locale.ROOT);
  }
}
