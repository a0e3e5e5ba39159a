/*
 * Stand-in for the graph server (stubs/pgx-server): administration (engine state, sessions and graph
 * infos, memory, thread pools, pinned graphs, shutdown).
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.pojo.ControlShutdownRequest;
import oracle.pgx.common.pojo.ControlStartRequest;
import oracle.pgx.common.pojo.PoolRequest;
import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.common.pojo.admin.MemoryInfo;
import oracle.pgx.common.pojo.admin.PoolInfo;
import oracle.pgx.common.pojo.admin.PropertyInfo;
import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.LinkTemplate;

/**
 * The control endpoints of {@code ServerInstance}. Shutting the engine down drops every session and
 * published graph and refuses new sessions until the engine is started again; the HTTP listener stays
 * up.
 */
final class ControlHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("GET", LinkTemplate.ENGINE_IS_RUNNING, c -> Json.entity(c.state().engineRunning));
    r.future("POST", LinkTemplate.START_ENGINE, c -> {
      ControlStartRequest req = c.body(ControlStartRequest.class);
      ServerState st = c.state();
      if (st.engineRunning) {
        throw new IllegalStateException("the engine is already running");
      }
      if (req.json != null) {
        JsonUtil.readTree(req.json); // must be JSON
        st.serverConfigJson = req.json;
      }
      st.engineRunning = true;
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.SHUTDOWN_ENGINE, c -> {
      ControlShutdownRequest req = c.body(ControlShutdownRequest.class);
      ServerState st = c.state();
      if (!st.engineRunning) {
        if (req.shutdownIfRunning) {
          return Json.entity(false);
        }
        throw new IllegalStateException("the engine is not running");
      }
      st.engineRunning = false;
      for (Session s : st.sessions()) {
        // the session shutting the engine down keeps its thread until this task ends
        st.removeSession(s.id);
      }
      for (GraphData g : st.publishedGraphs()) {
        st.unpublish(g);
      }
      return Json.entity(true);
    });
    r.future("GET", LinkTemplate.PGX_CONFIG, c -> Json.entityRaw(c.state().serverConfigJson));
    r.future("GET", LinkTemplate.SESSIONS_INFOS, c -> {
      List<SessionInfo> infos = new ArrayList<>();
      for (Session s : c.state().sessions()) {
        infos.add(sessionInfo(c.state(), s));
      }
      return Json.items(infos);
    });
    r.future("GET", LinkTemplate.SHARED_GRAPHS, c -> {
      List<GraphInfo> infos = new ArrayList<>();
      for (GraphData g : allGraphs(c.state())) {
        infos.add(graphInfo(g));
      }
      return Json.items(infos);
    });
    r.future("GET", LinkTemplate.SHARED_GRAPH_INFO, c -> {
      for (GraphData g : allGraphs(c.state())) {
        if (g.name.equals(c.arg(0))) {
          return Json.entity(graphInfo(g));
        }
      }
      throw new NotFoundException("graph " + c.arg(0) + " not found");
    });
    r.future("GET", LinkTemplate.GRAPH_INFO, c -> {
      Session s = c.state().session(c.arg(0));
      if (s == null) {
        throw new NotFoundException("session " + c.arg(0) + " not found");
      }
      return Json.entity(graphInfo(s.graph(c.state(), c.arg(1))));
    });
    r.future("GET", LinkTemplate.MEMORY_INFO, c -> {
      Runtime rt = Runtime.getRuntime();
      MemoryInfo m = new MemoryInfo();
      m.totalMemoryMb = rt.maxMemory() / (1024 * 1024);
      m.usedMemoryMb = (rt.totalMemory() - rt.freeMemory()) / (1024 * 1024);
      m.freeMemoryMb = m.totalMemoryMb - m.usedMemoryMb;
      return Json.bare(m);
    });
    r.future("POST", LinkTemplate.THREAD_POOL_INFO, c -> {
      PoolRequest req = c.body(PoolRequest.class);
      PoolInfo info = new PoolInfo();
      info.poolType = req.poolType;
      info.parallelism = c.state().poolSizes.getOrDefault(req.poolType.name(),
          Runtime.getRuntime().availableProcessors());
      // Unlike the real server, whose pools run its tasks, this stub has no thread pools: it
      // always reports 0 active threads, and a resize only stores the number in poolSizes.
      info.activeThreads = 0;
      return Json.entity(info);
    });
    r.future("POST", LinkTemplate.THREAD_POOL_RESIZE, c -> {
      PoolRequest req = c.body(PoolRequest.class);
      c.state().poolSizes.put(req.poolType.name(), req.parallelism);
      return Json.VOID;
    });
    r.future("GET", LinkTemplate.SERVER_STATE, c -> Json.entity(serverState(c.state())));
    r.future("POST", LinkTemplate.PIN_GRAPH, c -> {
      GraphData g = GraphHandlers.loadFromConfig(c, c.tree().get("graphConfig"), null);
      g.pinned = true;
      c.state().publish(g);
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.DEMOTE_GRAPH, c -> {
      String name = GraphHandlers.configName(c.tree().get("graphConfig"));
      GraphData g = name == null ? null : c.state().published(name);
      if (g == null || !g.pinned) {
        throw new NotFoundException("no pinned graph " + name);
      }
      g.pinned = false;
      return Json.VOID;
    });
    r.future("GET", LinkTemplate.PRELOADED_GRAPH, c -> {
      GraphData g = c.state().published(c.arg(0));
      if (g == null || !g.pinned || g.configJson == null) {
        throw new NotFoundException("no preloaded graph " + c.arg(0));
      }
      return g.configJson.toString();
    });
  }

  static List<GraphData> allGraphs(ServerState st) {
    List<GraphData> all = new ArrayList<>(st.publishedGraphs());
    for (Session s : st.sessions()) {
      all.addAll(s.graphs());
    }
    return all;
  }

  static SessionInfo sessionInfo(ServerState st, Session s) {
    SessionInfo info = new SessionInfo();
    info.sessionId = s.id;
    info.source = s.source;
    info.idleTimeoutMs = s.idleTimeoutMs;
    info.taskTimeoutMs = s.taskTimeoutMs;
    return info;
  }

  static GraphInfo graphInfo(GraphData g) {
    GraphInfo info = new GraphInfo();
    info.graphName = g.name;
    info.config = g.config;
    info.fresh = true;
    info.pinned = g.pinned;
    info.pprivate = !g.published;
    info.autoRefreshPollingInterval = GraphInfo.NO_REFRESH_DELAY;
    info.autoRefreshApplyInterval = GraphInfo.NO_REFRESH_DELAY;
    synchronized (g.sessions) {
      info.sessions = new ArrayList<>(g.sessions);
    }
    info.numNodes = g.numVertices();
    info.numEdges = g.numEdges();
    info.properties = new ArrayList<>();
    for (Map<String, Column> props : List.of(g.vertexProps, g.edgeProps)) {
      for (Column col : props.values()) {
        PropertyInfo p = new PropertyInfo();
        p.name = col.name;
        p.entityType = col.entityType;
        p.type = col.type;
        p.dimension = col.dimension;
        info.properties.add(p);
      }
    }
    return info;
  }

  private static Map<String, Object> serverState(ServerState st) {
    Map<String, Object> state = new LinkedHashMap<>();
    state.put("engineRunning", st.engineRunning);
    state.put("uptimeMs", System.currentTimeMillis() - st.startTime);
    List<Object> sessions = new ArrayList<>();
    for (Session s : st.sessions()) {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("sessionId", s.id);
      m.put("source", s.source);
      List<String> graphs = new ArrayList<>();
      s.graphs().forEach(g -> graphs.add(g.name));
      m.put("graphs", graphs);
      sessions.add(m);
    }
    state.put("sessions", sessions);
    List<Object> graphs = new ArrayList<>();
    for (GraphData g : st.publishedGraphs()) {
      Map<String, Object> m = new LinkedHashMap<>();
      m.put("name", g.name);
      m.put("numVertices", g.numVertices());
      m.put("numEdges", g.numEdges());
      m.put("pinned", g.pinned);
      graphs.add(m);
    }
    state.put("publishedGraphs", graphs);
    return state;
  }
}
