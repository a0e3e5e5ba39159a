/*
 * Stand-in for the graph server (stubs/pgx-server): one client session and what it owns.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

import oracle.pgx.common.NotFoundException;

/**
 * A session: its private graphs, collections, maps, scalars, pending change sets and execution
 * environment values. Tasks of one session run one after the other on its own thread, in the order the
 * client sent them.
 */
public final class Session {
  public final String id;
  public final String source;
  public final long idleTimeoutMs;
  public final long taskTimeoutMs;

  /** session-private graphs by name (published graphs live in ServerState) */
  final Map<String, GraphData> graphs = new LinkedHashMap<>();
  public final Map<String, CollectionData> collections = new LinkedHashMap<>();
  public final Map<String, MapData> maps = new LinkedHashMap<>();
  public final Map<String, ScalarData> scalars = new LinkedHashMap<>();
  final Map<String, ChangeSetHandlers.ChangeSetData> changeSets = new LinkedHashMap<>();
  final Map<String, Object> executionEnvironment = new LinkedHashMap<>();
  private final Map<String, Object> areas = new ConcurrentHashMap<>();

  final ExecutorService tasks;

  Session(String id, String source, long idleTimeoutMs, long taskTimeoutMs) {
    this.id = id;
    this.source = source;
    this.idleTimeoutMs = idleTimeoutMs;
    this.taskTimeoutMs = taskTimeoutMs;
    this.tasks = Executors.newSingleThreadExecutor(r -> {
      Thread t = new Thread(r, "stub-session-" + id.substring(0, 6));
      t.setDaemon(true);
      return t;
    });
  }

  void close() {
    tasks.shutdownNow();
  }

  /** The graph of that name this session sees: its own first, then a published one. */
  public GraphData graph(ServerState state, String name) {
    GraphData g = graphOrNull(state, name);
    if (g == null) {
      throw new NotFoundException("graph " + name + " not found");
    }
    return g;
  }

  public synchronized GraphData graphOrNull(ServerState state, String name) {
    GraphData g = graphs.get(name);
    return g != null ? g : state.published(name);
  }

  public synchronized List<GraphData> graphs() {
    return new ArrayList<>(graphs.values());
  }

  /** Adds a new session graph; the name must be free in the session and among published graphs. */
  public synchronized void addGraph(ServerState state, GraphData g) {
    if (graphs.containsKey(g.name) || state.published(g.name) != null) {
      throw new IllegalArgumentException("graph name " + g.name + " is already in use");
    }
    graphs.put(g.name, g);
  }

  synchronized void removeGraph(GraphData g) {
    graphs.remove(g.name, g);
  }

  synchronized void renameGraph(ServerState state, GraphData g, String newName) {
    if (graphs.containsKey(newName) || state.published(newName) != null) {
      throw new IllegalArgumentException("graph name " + newName + " is already in use");
    }
    graphs.remove(g.name);
    g.name = newName;
    graphs.put(newName, g);
  }

  /** A fresh graph name not used in this session nor among published graphs. */
  public synchronized String freeGraphName(ServerState state, String prefix) {
    String name;
    do {
      name = state.newName(prefix);
    } while (graphs.containsKey(name) || state.published(name) != null);
    return name;
  }

  /** State of another area in this session (created on first use). */
  @SuppressWarnings("unchecked")
  public <T> T area(String key, Supplier<T> factory) {
    return (T) areas.computeIfAbsent(key, k -> factory.get());
  }
}
