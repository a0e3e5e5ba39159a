/*
 * Stand-in for the graph server (stubs/pgx-server): running built-in algorithms and building path
 * objects. The real server's analysis engine can't be had here; the stand-in computes a subset of the
 * built-in algorithms itself (see Algorithms) and names any other analysis id as not supported.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import oracle.pgx.api.internal.AllPathsProxy;
import oracle.pgx.api.internal.AnalysisResult;
import oracle.pgx.api.internal.Argument;
import oracle.pgx.api.internal.PathProxy;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.marshalers.AllPathsProxyMarshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.pojo.AllPathsProxyRequest;
import oracle.pgx.common.pojo.PathProxyRequest;
import oracle.pgx.common.pojo.RunAnalysisRequest;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.RemotePathProxyImpl;
import oracle.pgx.config.LinkTemplate;

/**
 * {@code ANALYSIS_RUN} for the built-in analysis ids (compiled programs go to {@link ProgramHandlers}),
 * {@code COMPUTE_PATH} and the all-paths proxies. Paths follow the parent vertex and parent edge
 * properties an algorithm wrote, from the destination back to the source.
 */
final class AnalysisHandlers implements PgxStubServer.Area {
  static final String BUILTIN_PREFIX = "pgx_builtin_";

  /** One built-in algorithm: reads its positional arguments and returns the analysis' return value. */
  @FunctionalInterface
  interface Builtin {
    Object run(Run r) throws Exception;
  }

  /** The arguments of one run, by position (0 is the graph). */
  static final class Run {
    final Session session;
    final GraphData g;
    final Argument[] args;

    Run(Session session, GraphData g, Argument[] args) {
      this.session = session;
      this.g = g;
      this.args = args;
    }

    Object value(int i) {
      if (i >= args.length) {
        throw new IllegalArgumentException("argument " + i + " is missing");
      }
      return args[i].getValue();
    }

    double dbl(int i) {
      return ((Number) value(i)).doubleValue();
    }

    int integer(int i) {
      return ((Number) value(i)).intValue();
    }

    boolean bool(int i) {
      Object v = value(i);
      return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    int vertex(int i) {
      return g.vertex(value(i));
    }

    Column vertexProp(int i) {
      return g.property(EntityType.VERTEX, String.valueOf(value(i)));
    }

    Column edgeProp(int i) {
      return g.property(EntityType.EDGE, String.valueOf(value(i)));
    }
  }

  static final Map<String, Builtin> BUILTINS = new HashMap<>();

