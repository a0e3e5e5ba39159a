/*
 * Stand-in for the graph server (stubs/pgx-server): graph mutations that derive a new graph (clone,
 * filtered subgraph, undirect, transpose, simplify, sort by degree, bipartite subgraphs, sparsify), which
 * the real server's engine does.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * Each mutation reads the source graph (the path argument), builds the result from the kept vertices
 * and edges with the requested properties ({@code null} names = all), and answers the new graph. An
 * in-place mutation replaces the source graph under its name.
 */
final class MutationHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.CLONE, c -> mutate(c, false, (g, req, b) -> b.copyAll(g.directed)));
    r.future("POST", LinkTemplate.FROM_FILTER_SUBGRAPHS, c -> mutate(c, false, (g, req, b) -> {
      FilterExpressions.Kept k = FilterExpressions.keep(c, g, req.get("graphFilter"));
      b.start(g.directed);
      for (int v = 0; v < g.numVertices(); v++) {
        if (k.vertices[v]) {
          b.vertex(v);
        }
      }
      for (int e = 0; e < g.numEdges(); e++) {
        if (k.edges[e]) {
          b.edge(e, g.src.get(e), g.dst.get(e));
        }
      }
    }));
    r.future("POST", LinkTemplate.UNDIRECT, c -> mutate(c, c.tree().path("inPlace").asBoolean(false),
        (g, req, b) -> strategy(g, req, b, false, false)));
    r.future("POST", LinkTemplate.TRANSPOSE, c -> mutate(c, c.tree().path("inPlace").asBoolean(false),
        (g, req, b) -> strategy(g, req, b, g.directed, true)));
    r.future("POST", LinkTemplate.SIMPLIFY, c -> mutate(c, c.tree().path("inPlace").asBoolean(false),
        (g, req, b) -> strategy(g, req, b, g.directed, false)));
    r.future("POST", LinkTemplate.SORT_BY_DEGREE, c -> mutate(c, c.tree().path("inPlace").asBoolean(false),
        (g, req, b) -> {
          boolean out = req.path("useOutDegree").asBoolean(true);
          boolean ascending = req.path("ascending").asBoolean(false);
          List<Integer> order = new ArrayList<>();
          for (int v = 0; v < g.numVertices(); v++) {
            order.add(v);
          }
          Comparator<Integer> byDegree = Comparator.comparingInt(v -> out ? g.outEdges(v).size()
              : g.inEdges(v).size());
          order.sort(ascending ? byDegree : byDegree.reversed());
          b.start(g.directed);
          for (int v : order) {
            b.vertex(v);
          }
          for (int e = 0; e < g.numEdges(); e++) {
            b.edge(e, g.src.get(e), g.dst.get(e));
          }
        }));
    r.future("POST", LinkTemplate.BIPARTITE_SUBGRAPHS, c -> mutate(c, c.tree().path("inPlace").asBoolean(false),
        (g, req, b) -> bipartite(c, g, req, b)));
    r.future("POST", LinkTemplate.SPARSIFIED_SUBGRAPHS, c -> mutate(c, false, MutationHandlers::sparsify));
  }

  /** Fills the builder from the source graph and the request. */
  @FunctionalInterface
  interface Mutation {
    void apply(GraphData g, JsonNode req, Builder b) throws Exception;
  }

  private static String mutate(Call c, boolean inPlace, Mutation m) throws Exception {
    JsonNode req = c.tree();
    Session s = c.session();
    GraphData g = s.graph(c.state(), c.arg(0));
    if (inPlace && g.published) {
      throw new IllegalStateException("a published graph cannot be changed in place");
    }
    String newName = req.hasNonNull("newGraphName") ? req.get("newGraphName").asText() : null;
    GraphData out;
    synchronized (g) {
      Builder b = new Builder(g, inPlace ? g.name : newName != null ? newName : s.freeGraphName(c.state(), "sub_graph"),
          names(req, "nodePropNames", "vertexPropNames"), names(req, "edgePropNames", null));
      m.apply(g, req, b);
      out = b.out;
    }
    out.transientGraph = true;
    out.sessions.add(s.id);
    if (inPlace) {
      s.removeGraph(g);
    }
    s.addGraph(c.state(), out);
    return GraphHandlers.graphJson(c, out);
  }

  /** Property names of a request; null (all) when absent. */
  private static Collection<String> names(JsonNode req, String field, String otherField) {
    JsonNode n = req.get(field);
    if ((n == null || n.isNull()) && otherField != null) {
      n = req.get(otherField);
    }
    if (n == null || n.isNull()) {
      return null;
    }
    List<String> out = new ArrayList<>();
    n.forEach(x -> out.add(x.asText()));
    return out;
  }

  /** Builds the result graph from vertices and edges of the source graph (by source index). */
  static final class Builder {
    final GraphData src;
    final GraphData out;
    final List<Column> vertexCols = new ArrayList<>();
    final List<Column> edgeCols = new ArrayList<>();
    final int[] newIndex;
    /** new names of edge labels (labels not named keep their name) */
    final Map<String, String> labelMapping = new java.util.HashMap<>();

    Builder(GraphData src, String name, Collection<String> vertexProps, Collection<String> edgeProps) {
      this.src = src;
      this.out = new GraphData(name, src.vertexIdType);
      newIndex = new int[src.numVertices()];
      java.util.Arrays.fill(newIndex, -1);
      for (Column col : select(src, EntityType.VERTEX, vertexProps)) {
        vertexCols.add(col);
      }
      for (Column col : select(src, EntityType.EDGE, edgeProps)) {
        edgeCols.add(col);
      }
    }

    private static List<Column> select(GraphData g, EntityType t, Collection<String> names) {
      if (names == null) {
        return new ArrayList<>(g.props(t).values());
      }
      List<Column> cols = new ArrayList<>();
      for (String n : names) {
        cols.add(g.property(t, n));
      }
      return cols;
    }

    /** Sets up the properties and labels of the result; extra vertex columns go first. */
    void start(boolean directed, Column... firstVertexCols) {
      out.directed = directed;
      for (Column col : firstVertexCols) {
        out.vertexProps.put(col.name, col);
      }
      for (Column col : vertexCols) {
        out.vertexProps.putIfAbsent(col.name, new Column(col.name, EntityType.VERTEX, col.type, col.dimension,
            col.defaultValue, col.transientFlag, 0));
      }
      for (Column col : edgeCols) {
        out.edgeProps.put(col.name, new Column(col.name, EntityType.EDGE, col.type, col.dimension, col.defaultValue,
            col.transientFlag, 0));
      }
      if (src.vertexLabels != null) {
        out.vertexLabels = new ArrayList<>();
      }
      if (src.edgeLabels != null) {
        out.edgeLabels = new ArrayList<>();
      }
    }

    void copyAll(boolean directed) {
      start(directed);
      for (int v = 0; v < src.numVertices(); v++) {
        vertex(v);
      }
      for (int e = 0; e < src.numEdges(); e++) {
        edge(e, src.src.get(e), src.dst.get(e));
      }
    }

    int vertex(int v) {
      int nv = out.addVertex(src.vertexKeys.get(v));
      newIndex[v] = nv;
      for (Column col : vertexCols) {
        out.vertexProps.get(col.name).set(nv, col.get(v));
      }
      if (src.vertexLabels != null) {
        out.vertexLabels.get(nv).addAll(src.vertexLabels.get(v));
      }
      return nv;
    }

    /** Adds source edge e from source vertex 'from' to 'to' (both must be added already). */
    int edge(int e, int from, int to) {
      int ne = out.addEdge(src.edgeKeys.get(e), newIndex[from], newIndex[to]);
      for (Column col : edgeCols) {
        out.edgeProps.get(col.name).set(ne, col.get(e));
      }
      if (src.edgeLabels != null) {
        String label = src.edgeLabels.get(e);
        out.edgeLabels.set(ne, labelMapping.getOrDefault(label, label));
      }
      return ne;
    }
  }

  /**
   * Undirect, transpose and simplify: the result is directed or not, edges are reversed when asked,
   * self edges are dropped when the strategy says so, multi-edges (same ends; unordered ends in an
   * undirected result) are kept, picked or merged, and vertices without edges are dropped when asked.
   */
  private static void strategy(GraphData g, JsonNode req, Builder b, boolean directed, boolean reverse) {
    JsonNode st = req.path("edgeStrategy");
    String type = st.path("strategyType").asText("KEEP_ALL");
    boolean noSelf = st.path("noSelfEdges").asBoolean(false);
    req.path("edgeLabelMapping").fields().forEachRemaining(m -> b.labelMapping.put(m.getKey(), m.getValue().asText()));
    Map<List<Integer>, List<Integer>> groups = new LinkedHashMap<>();
    for (int e = 0; e < g.numEdges(); e++) {
      int from = reverse ? g.dst.get(e) : g.src.get(e);
      int to = reverse ? g.src.get(e) : g.dst.get(e);
      if (noSelf && from == to) {
        continue;
      }
      List<Integer> key;
      if (type.equals("KEEP_ALL")) {
        key = java.util.Arrays.asList(from, to, e);
      } else if (directed) {
        key = java.util.Arrays.asList(from, to, -1);
      } else {
        key = java.util.Arrays.asList(Math.min(from, to), Math.max(from, to), -1);
      }
      groups.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
    }
    boolean[] used = new boolean[g.numVertices()];
    for (List<Integer> key : groups.keySet()) {
      used[key.get(0)] = true;
      used[key.get(1)] = true;
    }
    boolean noTrivial = req.path("noTrivialVertices").asBoolean(false);
    b.start(directed);
    for (int v = 0; v < g.numVertices(); v++) {
      if (used[v] || !noTrivial) {
        b.vertex(v);
      }
    }
    for (Map.Entry<List<Integer>, List<Integer>> group : groups.entrySet()) {
      List<Integer> edges = group.getValue();
      int pick = type.equals("PICK_BY_PROPERTY") ? pickByProperty(b, edges, st) : edges.get(0);
      if (type.equals("PICK_BY_EDGE_ID")) {
        boolean max = st.path("pickingStrategyFunction").asText("MIN").equalsIgnoreCase("MAX");
        for (int e : edges) {
          if (max ? g.edgeKeys.get(e) > g.edgeKeys.get(pick) : g.edgeKeys.get(e) < g.edgeKeys.get(pick)) {
            pick = e;
          }
        }
      }
      int ne = b.edge(pick, reverse ? g.dst.get(pick) : g.src.get(pick), reverse ? g.src.get(pick) : g.dst.get(pick));
      if (type.equals("MERGE") && edges.size() > 1) {
        merge(g, b, st, edges, ne);
      }
    }
  }

  private static int pickByProperty(Builder b, List<Integer> edges, JsonNode st) {
    int index = st.path("edgePropertyIndex").asInt(0);
    boolean max = st.path("pickingStrategyFunction").asText("MIN").equalsIgnoreCase("MAX");
    int pick = edges.get(0);
    for (int e : edges) {
      Object candidate;
      Object best;
      if (index < 0) {
        candidate = b.src.edgeLabels == null ? null : b.src.edgeLabels.get(e);
        best = b.src.edgeLabels == null ? null : b.src.edgeLabels.get(pick);
      } else {
        candidate = b.edgeCols.get(index).get(e);
        best = b.edgeCols.get(index).get(pick);
      }
      int cmp = Values.ORDER.compare(candidate, best);
      if (max ? cmp > 0 : cmp < 0) {
        pick = e;
      }
    }
    return pick;
  }

  /** Merges the kept edge properties (and the label) of a group of multi-edges into the new edge. */
  private static void merge(GraphData g, Builder b, JsonNode st, List<Integer> edges, int ne) {
    JsonNode functions = st.path("mergingStrategies");
    for (int i = 0; i < b.edgeCols.size(); i++) {
      Column col = b.edgeCols.get(i);
      String fn = functions.path(i).asText("MAX").toUpperCase();
      Object result = col.get(edges.get(0));
      double sum = 0;
      for (int e : edges) {
        Object v = col.get(e);
        switch (fn) {
          case "MIN":
            result = Values.ORDER.compare(v, result) < 0 ? v : result;
            break;
          case "SUM":
          case "AVG":
            sum += v == null ? 0 : ((Number) v).doubleValue();
            break;
          default:
            result = Values.ORDER.compare(v, result) > 0 ? v : result;
            break;
        }
      }
      if (fn.equals("SUM") || fn.equals("AVG")) {
        result = Algorithms.number(col.type, fn.equals("SUM") ? sum : sum / edges.size());
      }
      b.out.edgeProps.get(col.name).set(ne, result);
    }
    if (g.edgeLabels != null) {
      boolean min = st.path("labelMergingStrategy").asText("MAX").equalsIgnoreCase("MIN");
      String label = g.edgeLabels.get(edges.get(0));
      for (int e : edges) {
        int cmp = Values.ORDER.compare(g.edgeLabels.get(e), label);
        if (min ? cmp < 0 : cmp > 0) {
          label = g.edgeLabels.get(e);
        }
      }
      b.out.edgeLabels.set(ne, b.labelMapping.getOrDefault(label, label));
    }
  }

  /**
   * A bipartite subgraph: the left vertices are those of the given set, or those without incoming
   * edges; only edges from a left to a right vertex are kept. The boolean isLeft property comes first.
   */
  private static void bipartite(Call c, GraphData g, JsonNode req, Builder b) {
    boolean[] left = new boolean[g.numVertices()];
    if (req.path("fromLeftSet").asBoolean(false)) {
      CollectionData set = CollectionHandlers.collection(c.session(), req.path("nodeSetName").asText());
      for (Object key : set.snapshot()) {
        left[g.vertex(key)] = true;
      }
    } else {
      for (int v = 0; v < g.numVertices(); v++) {
        left[v] = g.inEdges(v).isEmpty();
      }
    }
    String name = req.hasNonNull("isLeftPropName") ? req.get("isLeftPropName").asText() : "is_left";
    Column isLeft = new Column(name, EntityType.VERTEX, PropertyType.BOOLEAN, 0, Boolean.FALSE, true, 0);
    b.start(g.directed, isLeft);
    for (int v = 0; v < g.numVertices(); v++) {
      isLeft.set(b.vertex(v), left[v]);
    }
    for (int e = 0; e < g.numEdges(); e++) {
      if (left[g.src.get(e)] && !left[g.dst.get(e)]) {
        b.edge(e, g.src.get(e), g.dst.get(e));
      }
    }
  }

  /**
   * Local sparsification: each vertex ranks its edges by the Jaccard similarity of the two ends'
   * neighbourhoods and keeps the best ceil(degree^e); an edge stays when either end keeps it.
   */
  private static void sparsify(GraphData g, JsonNode req, Builder b) {
    double exp = req.path("e").asDouble(1);
    List<Set<Integer>> nb = Algorithms.undirectedNeighbours(g);
    double[] score = new double[g.numEdges()];
    for (int e = 0; e < g.numEdges(); e++) {
      Set<Integer> a = nb.get(g.src.get(e));
      Set<Integer> c = nb.get(g.dst.get(e));
      Set<Integer> union = new HashSet<>(a);
      union.addAll(c);
      int common = 0;
      for (int x : a) {
        if (c.contains(x)) {
          common++;
        }
      }
      score[e] = union.isEmpty() ? 0 : (double) common / union.size();
    }
    boolean[] keep = new boolean[g.numEdges()];
    for (int v = 0; v < g.numVertices(); v++) {
      List<Integer> edges = new ArrayList<>(g.outEdges(v));
      edges.addAll(g.inEdges(v));
      edges.sort((x, y) -> Double.compare(score[y], score[x]));
      int k = (int) Math.ceil(Math.pow(edges.size(), exp));
      for (int i = 0; i < Math.min(k, edges.size()); i++) {
        keep[edges.get(i)] = true;
      }
    }
    b.start(g.directed);
    for (int v = 0; v < g.numVertices(); v++) {
      b.vertex(v);
    }
    for (int e = 0; e < g.numEdges(); e++) {
      if (keep[e]) {
        b.edge(e, g.src.get(e), g.dst.get(e));
      }
    }
  }
}
