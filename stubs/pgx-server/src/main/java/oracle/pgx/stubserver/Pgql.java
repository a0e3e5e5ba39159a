/*
 * Stand-in for the graph server (stubs/pgx-server): a parser and evaluator for a plain subset of PGQL.
 * The real server's query engine (and its PGQL parser) can't be had here.
 */
package oracle.pgx.stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.internal.OperationImpl;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.OperationType;
import oracle.pgx.common.types.PropertyType;

/**
 * The subset: {@code SELECT * | expr [AS name], ... [FROM] MATCH pattern [, pattern]... [ON g]
 * [WHERE expr] [ORDER BY expr [ASC|DESC], ...] [LIMIT n]}, also {@code FROM g MATCH ...}. A
 * pattern is a path of vertices {@code (v:Label|Other)} and edges {@code -[e:L]->}, {@code <-[e]-},
 * {@code -[e]-}, {@code ->}, {@code <-}, {@code -}. Matching is homomorphic (variables may bind the
 * same vertex). Expressions are those of {@link Expr}, with {@code ?} bind variables.
 */
final class Pgql {

  enum Direction { OUT, IN, ANY }

  static final class VertexPattern {
    final String var;
    final List<String> labels;

    VertexPattern(String var, List<String> labels) {
      this.var = var;
      this.labels = labels;
    }
  }

  static final class EdgePattern {
    final String var;
    final List<String> labels;
    final Direction direction;

    EdgePattern(String var, List<String> labels, Direction direction) {
      this.var = var;
      this.labels = labels;
      this.direction = direction;
    }
  }

  /** A path: vertices.get(i) -edges.get(i)- vertices.get(i + 1). */
  static final class Path {
    final List<VertexPattern> vertices = new ArrayList<>();
    final List<EdgePattern> edges = new ArrayList<>();
  }

  static final class Item {
    final Expr.Node expr;
    final String name;

    Item(Expr.Node expr, String name) {
      this.expr = expr;
      this.name = name;
    }
  }

  static final class Order {
    final Expr.Node expr;
    final boolean descending;

    Order(Expr.Node expr, boolean descending) {
      this.expr = expr;
      this.descending = descending;
    }
  }

  /** A parsed query. */
  static final class Query {
    final String text;
    boolean star;
    final List<Item> items = new ArrayList<>();
    final List<Path> paths = new ArrayList<>();
    String graphName;
    Expr.Node where;
    final List<Order> orderBy = new ArrayList<>();
    long limit = -1;
    int bindCount;
    /** vertex and edge variables in order of appearance */
    final Map<String, EntityType> vars = new LinkedHashMap<>();

    Query(String text) {
      this.text = text;
    }
  }

  /** The answer of a query: column names and types, and rows (vertices and edges as {@link Expr.Ref}). */
  static final class Result {
    final List<String> names = new ArrayList<>();
    final List<PgqlResultElement> elements = new ArrayList<>();
    final List<Object[]> rows = new ArrayList<>();
  }

  private Pgql() {
  }

  // ---------------------------------------------------------------- parser

  /** Parses a query; text outside the subset throws {@link Expr.SyntaxError}. */
  static Query parse(String text) {
    if (text == null) {
      throw new Expr.SyntaxError("no query given");
    }
    Query q = new Query(text);
    Expr.Tokens t = new Expr.Tokens(text);
    t.expect("select");
    if (t.accept("*")) {
      q.star = true;
    } else {
      do {
        int from = t.peek().pos;
        Expr.Node e = Expr.parse(t);
        String name = text.substring(from, t.peek().pos).trim();
        if (t.accept("as")) {
          name = t.ident();
        }
        q.items.add(new Item(e, name));
      } while (t.accept(","));
    }
    if (t.accept("from") && !t.peek().is("match")) {
      q.graphName = t.ident();
    }
    t.expect("match");
    while (true) {
      path(t, q);
      if (t.accept("on")) {
        graphName(q, t.ident());
      }
      if (!t.accept(",")) {
        break;
      }
      t.accept("match");
    }
    if (t.accept("where")) {
      q.where = Expr.parse(t);
    }
    // PGQL itself supports GROUP BY and HAVING for grouping and filtering rows; this stub does no
    // grouping and throws a syntax error as soon as either keyword follows the MATCH and WHERE
    // parts.
    if (t.peek().is("group") || t.peek().is("having")) {
      throw new Expr.SyntaxError("GROUP BY and HAVING are outside the PGQL subset of the graph server stand-in");
    }
    if (t.accept("order")) {
      t.expect("by");
      do {
        Expr.Node e = Expr.parse(t);
        boolean desc = false;
        if (t.accept("desc")) {
          desc = true;
        } else {
          t.accept("asc");
        }
        q.orderBy.add(new Order(e, desc));
      } while (t.accept(","));
    }
    // PGQL itself also allows an OFFSET clause with LIMIT; this stub reads only LIMIT, so an
    // OFFSET clause fails with the unexpected-token error below.
    if (t.accept("limit")) {
      Expr.Token n = t.next();
      if (n.kind != Expr.Kind.NUMBER || n.text.contains(".")) {
        throw new Expr.SyntaxError("expected a whole number after LIMIT at position " + n.pos);
      }
      q.limit = Long.parseLong(n.text);
    }
    if (!t.atEnd()) {
      throw new Expr.SyntaxError("unexpected " + t.peek() + " at position " + t.peek().pos);
    }
    q.bindCount = t.binds;
    return q;
  }

