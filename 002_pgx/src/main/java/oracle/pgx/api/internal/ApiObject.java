package oracle.pgx.api.internal;

import java.util.AbstractMap;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Base of the objects of the public API; gives them a uniform {@code toString}: {@code ClassName[key=value, ...]}.
 */
public abstract class ApiObject {

  protected static Map.Entry<String, Object> entry(String key, Object value) {
    return new AbstractMap.SimpleImmutableEntry<>(key, value);
  }

  @SafeVarargs
  protected final String toString(Map.Entry<String, Object>... entries) {
    return toString(Arrays.asList(entries));
  }

  protected final String toString(List<Map.Entry<String, Object>> entries) {
    return getClass().getSimpleName()
        + entries.stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(", ", "[", "]"));
  }
}