  static {
    BUILTINS.put("k1a_pagerank", r -> {
      Algorithms.pagerank(r.g, r.dbl(1), r.dbl(2), r.integer(3), r.bool(4), null, r.vertexProp(5), -1);
      return null;
    });
    // This id runs the same full power iteration as k1a with normalization turned off, rather than
    // a separate approximate method.
    BUILTINS.put("k1b_pagerank_approximate", r -> {
      Algorithms.pagerank(r.g, r.dbl(1), r.dbl(2), r.integer(3), false, null, r.vertexProp(4), -1);
      return null;
    });
    BUILTINS.put("k1c_pagerank_weighted", r -> {
      Algorithms.pagerank(r.g, r.dbl(1), r.dbl(2), r.integer(3), r.bool(4), r.edgeProp(5), r.vertexProp(6), -1);
      return null;
    });
    BUILTINS.put("k2_personalized_pagerank", r -> {
      Algorithms.pagerank(r.g, r.dbl(2), r.dbl(3), r.integer(4), r.bool(5), null, r.vertexProp(6), r.vertex(1));
      return null;
    });
    BUILTINS.put("k2c_personalized_weighted_pagerank", r -> {
      Algorithms.pagerank(r.g, r.dbl(2), r.dbl(3), r.integer(4), r.bool(5), r.edgeProp(6), r.vertexProp(7),
          r.vertex(1));
      return null;
    });
    BUILTINS.put("k7a_outdegree_centrality", r -> {
      Algorithms.degree(r.g, true, false, r.vertexProp(1));
      return null;
    });
    BUILTINS.put("k7b_indegree_centrality", r -> {
      Algorithms.degree(r.g, false, true, r.vertexProp(1));
      return null;
    });
    BUILTINS.put("k7c_degree_centrality", r -> {
      Algorithms.degree(r.g, true, true, r.vertexProp(1));
      return null;
    });
    BUILTINS.put("g3_weakly_connected_components", r -> Algorithms.weaklyConnectedComponents(r.g, r.vertexProp(1)));
    // Kosaraju is not run here: this id calls the same Tarjan routine as the g2b id below, so the
    // two ids give identical component numbers, unlike the real server, where this id uses
    // Kosaraju's algorithm.
    BUILTINS.put("g2a_strongly_connected_components_kosaraju",
        r -> Algorithms.stronglyConnectedComponents(r.g, r.vertexProp(1)));
    BUILTINS.put("g2b_strongly_connected_components_tarjan",
        r -> Algorithms.stronglyConnectedComponents(r.g, r.vertexProp(1)));
    BUILTINS.put("p4_single_source_all_destinations_hop_distance", r -> {
      Algorithms.hopDistance(r.g, r.vertex(1), false, r.vertexProp(2), r.vertexProp(3), r.vertexProp(4));
      return null;
    });
    BUILTINS.put("p4r_single_source_all_destinations_hop_distance_reverse", r -> {
      Algorithms.hopDistance(r.g, r.vertex(1), true, r.vertexProp(2), r.vertexProp(3), r.vertexProp(4));
      return null;
    });
    BUILTINS.put("p1a_single_source_single_destination_dijkstra", r -> Algorithms.dijkstra(r.g, r.edgeProp(1),
        r.vertex(2), r.vertex(3), null, r.vertexProp(4), r.vertexProp(5)));
    BUILTINS.put("p3_single_source_all_destinations_bellman_ford", r -> {
      Algorithms.bellmanFord(r.g, r.edgeProp(1), r.vertex(2), false, r.vertexProp(3), r.vertexProp(4),
          r.vertexProp(5));
      return null;
    });
    BUILTINS.put("p3r_single_source_all_destinations_bellman_ford_reverse", r -> {
      Algorithms.bellmanFord(r.g, r.edgeProp(1), r.vertex(2), true, r.vertexProp(3), r.vertexProp(4),
          r.vertexProp(5));
      return null;
    });
    BUILTINS.put("r2a_matrix_factorization_training", r -> Algorithms.matrixFactorization(r.g, r.vertexProp(1),
        r.edgeProp(2), r.dbl(3), r.dbl(4), r.dbl(5), r.integer(6), r.integer(7), r.vertexProp(8)));
    BUILTINS.put("r2b_matrix_factorization_recommendations", r -> {
      Algorithms.estimatedRatings(r.g, r.vertex(1), r.vertexProp(2), r.integer(3), r.vertexProp(4), r.vertexProp(5));
      return null;
    });
    BUILTINS.put("s1_triangle_counting", r -> Algorithms.triangles(r.g));
    BUILTINS.put("s2_adamic_adar_counting", r -> {
      Algorithms.adamicAdar(r.g, r.edgeProp(1));
      return null;
    });
    BUILTINS.put("s10_bipartite_check", r -> Algorithms.bipartiteCheck(r.g, r.vertexProp(1)));
    BUILTINS.put("s13_local_clustering_coefficient", r -> {
      Algorithms.localClusteringCoefficient(r.g, r.vertexProp(1));
      return null;
    });
    BUILTINS.put("s15a_reachability",
        r -> Algorithms.reachability(r.g, r.vertex(1), r.vertex(2), r.integer(3), false));
    BUILTINS.put("s15b_reachability_undirected",
        r -> Algorithms.reachability(r.g, r.vertex(1), r.vertex(2), r.integer(3), true));
  }