  private static void graphName(Query q, String name) {
    if (q.graphName != null && !q.graphName.equals(name)) {
      throw new Expr.SyntaxError("a query can match on one graph only, not on " + q.graphName + " and " + name);
    }
    q.graphName = name;
  }

  private static void path(Expr.Tokens t, Query q) {
    Path p = new Path();
    p.vertices.add(vertex(t, q));
    while (true) {
      Direction dir;
      String var = null;
      List<String> labels = new ArrayList<>();
      if (t.accept("->")) {
        dir = Direction.OUT;
      } else if (t.peek().is("<") && t.peek(1).is("-")) {
        t.next();
        t.next();
        dir = Direction.IN;
        if (t.accept("[")) {
          var = edgeBody(t, labels);
          t.expect("-");
        }
      } else if (t.accept("-")) {
        if (t.accept("[")) {
          var = edgeBody(t, labels);
          if (t.accept("->")) {
            dir = Direction.OUT;
          } else {
            t.expect("-");
            dir = Direction.ANY;
          }
        } else {
          dir = Direction.ANY;
        }
      } else {
        break;
      }
      if (var == null) {
        var = "__e" + q.vars.size();
      }
      declare(q, var, EntityType.EDGE);
      p.edges.add(new EdgePattern(var, labels, dir));
      p.vertices.add(vertex(t, q));
    }
    q.paths.add(p);
  }

  private static String edgeBody(Expr.Tokens t, List<String> labels) {
    String var = t.peek().kind == Expr.Kind.IDENT ? t.ident() : null;
    labels(t, labels);
    t.expect("]");
    return var;
  }

  private static VertexPattern vertex(Expr.Tokens t, Query q) {
    t.expect("(");
    String var = t.peek().kind == Expr.Kind.IDENT ? t.ident() : "__v" + q.vars.size();
    List<String> labels = new ArrayList<>();
    labels(t, labels);
    t.expect(")");
    declare(q, var, EntityType.VERTEX);
    return new VertexPattern(var, labels);
  }

  private static void labels(Expr.Tokens t, List<String> labels) {
    if (t.accept(":")) {
      do {
        Expr.Token l = t.next();
        if (l.kind != Expr.Kind.IDENT && l.kind != Expr.Kind.STRING) {
          throw new Expr.SyntaxError("expected a label but found " + l + " at position " + l.pos);
        }
        labels.add(l.text);
      } while (t.accept("|"));
    }
  }

  private static void declare(Query q, String var, EntityType type) {
    EntityType old = q.vars.putIfAbsent(var, type);
    if (old != null && old != type) {
      throw new Expr.SyntaxError("variable " + var + " is used for a vertex and an edge");
    }
  }

  /** Checks variables and properties of a parsed query against a graph; throws IllegalArgumentException. */
  static void check(Query q, GraphData g) {
    for (Item i : q.items) {
      i.expr.check(q.vars, g);
    }
    if (q.where != null) {
      q.where.check(q.vars, g);
    }
    for (Order o : q.orderBy) {
      if (!(o.expr instanceof Expr.Var) || !isAlias(q, ((Expr.Var) o.expr).name)) {
        o.expr.check(q.vars, g);
      }
    }
  }

  private static boolean isAlias(Query q, String name) {
    if (q.vars.containsKey(name)) {
      return false;
    }
    for (Item i : q.items) {
      if (i.name.equals(name)) {
        return true;
      }
    }
    return false;
  }

  // ---------------------------------------------------------------- evaluation

