/*
 * Stand-in for the graph server (stubs/pgx-server): evaluation of graph filters (vertex and edge filter
 * expressions, unions, intersections and PGQL result-set filters), which the real server's engine does.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.common.types.EntityType;

/**
 * Decides which vertices and edges a graph filter keeps. A vertex filter expression sees the variable
 * {@code vertex}; an edge filter expression sees {@code edge}, {@code src} and {@code dst} (see
 * {@link Expr} for the expressions). A vertex filter keeps the vertices it selects and the edges between
 * them; an edge filter keeps the edges it selects and their ends.
 */
final class FilterExpressions {

  /** The vertices and edges a filter keeps, by index. */
  static final class Kept {
    final boolean[] vertices;
    final boolean[] edges;

    Kept(GraphData g) {
      vertices = new boolean[g.numVertices()];
      edges = new boolean[g.numEdges()];
    }
  }

  private FilterExpressions() {
  }

  /** What the collection handlers use for "vertices/edges from a filter". */
  static Filters.Selection select(Call call, GraphData g, JsonNode filter) {
    Kept k = keep(call, g, filter);
    EntityType et = Filters.entityTypeOf(filter);
    boolean[] flags = et == EntityType.VERTEX ? k.vertices : k.edges;
    List<Object> keys = new ArrayList<>();
    for (int i = 0; i < flags.length; i++) {
      if (flags[i]) {
        keys.add(g.keyAt(et, i));
      }
    }
    return new Filters.Selection(et, keys);
  }

  /** What a filter (as the client sent it) keeps of a graph. */
  static Kept keep(Call call, GraphData g, JsonNode filter) {
    if (filter == null || filter.isNull()) {
      throw new IllegalArgumentException("no filter given");
    }
    String type = filter.path("type").asText("").toUpperCase();
    switch (type) {
      case "VERTEX":
      case "EDGE": {
        EntityType et = type.equals("VERTEX") ? EntityType.VERTEX : EntityType.EDGE;
        boolean[] selected = filter.hasNonNull("resultSetId") && !filter.get("resultSetId").asText().isEmpty()
            ? fromResultSet(call, g, et, filter.get("resultSetId").asText(), filter.path("columnName").asText())
            : fromExpression(g, et, filter.path("filterExpression").asText(null));
        return closed(g, et, selected);
      }
      case "UNION":
      case "INTERSECTION": {
        Kept l = keep(call, g, filter.get("leftFilter"));
        Kept r = keep(call, g, filter.get("rightFilter"));
        Kept out = new Kept(g);
        boolean union = type.equals("UNION");
        for (int v = 0; v < out.vertices.length; v++) {
          out.vertices[v] = union ? l.vertices[v] || r.vertices[v] : l.vertices[v] && r.vertices[v];
        }
        for (int e = 0; e < out.edges.length; e++) {
          out.edges[e] = (union ? l.edges[e] || r.edges[e] : l.edges[e] && r.edges[e])
              && out.vertices[g.src.get(e)] && out.vertices[g.dst.get(e)];
        }
        return out;
      }
      default:
        throw new UnsupportedOperationException("the graph server stand-in does not evaluate " + type + " filters");
    }
  }

  /** Selected entities of one type, closed to a subgraph (edges between kept vertices, ends of kept edges). */
  private static Kept closed(GraphData g, EntityType et, boolean[] selected) {
    Kept k = new Kept(g);
    if (et == EntityType.VERTEX) {
      System.arraycopy(selected, 0, k.vertices, 0, selected.length);
      for (int e = 0; e < g.numEdges(); e++) {
        k.edges[e] = k.vertices[g.src.get(e)] && k.vertices[g.dst.get(e)];
      }
    } else {
      System.arraycopy(selected, 0, k.edges, 0, selected.length);
      for (int e = 0; e < g.numEdges(); e++) {
        if (selected[e]) {
          k.vertices[g.src.get(e)] = true;
          k.vertices[g.dst.get(e)] = true;
        }
      }
    }
    return k;
  }

  private static boolean[] fromExpression(GraphData g, EntityType et, String text) {
    if (text == null || text.trim().isEmpty()) {
      throw new IllegalArgumentException("the filter has no expression");
    }
    Expr.Node expr;
    Map<String, EntityType> vars = new HashMap<>();
    if (et == EntityType.VERTEX) {
      vars.put("vertex", EntityType.VERTEX);
    } else {
      vars.put("edge", EntityType.EDGE);
      vars.put("src", EntityType.VERTEX);
      vars.put("dst", EntityType.VERTEX);
    }
    try {
      expr = Expr.parseAll(text);
      expr.check(vars, g);
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("invalid filter expression '" + text + "': " + e.getMessage());
    }
    boolean[] out = new boolean[g.size(et)];
    int[] current = new int[1];
    Expr.Env env = new Expr.Env() {
      @Override
      public GraphData graph() {
        return g;
      }

      @Override
      public Expr.Ref lookup(String var) {
        int i = current[0];
        switch (var) {
          case "vertex":
            return new Expr.Ref(EntityType.VERTEX, i);
          case "edge":
            return new Expr.Ref(EntityType.EDGE, i);
          case "src":
            return new Expr.Ref(EntityType.VERTEX, g.src.get(i));
          default:
            return new Expr.Ref(EntityType.VERTEX, g.dst.get(i));
        }
      }

      @Override
      public Object bindValue(int index) {
        throw new IllegalArgumentException("a filter expression has no bind values");
      }
    };
    for (int i = 0; i < out.length; i++) {
      current[0] = i;
      Object v = expr.eval(env);
      out[i] = v != null && Expr.truth(v);
    }
    return out;
  }

  /** The vertices or edges found in a column of a PGQL result set. */
  private static boolean[] fromResultSet(Call call, GraphData g, EntityType et, String resultSetId, String column) {
    PgqlHandlers.ResultSet rs = PgqlHandlers.resultSet(call, resultSetId);
    if (rs.graph != g) {
      throw new IllegalArgumentException("result set " + resultSetId + " is not a result of graph " + g.name);
    }
    int col = rs.column(column);
    boolean[] out = new boolean[g.size(et)];
    for (Object[] row : rs.rows) {
      Object cell = row[col];
      if (!(cell instanceof Expr.Ref) || ((Expr.Ref) cell).type != et) {
        throw new IllegalArgumentException("column " + column + " of result set " + resultSetId + " does not hold "
            + (et == EntityType.VERTEX ? "vertices" : "edges"));
      }
      out[((Expr.Ref) cell).index] = true;
    }
    return out;
  }
}
