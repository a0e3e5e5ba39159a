/*
 * Stand-in for the graph server (stubs/pgx-server): the small expression language the stand-in
 * evaluates in graph filters and in the WHERE, SELECT and ORDER BY parts of PGQL queries. The real
 * server's expression and query engines can't be had here.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;

/**
 * Tokens, parser and evaluation of expressions: literals, {@code ?} bind variables, variables and their
 * properties ({@code v.age}), {@code id(v)}/{@code v.id()}, comparisons and {@code AND/&&},
 * {@code OR/||}, {@code NOT/!}.
 */
final class Expr {

  private Expr() {
  }

  // ---------------------------------------------------------------- tokens

  enum Kind { IDENT, NUMBER, STRING, SYMBOL, END }

  static final class Token {
    final Kind kind;
    final String text;
    final int pos;

    Token(Kind kind, String text, int pos) {
      this.kind = kind;
      this.text = text;
      this.pos = pos;
    }

    boolean is(String s) {
      return (kind == Kind.SYMBOL || kind == Kind.IDENT) && text.equalsIgnoreCase(s);
    }

    @Override
    public String toString() {
      return kind == Kind.END ? "end of input" : "'" + text + "'";
    }
  }

  /** Thrown for text outside the language; callers turn it into their own error. */
  static final class SyntaxError extends IllegalArgumentException {
    SyntaxError(String message) {
      super(message);
    }
  }

  private static final String[] TWO_CHAR = {"<=", ">=", "<>", "!=", "==", "&&", "||", "->"};

