/*
 * Stand-in for the graph server (stubs/pgx-server): everything the stand-in keeps in memory.
 */
package oracle.pgx.stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.util.PaginatedCollectionProxy;
import oracle.pgx.common.util.PaginatedMapProxy;
import oracle.pgx.common.util.PaginatedPropertyProxy;

/**
 * Sessions, published graphs, futures and the proxies the client pages through. Other
 * areas keep their own state in {@link #area(String, java.util.function.Supplier)}.
 */
public final class ServerState {
  private static final char[] ALNUM = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
  private final SecureRandom random = new SecureRandom();
  private final AtomicLong counter = new AtomicLong();

  private final Map<String, Session> sessions = new ConcurrentHashMap<>();
  /** published graphs by name, visible to every session */
  private final Map<String, GraphData> publishedGraphs = new LinkedHashMap<>();
  private final Map<String, Object> areas = new ConcurrentHashMap<>();

  final Futures futures = new Futures();
  public final Map<String, PaginatedPropertyProxy<Object>> propertyProxies = new ConcurrentHashMap<>();
  public final Map<String, PaginatedCollectionProxy> collectionProxies = new ConcurrentHashMap<>();
  public final Map<String, PaginatedMapProxy<Object, Object>> mapProxies = new ConcurrentHashMap<>();

  volatile boolean engineRunning = true;
  volatile String serverConfigJson = "{}";
  final Map<String, Integer> poolSizes = new ConcurrentHashMap<>();
  final long startTime = System.currentTimeMillis();

  /** A fresh alphanumeric token (no characters a URL encoder would change). */
  public String newToken(int len) {
    StringBuilder sb = new StringBuilder(len);
    for (int i = 0; i < len; i++) {
      sb.append(ALNUM[random.nextInt(ALNUM.length)]);
    }
    return sb.toString();
  }

  /** A fresh server-side name with the given prefix. */
  public String newName(String prefix) {
    return prefix + "_" + counter.incrementAndGet();
  }

  Session createSession(String source, long idleMs, long taskMs) {
    Session s = new Session(newToken(20), source, idleMs, taskMs);
    sessions.put(s.id, s);
    return s;
  }

  public Session session(String id) {
    return sessions.get(id);
  }

  public Collection<Session> sessions() {
    return new ArrayList<>(sessions.values());
  }

  void removeSession(String id) {
    Session s = sessions.remove(id);
    if (s == null) {
      throw new NotFoundException("session " + id + " not found");
    }
    s.close();
  }

  void removeAllSessions() {
    for (String id : new ArrayList<>(sessions.keySet())) {
      removeSession(id);
    }
  }

  /** The published graph of that name or null. */
  public synchronized GraphData published(String name) {
    return publishedGraphs.get(name);
  }

  public synchronized List<GraphData> publishedGraphs() {
    return new ArrayList<>(publishedGraphs.values());
  }

  public synchronized void publish(GraphData g) {
    GraphData other = publishedGraphs.get(g.name);
    if (other != null && other != g) {
      throw new IllegalStateException("a graph named " + g.name + " is already published");
    }
    g.published = true;
    publishedGraphs.put(g.name, g);
  }

  synchronized void unpublish(GraphData g) {
    publishedGraphs.remove(g.name, g);
  }

  /** State of another area (created on first use). */
  @SuppressWarnings("unchecked")
  public <T> T area(String key, java.util.function.Supplier<T> factory) {
    return (T) areas.computeIfAbsent(key, k -> factory.get());
  }
}