  /** Runs a checked query on a graph with the given bind values. */
  static Result run(Query q, GraphData g, List<Object> binds) {
    if (binds.size() != q.bindCount) {
      throw new IllegalArgumentException("the query has " + q.bindCount + " bind variables but " + binds.size()
          + " values were given");
    }
    List<Item> items = q.items;
    if (q.star) {
      items = new ArrayList<>();
      for (String v : q.vars.keySet()) {
        if (!v.startsWith("__")) {
          items.add(new Item(new Expr.Var(v), v));
        }
      }
    }
    Map<String, Expr.Ref> binding = new HashMap<>();
    Expr.Env env = new Expr.Env() {
      @Override
      public GraphData graph() {
        return g;
      }

      @Override
      public Expr.Ref lookup(String var) {
        return binding.get(var);
      }

      @Override
      public Object bindValue(int index) {
        return binds.get(index);
      }
    };
    List<Object[]> rows = new ArrayList<>();
    List<Object[]> sortKeys = new ArrayList<>();
    List<Item> selected = items;
    match(q, g, 0, 0, binding, () -> {
      if (q.where != null) {
        Object ok = q.where.eval(env);
        if (ok == null || !Expr.truth(ok)) {
          return;
        }
      }
      Object[] row = new Object[selected.size()];
      for (int i = 0; i < row.length; i++) {
        row[i] = selected.get(i).expr.eval(env);
      }
      Object[] keys = new Object[q.orderBy.size()];
      for (int i = 0; i < keys.length; i++) {
        keys[i] = orderValue(q.orderBy.get(i).expr, selected, row, env);
      }
      rows.add(row);
      sortKeys.add(keys);
    });
    List<Integer> order = new ArrayList<>();
    for (int i = 0; i < rows.size(); i++) {
      order.add(i);
    }
    if (!q.orderBy.isEmpty()) {
      order.sort((a, b) -> {
        for (int k = 0; k < q.orderBy.size(); k++) {
          int c = compareForOrder(g, sortKeys.get(a)[k], sortKeys.get(b)[k]);
          if (c != 0) {
            return q.orderBy.get(k).descending ? -c : c;
          }
        }
        return 0;
      });
    }
    Result r = new Result();
    long end = q.limit < 0 ? Long.MAX_VALUE : q.limit;
    for (long i = 0; i < Math.min(end, order.size()); i++) {
      r.rows.add(rows.get(order.get((int) i)));
    }
    for (int i = 0; i < selected.size(); i++) {
      Item item = selected.get(i);
      r.names.add(item.name);
      r.elements.add(element(item, i, r.rows, q.vars, g));
    }
    return r;
  }

  /** An ORDER BY value: a select alias names its column, anything else is evaluated on the binding. */
  private static Object orderValue(Expr.Node e, List<Item> items, Object[] row, Expr.Env env) {
    if (e instanceof Expr.Var && env.lookup(((Expr.Var) e).name) == null) {
      for (int i = 0; i < items.size(); i++) {
        if (items.get(i).name.equals(((Expr.Var) e).name)) {
          return row[i];
        }
      }
    }
    return e.eval(env);
  }