  static List<Token> tokenize(String text) {
    List<Token> out = new ArrayList<>();
    int i = 0;
    int n = text.length();
    while (i < n) {
      char c = text.charAt(i);
      if (Character.isWhitespace(c)) {
        i++;
      } else if (Character.isLetter(c) || c == '_') {
        int s = i;
        while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_')) {
          i++;
        }
        out.add(new Token(Kind.IDENT, text.substring(s, i), s));
      } else if (Character.isDigit(c)) {
        int s = i;
        while (i < n && (Character.isDigit(text.charAt(i)) || text.charAt(i) == '.'
            && i + 1 < n && Character.isDigit(text.charAt(i + 1)))) {
          i++;
        }
        out.add(new Token(Kind.NUMBER, text.substring(s, i), s));
      } else if (c == '\'' || c == '"') {
        int s = i++;
        StringBuilder sb = new StringBuilder();
        while (true) {
          if (i >= n) {
            throw new SyntaxError("unterminated string starting at position " + s);
          }
          char d = text.charAt(i++);
          if (d == c) {
            if (i < n && text.charAt(i) == c) {
              sb.append(c);
              i++;
              continue;
            }
            break;
          }
          sb.append(d);
        }
        out.add(new Token(Kind.STRING, sb.toString(), s));
      } else {
        String two = i + 1 < n ? text.substring(i, i + 2) : "";
        String sym = null;
        for (String t : TWO_CHAR) {
          if (t.equals(two)) {
            sym = t;
          }
        }
        if (sym == null) {
          if ("()[]{},.:;?*+-/%=<>!|".indexOf(c) < 0) {
            throw new SyntaxError("unexpected character '" + c + "' at position " + i);
          }
          sym = String.valueOf(c);
        }
        out.add(new Token(Kind.SYMBOL, sym, i));
        i += sym.length();
      }
    }
    out.add(new Token(Kind.END, "", n));
    return out;
  }

  /** A cursor over tokens. */
  static final class Tokens {
    final List<Token> list;
    int pos;
    /** number of {@code ?} seen so far */
    int binds;

    Tokens(String text) {
      this.list = tokenize(text);
    }

    Token peek() {
      return list.get(pos);
    }

    Token peek(int ahead) {
      return list.get(Math.min(pos + ahead, list.size() - 1));
    }

    Token next() {
      Token t = list.get(pos);
      if (t.kind != Kind.END) {
        pos++;
      }
      return t;
    }

    boolean accept(String s) {
      if (peek().is(s)) {
        pos++;
        return true;
      }
      return false;
    }

    Token expect(String s) {
      if (!peek().is(s)) {
        throw new SyntaxError("expected '" + s + "' but found " + peek() + " at position " + peek().pos);
      }
      return next();
    }

    String ident() {
      Token t = peek();
      if (t.kind != Kind.IDENT) {
        throw new SyntaxError("expected a name but found " + t + " at position " + t.pos);
      }
      return next().text;
    }

    boolean atEnd() {
      return peek().kind == Kind.END;
    }
  }

  // ---------------------------------------------------------------- evaluation

  /** A vertex or edge of the graph, by index. */
  static final class Ref {
    final EntityType type;
    final int index;

    Ref(EntityType type, int index) {
      this.type = type;
      this.index = index;
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof Ref && ((Ref) o).type == type && ((Ref) o).index == index;
    }

    @Override
    public int hashCode() {
      return Objects.hash(type, index);
    }
  }

  /** What an expression sees: the graph, variable bindings and bind values. */
  interface Env {
    GraphData graph();

    Ref lookup(String var);

    Object bindValue(int index);
  }

  /** An expression. */
  interface Node {
    Object eval(Env env);

    /** Checks variables and properties against the variable types and the graph; throws IllegalArgumentException. */
    void check(Map<String, EntityType> vars, GraphData g);

    /** The property type of the value when it can be told without data, else null. */
    default PropertyType staticType(Map<String, EntityType> vars, GraphData g) {
      return null;
    }
  }

  static final class Literal implements Node {
    final Object value;

    Literal(Object value) {
      this.value = value;
    }

    @Override
    public Object eval(Env env) {
      return value;
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
    }
  }

  static final class Bind implements Node {
    final int index;

    Bind(int index) {
      this.index = index;
    }

    @Override
    public Object eval(Env env) {
      return env.bindValue(index);
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
    }
  }

  static final class Var implements Node {
    final String name;

    Var(String name) {
      this.name = name;
    }

    @Override
    public Object eval(Env env) {
      return env.lookup(name);
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
      if (!vars.containsKey(name)) {
        throw new IllegalArgumentException("unknown variable " + name);
      }
    }
  }

  static final class Prop implements Node {
    final String var;
    final String prop;

    Prop(String var, String prop) {
      this.var = var;
      this.prop = prop;
    }

    @Override
    public Object eval(Env env) {
      Ref r = env.lookup(var);
      return r == null ? null : env.graph().property(r.type, prop).get(r.index);
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
      EntityType t = vars.get(var);
      if (t == null) {
        throw new IllegalArgumentException("unknown variable " + var);
      }
      if (!g.props(t).containsKey(prop)) {
        throw new IllegalArgumentException((t == EntityType.VERTEX ? "vertex" : "edge") + " property " + prop
            + " does not exist in graph " + g.name);
      }
    }

    @Override
    public PropertyType staticType(Map<String, EntityType> vars, GraphData g) {
      Column c = g.props(vars.get(var)).get(prop);
      return c == null || c.dimension > 0 ? null : c.type;
    }
  }

  static final class Function implements Node {
    final String fn;
    final List<Node> args;

    Function(String fn, List<Node> args) {
      this.fn = fn.toLowerCase(Locale.ROOT);
      this.args = args;
    }

    @Override
    public Object eval(Env env) {
      Object a = args.get(0).eval(env);
      if (!(a instanceof Ref)) {
        return null;
      }
      Ref r = (Ref) a;
      GraphData g = env.graph();
      return g.keyAt(r.type, r.index);
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
      // This stub accepts only id(), while PGQL also defines functions such as label(),
      // has_label(), in_degree() and out_degree(), which fail here with "unknown function".
      if (!fn.equals("id")) {
        throw new IllegalArgumentException("unknown function " + fn);
      }
      if (args.size() != 1) {
        throw new IllegalArgumentException(fn + "() takes one argument");
      }
      if (!(args.get(0) instanceof Var)) {
        throw new IllegalArgumentException(fn + "() takes a variable");
      }
      for (Node a : args) {
        a.check(vars, g);
      }
    }

    @Override
    public PropertyType staticType(Map<String, EntityType> vars, GraphData g) {
      return vars.get(((Var) args.get(0)).name) == EntityType.EDGE ? PropertyType.LONG
          : PropertyType.valueOf(g.vertexIdType.name());
    }
  }

  static final class Unary implements Node {
    final String op;
    final Node arg;

    Unary(String op, Node arg) {
      this.op = op;
      this.arg = arg;
    }

    @Override
    public Object eval(Env env) {
      Object v = arg.eval(env);
      if (op.equals("not")) {
        return v == null ? null : !truth(v);
      }
      if (!(v instanceof Number)) {
        return null;
      }
      return isIntegral(v) ? (Object) (-((Number) v).longValue()) : (Object) (-((Number) v).doubleValue());
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
      arg.check(vars, g);
    }

    @Override
    public PropertyType staticType(Map<String, EntityType> vars, GraphData g) {
      return op.equals("not") ? PropertyType.BOOLEAN : null;
    }
  }

  static final class Binary implements Node {
    final String op;
    final Node left;
    final Node right;

    Binary(String op, Node left, Node right) {
      this.op = op;
      this.left = left;
      this.right = right;
    }

    @Override
    public Object eval(Env env) {
      if (op.equals("and") || op.equals("or")) {
        // three-valued logic: null (unknown) unless one side decides
        boolean decides = op.equals("or");
        Object l = left.eval(env);
        if (l != null && truth(l) == decides) {
          return decides;
        }
        Object r = right.eval(env);
        if (r != null && truth(r) == decides) {
          return decides;
        }
        return l == null || r == null ? null : !decides;
      }
      Object l = left.eval(env);
      Object r = right.eval(env);
      if (l == null || r == null) {
        return null;
      }
      switch (op) {
        case "=":
          return compare(l, r) == 0;
        case "!=":
          return compare(l, r) != 0;
        case "<":
          return compare(l, r) < 0;
        case "<=":
          return compare(l, r) <= 0;
        case ">":
          return compare(l, r) > 0;
        default:
          return compare(l, r) >= 0;
      }
    }

    @Override
    public void check(Map<String, EntityType> vars, GraphData g) {
      left.check(vars, g);
      right.check(vars, g);
    }

    @Override
    public PropertyType staticType(Map<String, EntityType> vars, GraphData g) {
      return PropertyType.BOOLEAN;
    }
  }

  static boolean truth(Object v) {
    if (v instanceof Boolean) {
      return (Boolean) v;
    }
    throw new IllegalArgumentException("value " + v + " is not a boolean");
  }

  static boolean isIntegral(Object v) {
    return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  static int compare(Object l, Object r) {
    if (l instanceof Number && r instanceof Number) {
      if (isIntegral(l) && isIntegral(r)) {
        return Long.compare(((Number) l).longValue(), ((Number) r).longValue());
      }
      return Double.compare(((Number) l).doubleValue(), ((Number) r).doubleValue());
    }
    if (l instanceof Ref || r instanceof Ref) {
      if (l.equals(r)) {
        return 0;
      }
      throw new IllegalArgumentException("vertices and edges can only be compared for equality");
    }
    if (l instanceof Comparable && l.getClass() == r.getClass()) {
      return ((Comparable) l).compareTo(r);
    }
    throw new IllegalArgumentException("cannot compare " + l + " with " + r);
  }

  // ---------------------------------------------------------------- parser

  /** Parses an expression starting at the cursor (the cursor stops after it). */
  static Node parse(Tokens t) {
    return or(t);
  }

  /** Parses a whole text as one expression. */
  static Node parseAll(String text) {
    Tokens t = new Tokens(text);
    Node n = parse(t);
    if (!t.atEnd()) {
      throw new SyntaxError("unexpected " + t.peek() + " at position " + t.peek().pos);
    }
    return n;
  }

  private static Node or(Tokens t) {
    Node n = and(t);
    while (t.accept("or") || t.accept("||")) {
      n = new Binary("or", n, and(t));
    }
    return n;
  }

  private static Node and(Tokens t) {
    Node n = not(t);
    while (t.accept("and") || t.accept("&&")) {
      n = new Binary("and", n, not(t));
    }
    return n;
  }

  private static Node not(Tokens t) {
    if (t.accept("not") || t.accept("!")) {
      return new Unary("not", not(t));
    }
    return comparison(t);
  }

  /**
   * The binary operators +, *, / and % are tokenized but never parsed in this stub, unlike PGQL,
   * which supports arithmetic. An expression such as v.age + 1 therefore stops at '+', which
   * parseAll reports as unexpected.
   */
  private static Node comparison(Tokens t) {
    Node n = unary(t);
    Token p = t.peek();
    if (p.kind == Kind.SYMBOL) {
      String op = null;
      switch (p.text) {
        case "=":
        case "==":
          op = "=";
          break;
        case "!=":
        case "<>":
          op = "!=";
          break;
        case "<":
        case "<=":
        case ">":
        case ">=":
          op = p.text;
          break;
        default:
          break;
      }
      if (op != null) {
        t.next();
        return new Binary(op, n, unary(t));
      }
    }
    return n;
  }

  private static Node unary(Tokens t) {
    if (t.accept("-")) {
      return new Unary("-", unary(t));
    }
    return primary(t);
  }

  private static Node primary(Tokens t) {
    Token tok = t.next();
    switch (tok.kind) {
      case NUMBER:
        if (tok.text.contains(".")) {
          return new Literal(Double.valueOf(tok.text));
        }
        long v = Long.parseLong(tok.text);
        return new Literal(v <= Integer.MAX_VALUE ? (Object) (int) v : (Object) v);
      case STRING:
        return new Literal(tok.text);
      case SYMBOL:
        if (tok.is("?")) {
          return new Bind(t.binds++);
        }
        if (tok.is("(")) {
          Node n = parse(t);
          t.expect(")");
          return n;
        }
        break;
      case IDENT:
        if (tok.is("true") || tok.is("false")) {
          return new Literal(Boolean.valueOf(tok.text.toLowerCase(Locale.ROOT)));
        }
        if (tok.is("null")) {
          return new Literal(null);
        }
        if (t.accept("(")) {
          return new Function(tok.text, arguments(t));
        }
        if (t.accept(".")) {
          String member = t.ident();
          if (t.accept("(")) {
            List<Node> args = new ArrayList<>();
            args.add(new Var(tok.text));
            args.addAll(arguments(t));
            return new Function(member, args);
          }
          return new Prop(tok.text, member);
        }
        return new Var(tok.text);
      default:
        break;
    }
    throw new SyntaxError("unexpected " + tok + " at position " + tok.pos);
  }

  private static List<Node> arguments(Tokens t) {
    List<Node> args = new ArrayList<>();
    if (t.accept(")")) {
      return args;
    }
    do {
      args.add(parse(t));
    } while (t.accept(","));
    t.expect(")");
    return args;
  }
}
