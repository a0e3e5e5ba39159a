/*
 * Stand-in for the graph server (stubs/pgx-server): one HTTP call as the handlers see it.
 */
package oracle.pgx.stubserver;

import java.io.IOException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.NullNode;

import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.util.JsonUtil;

/**
 * Path arguments, query, cookies and body of a call, plus the server state it works on.
 */
public final class Call {
  private final ServerState state;
  private final List<String> args;
  private final Map<String, String> query;
  private final Map<String, String> cookies;
  private final String body;
  private final URI baseUri;
  private JsonNode tree;
  /** Set-Cookie header values of a direct answer */
  final List<String> setCookies = new java.util.ArrayList<>();

  Call(ServerState state, List<String> args, Map<String, String> query, Map<String, String> cookies,
      String body, URI baseUri) {
    this.state = state;
    this.args = args;
    this.query = query;
    this.cookies = cookies;
    this.body = body == null ? "" : body;
    this.baseUri = baseUri;
  }

  public ServerState state() {
    return state;
  }

  /** The i-th path argument (template argument or regex group). */
  public String arg(int i) {
    return args.get(i);
  }

  /** A query parameter or null. */
  public String query(String name) {
    return query.get(name);
  }

  public boolean queryFlag(String name, boolean dflt) {
    String v = query.get(name);
    return v == null ? dflt : Boolean.parseBoolean(v);
  }

  /** The base URI the client addressed (scheme, host and port), used for links and Locations. */
  public URI baseUri() {
    return baseUri;
  }

  /** The body read into a pojo of the client library. */
  public <T> T body(Class<T> type) throws IOException {
    return JsonUtil.OBJECT_MAPPER.readValue(body.isEmpty() ? "{}" : body, type);
  }

  /** The body as a JSON tree (a null node for an empty body). */
  public JsonNode tree() throws IOException {
    if (tree == null) {
      tree = body.isEmpty() ? NullNode.getInstance() : JsonUtil.OBJECT_MAPPER.readTree(body);
    }
    return tree;
  }

  /** Adds a cookie to a direct answer. */
  public void setCookie(String name, String value) {
    setCookies.add(name + "=" + value + "; Path=/");
  }

  /** The session named by the SID cookie. */
  public Session session() {
    String sid = cookies.get("SID");
    Session s = sid == null ? null : state.session(sid);
    if (s == null) {
      throw new NotFoundException("session " + sid + " not found");
    }
    return s;
  }

  /** The session named by the SID cookie, or null. */
  public Session sessionOrNull() {
    String sid = cookies.get("SID");
    return sid == null ? null : state.session(sid);
  }

  static String decode(String s) {
    return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
  }

  static Map<String, String> parseQuery(String rawQuery) {
    if (rawQuery == null || rawQuery.isEmpty()) {
      return Collections.emptyMap();
    }
    Map<String, String> map = new LinkedHashMap<>();
    for (String pair : rawQuery.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? null : pair.substring(eq + 1);
      map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), v == null ? null : URLDecoder.decode(v,
          StandardCharsets.UTF_8));
    }
    return map;
  }

  static Map<String, String> parseCookies(List<String> headers) {
    Map<String, String> map = new LinkedHashMap<>();
    if (headers != null) {
      for (String h : headers) {
        for (String part : h.split(";")) {
          int eq = part.indexOf('=');
          if (eq > 0) {
            String value = part.substring(eq + 1).trim();
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
              value = value.substring(1, value.length() - 1);
            }
            map.put(part.substring(0, eq).trim(), value);
          }
        }
      }
    }
    return map;
  }
}