  private static int compareForOrder(GraphData g, Object a, Object b) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : 1) : -1;
    }
    if (a instanceof Expr.Ref && b instanceof Expr.Ref) {
      return Values.ORDER.compare(g.keyAt(((Expr.Ref) a).type, ((Expr.Ref) a).index),
          g.keyAt(((Expr.Ref) b).type, ((Expr.Ref) b).index));
    }
    return Expr.compare(a, b);
  }

  private interface Emit {
    void row();
  }

  /** Binds the vertices and edges of path p from position pos on, then the following paths; emits each match. */
  private static void match(Query q, GraphData g, int p, int pos, Map<String, Expr.Ref> binding, Emit emit) {
    if (p == q.paths.size()) {
      emit.row();
      return;
    }
    Path path = q.paths.get(p);
    if (pos == 0) {
      VertexPattern vp = path.vertices.get(0);
      Expr.Ref bound = binding.get(vp.var);
      if (bound != null) {
        if (vertexMatches(g, bound.index, vp)) {
          match(q, g, p, 1, binding, emit);
        }
        return;
      }
      for (int v = 0; v < g.numVertices(); v++) {
        if (vertexMatches(g, v, vp)) {
          binding.put(vp.var, new Expr.Ref(EntityType.VERTEX, v));
          match(q, g, p, 1, binding, emit);
          binding.remove(vp.var);
        }
      }
      return;
    }
    if (pos > path.edges.size()) {
      match(q, g, p + 1, 0, binding, emit);
      return;
    }
    EdgePattern ep = path.edges.get(pos - 1);
    VertexPattern next = path.vertices.get(pos);
    int from = binding.get(path.vertices.get(pos - 1).var).index;
    List<int[]> steps = new ArrayList<>();
    boolean outs = ep.direction != Direction.IN || !g.directed;
    boolean ins = ep.direction != Direction.OUT || !g.directed;
    if (outs) {
      for (int e : g.outEdges(from)) {
        steps.add(new int[] {e, g.dst.get(e)});
      }
    }
    if (ins) {
      for (int e : g.inEdges(from)) {
        // a self loop was found as out-edge already
        if (!outs || !g.src.get(e).equals(g.dst.get(e))) {
          steps.add(new int[] {e, g.src.get(e)});
        }
      }
    }
    for (int[] step : steps) {
      int e = step[0];
      int to = step[1];
      if (!edgeMatches(g, e, ep) || !vertexMatches(g, to, next)) {
        continue;
      }
      Expr.Ref boundEdge = binding.get(ep.var);
      Expr.Ref boundTo = binding.get(next.var);
      if (boundEdge != null && boundEdge.index != e || boundTo != null && boundTo.index != to) {
        continue;
      }
      if (boundEdge == null) {
        binding.put(ep.var, new Expr.Ref(EntityType.EDGE, e));
      }
      if (boundTo == null) {
        binding.put(next.var, new Expr.Ref(EntityType.VERTEX, to));
      }
      match(q, g, p, pos + 1, binding, emit);
      if (boundEdge == null) {
        binding.remove(ep.var);
      }
      if (boundTo == null) {
        binding.remove(next.var);
      }
    }
  }

  private static boolean vertexMatches(GraphData g, int v, VertexPattern vp) {
    if (vp.labels.isEmpty()) {
      return true;
    }
    for (String l : vp.labels) {
      if (g.vertexLabels != null && containsIgnoreCase(g.vertexLabels.get(v), l)) {
        return true;
      }
    }
    return false;
  }

  private static boolean edgeMatches(GraphData g, int e, EdgePattern ep) {
    if (ep.labels.isEmpty()) {
      return true;
    }
    String label = g.edgeLabels == null ? null : g.edgeLabels.get(e);
    for (String l : ep.labels) {
      if (l.equalsIgnoreCase(label)) {
        return true;
      }
    }
    return false;
  }

  private static boolean containsIgnoreCase(Collection<String> labels, String l) {
    for (String x : labels) {
      if (x.equalsIgnoreCase(l)) {
        return true;
      }
    }
    return false;
  }

  // ---------------------------------------------------------------- result types and cells

  private static PgqlResultElement element(Item item, int column, List<Object[]> rows, Map<String, EntityType> vars,
      GraphData g) {
    PgqlResultElement.Type type = null;
    if (item.expr instanceof Expr.Var && vars.containsKey(((Expr.Var) item.expr).name)) {
      type = vars.get(((Expr.Var) item.expr).name) == EntityType.VERTEX ? PgqlResultElement.Type.VERTEX
          : PgqlResultElement.Type.EDGE;
    } else {
      PropertyType pt = item.expr.staticType(vars, g);
      if (pt != null) {
        type = fromPropertyType(pt);
      } else {
        for (Object[] row : rows) {
          if (row[column] != null) {
            type = fromValue(row[column]);
            break;
          }
        }
      }
    }
    if (type == null) {
      type = PgqlResultElement.Type.STRING;
    }
    IdType idType = type == PgqlResultElement.Type.VERTEX ? g.vertexIdType
        : type == PgqlResultElement.Type.EDGE ? IdType.LONG : null;
    return new PgqlResultElement(type, item.name, idType);
  }

  static PgqlResultElement.Type fromPropertyType(PropertyType pt) {
    switch (pt) {
      case BOOLEAN:
        return PgqlResultElement.Type.BOOLEAN;
      case INTEGER:
        return PgqlResultElement.Type.INTEGER;
      case LONG:
        return PgqlResultElement.Type.LONG;
      case FLOAT:
        return PgqlResultElement.Type.FLOAT;
      case DOUBLE:
        return PgqlResultElement.Type.DOUBLE;
      case LOCAL_DATE:
        return PgqlResultElement.Type.DATE;
      case TIME:
        return PgqlResultElement.Type.TIME;
      case TIMESTAMP:
      case DATE:
        return PgqlResultElement.Type.TIMESTAMP;
      case VERTEX:
        return PgqlResultElement.Type.VERTEX;
      case EDGE:
        return PgqlResultElement.Type.EDGE;
      default:
        return PgqlResultElement.Type.STRING;
    }
  }

  private static PgqlResultElement.Type fromValue(Object v) {
    if (v instanceof Expr.Ref) {
      return ((Expr.Ref) v).type == EntityType.VERTEX ? PgqlResultElement.Type.VERTEX : PgqlResultElement.Type.EDGE;
    } else if (v instanceof Integer) {
      return PgqlResultElement.Type.INTEGER;
    } else if (v instanceof Long) {
      return PgqlResultElement.Type.LONG;
    } else if (v instanceof Double) {
      return PgqlResultElement.Type.DOUBLE;
    } else if (v instanceof Float) {
      return PgqlResultElement.Type.FLOAT;
    } else if (v instanceof Boolean) {
      return PgqlResultElement.Type.BOOLEAN;
    } else if (v instanceof LocalDate) {
      return PgqlResultElement.Type.DATE;
    } else if (v instanceof LocalTime) {
      return PgqlResultElement.Type.TIME;
    } else if (v instanceof LocalDateTime || v instanceof java.util.Date) {
      return PgqlResultElement.Type.TIMESTAMP;
    } else if (v instanceof List) {
      return PgqlResultElement.Type.VERTEX_LABELS;
    }
    return PgqlResultElement.Type.STRING;
  }

  /** A row as the client reads it: vertices and edges as keys, dates and times as numbers. */
  static List<Object> cells(GraphData g, Object[] row, List<PgqlResultElement> elements) {
    List<Object> out = new ArrayList<>(row.length);
    for (int i = 0; i < row.length; i++) {
      Object v = row[i];
      if (v instanceof Expr.Ref) {
        v = g.keyAt(((Expr.Ref) v).type, ((Expr.Ref) v).index);
      } else if (v instanceof LocalDate) {
        v = (int) ((LocalDate) v).toEpochDay();
      } else if (v instanceof LocalTime) {
        v = (int) (((LocalTime) v).toNanoOfDay() / 1_000_000);
      } else if (v instanceof LocalDateTime) {
        v = ((LocalDateTime) v).toInstant(ZoneOffset.UTC).toEpochMilli();
      } else if (v instanceof java.util.Date) {
        v = ((java.util.Date) v).getTime();
      } else if (v != null && elements.get(i).getElementType() == PgqlResultElement.Type.STRING
          && !(v instanceof String)) {
        v = v.toString();
      }
      out.add(v);
    }
    return out;
  }

  // ---------------------------------------------------------------- explain

  /** A plan: the pattern as a chain of matches under filter, order, limit and projection. */
  static OperationImpl explain(Query q, GraphData g) {
    OperationImpl match = null;
    for (Path p : q.paths) {
      OperationImpl op = new OperationImpl(match == null ? OperationType.ROOT_VERTEX_MATCH
          : OperationType.CARTESIAN_PRODUCT, "(" + show(p.vertices.get(0).var) + ")", g.numVertices(),
          g.numVertices());
      if (match != null) {
        op.addChild(match);
      }
      for (int i = 0; i < p.edges.size(); i++) {
        EdgePattern ep = p.edges.get(i);
        String arrow = ep.direction == Direction.OUT ? "->" : ep.direction == Direction.IN ? "<-" : "-";
        OperationImpl next = new OperationImpl(OperationType.NEIGHBOR_MATCH, "(" + show(p.vertices.get(i).var) + ") -["
            + show(ep.var) + "]" + arrow + " (" + show(p.vertices.get(i + 1).var) + ")", g.numEdges(), g.numEdges());
        next.addChild(op);
        op = next;
      }
      match = op;
    }
    OperationImpl top = match;
    if (q.where != null) {
      top = wrap(OperationType.FILTER, "WHERE", top);
    }
    if (!q.orderBy.isEmpty()) {
      top = wrap(OperationType.ORDER_BY, "ORDER BY", top);
    }
    if (q.limit >= 0) {
      top = wrap(OperationType.LIMIT, "LIMIT " + q.limit, top);
    }
    StringBuilder cols = new StringBuilder();
    for (Item i : q.items) {
      cols.append(cols.length() == 0 ? "" : ", ").append(i.name);
    }
    return wrap(OperationType.PROJECT, q.star ? "*" : cols.toString(), top);
  }

  private static OperationImpl wrap(OperationType type, String info, OperationImpl child) {
    OperationImpl op = new OperationImpl(type, info, child.getTotalCostEstimate() + child.getCardinalityEstimate(),
        child.getCardinalityEstimate());
    op.addChild(child);
    return op;
  }

  private static String show(String var) {
    return var.startsWith("__") ? "" : var;
  }
}
