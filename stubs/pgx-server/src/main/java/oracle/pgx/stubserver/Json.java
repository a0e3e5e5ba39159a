/*
 * Stand-in for the graph server (stubs/pgx-server): the answer envelopes the client's marshalers read.
 */
package oracle.pgx.stubserver;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.pgx.common.util.JsonUtil;

/**
 * JSON bodies of answers: {@code {"entity": x}}, {@code {"items": [...]}}, the empty (void) answer and
 * bare values.
 */
public final class Json {
  /** The body of an answer without a value. */
  public static final String VOID = "{}";

  private Json() {
  }

  public static String entity(Object value) throws IOException {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("entity", value);
    return JsonUtil.toJson(m);
  }

  public static String items(Collection<?> values) throws IOException {
    Map<String, Object> m = new LinkedHashMap<>();
    m.put("items", values);
    return JsonUtil.toJson(m);
  }

  /** A page of entries as {"items": [{"key": k, "value": v}, ...]} (the client reads entries as beans). */
  public static String entries(Collection<? extends Map.Entry<?, ?>> entries) throws IOException {
    java.util.List<Map<String, Object>> items = new java.util.ArrayList<>();
    for (Map.Entry<?, ?> e : entries) {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("key", e.getKey());
      m.put("value", e.getValue());
      items.add(m);
    }
    return items(items);
  }

  public static String bare(Object value) throws IOException {
    return JsonUtil.toJson(value);
  }

  /** Wraps an already serialized value as {"entity": ...}. */
  public static String entityRaw(String json) {
    return "{\"entity\":" + json + "}";
  }
}