  /** All-paths proxies by id (shared by all sessions, as the ids are random). */
  private final Map<String, AllPathsProxy> allPaths = new ConcurrentHashMap<>();

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.ANALYSIS_RUN, AnalysisHandlers::run);
    r.future("POST", LinkTemplate.COMPUTE_PATH, c -> {
      PathProxyRequest req = c.body(PathProxyRequest.class);
      Session s = c.session();
      GraphData g = s.graph(c.state(), c.arg(0));
      synchronized (g) {
        if (req.fromSequence) {
          return Marshalers.PATH_PROXY_MARSHALER.marshal(fromSequences(s, req.nodeSeqName, req.edgeSeqName));
        }
        Object src = g.vertexKeys.get(g.vertex(value(req.src)));
        return Marshalers.PATH_PROXY_MARSHALER.marshal(follow(g, src, value(req.dst), req.costName, req.parentName,
            req.parentEdgeName));
      }
    });
    r.future("POST", LinkTemplate.ALLPATH_PROXIES_SELF, c -> {
      AllPathsProxyRequest req = c.body(AllPathsProxyRequest.class);
      GraphData g = c.session().graph(c.state(), req.graphName);
      Object src;
      synchronized (g) {
        src = g.vertexKeys.get(g.vertex(value(req.src)));
        g.property(EntityType.VERTEX, req.parentName);
        g.property(EntityType.VERTEX, req.parentEdgeName);
      }
      URI base = c.baseUri();
      AllPathsProxy proxy = new AllPathsProxy() {
        @Override
        public PathProxy getPath(Object dst) {
          synchronized (g) {
            return follow(g, src, dst, req.costName, req.parentName, req.parentEdgeName);
          }
        }

        @Override
        public URI getBaseUri() {
          return base;
        }
      };
      return new AllPathsProxyMarshaler(allPaths).marshal(proxy);
    });
    r.direct("GET", LinkTemplate.ALLPATH_PROXY_SELF, "/paths/([^/]+)", c -> {
      AllPathsProxy proxy = allPaths.get(c.arg(0));
      if (proxy == null) {
        throw new NotFoundException("all-paths proxy " + c.arg(0) + " not found");
      }
      return Marshalers.PATH_PROXY_MARSHALER.marshal(proxy.getPath(c.arg(1)));
    });
  }

  private static Object value(oracle.pgx.common.pojo.IdTypedObject o) throws java.io.IOException {
    if (o == null) {
      throw new IllegalArgumentException("no vertex given");
    }
    return JsonUtil.OBJECT_MAPPER.readValue(o.value, o.type.getTypeClass());
  }

  /** ANALYSIS_RUN: a built-in id is computed here, any other id is a compiled program. */
  private static String run(Call c) throws Exception {
    String id = c.arg(0);
    if (!id.startsWith(BUILTIN_PREFIX)) {
      return ProgramHandlers.run(c, id);
    }
    Builtin b = BUILTINS.get(id.substring(BUILTIN_PREFIX.length()));
    if (b == null) {
      throw new UnsupportedOperationException("analysis " + id + " is not supported by the graph server stand-in");
    }
    RunAnalysisRequest req = c.body(RunAnalysisRequest.class);
    if (req.args == null || req.args.length == 0) {
      throw new IllegalArgumentException("analysis " + id + " needs a graph argument");
    }
    Session s = c.session();
    GraphData g = s.graph(c.state(), String.valueOf(req.args[0].getValue()));
    long start = System.currentTimeMillis();
    Object value;
    synchronized (g) {
      value = b.run(new Run(s, g, req.args));
    }
    AnalysisResult<Object> result = new AnalysisResult<>(value, null, System.currentTimeMillis() - start, false);
    return JsonUtil.toJson(result);
  }

  /**
   * The path from src to dst found by following the parent vertex and edge properties back from dst;
   * edge costs come from the cost property (1 per edge without one).
   */
  static PathProxy follow(GraphData g, Object srcKey, Object dstRaw, String costName, String parentName,
      String parentEdgeName) {
    Column parent = g.property(EntityType.VERTEX, parentName);
    Column parentEdge = g.property(EntityType.VERTEX, parentEdgeName);
    Column cost = costName == null ? null : g.property(EntityType.EDGE, costName);
    int src = g.vertex(srcKey);
    int v = g.vertex(dstRaw);
    List<Object> nodes = new ArrayList<>();
    List<Object> edges = new ArrayList<>();
    List<Double> costs = new ArrayList<>();
    nodes.add(g.vertexKeys.get(v));
    while (v != src) {
      Object p = parent.get(v);
      Object e = parentEdge.get(v);
      if (p == null || e == null || nodes.size() > g.numVertices()) {
        return new RemotePathProxyImpl(false, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), 0, 0);
      }
      int ei = g.edge(e);
      edges.add(g.edgeKeys.get(ei));
      costs.add(cost == null ? 1.0 : Algorithms.doubleAt(cost, ei));
      v = g.vertex(p);
      nodes.add(g.vertexKeys.get(v));
    }
    Collections.reverse(nodes);
    Collections.reverse(edges);
    Collections.reverse(costs);
    double total = 0;
    for (double x : costs) {
      total += x;
    }
    return new RemotePathProxyImpl(true, nodes, edges, costs, total, edges.size());
  }

  /** A path given by a vertex sequence and an edge sequence; each edge costs 1. */
  private static PathProxy fromSequences(Session s, String nodeSeq, String edgeSeq) {
    List<Object> nodes = CollectionHandlers.collection(s, nodeSeq).snapshot();
    List<Object> edges = CollectionHandlers.collection(s, edgeSeq).snapshot();
    if (nodes.size() != edges.size() + 1 && !(nodes.isEmpty() && edges.isEmpty())) {
      throw new IllegalArgumentException("a path of " + edges.size() + " edges needs " + (edges.size() + 1)
          + " vertices, not " + nodes.size());
    }
    List<Double> costs = new ArrayList<>();
    for (int i = 0; i < edges.size(); i++) {
      costs.add(1.0);
    }
    return new RemotePathProxyImpl(!nodes.isEmpty(), nodes, edges, costs, edges.size(), edges.size());
  }
}
