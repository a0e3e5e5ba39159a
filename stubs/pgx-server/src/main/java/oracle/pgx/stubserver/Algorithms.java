/*
 * Stand-in for the graph server (stubs/pgx-server): the built-in algorithms the stand-in computes
 * itself on a graph held in memory (the real server's analysis engine can't be had here).
 */
package oracle.pgx.stubserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Random;
import java.util.Set;

import oracle.pgx.common.types.PropertyType;

/**
 * Plain sequential versions of the built-in algorithms, by vertex and edge index. Results are written
 * into the output columns the client named; values are converted to the column's type.
 */
final class Algorithms {

  private Algorithms() {
  }

  /** Edge indexes leaving v; an undirected graph also follows its edges backwards. */
  static List<Integer> outEdges(GraphData g, int v) {
    if (g.directed) {
      return g.outEdges(v);
    }
    List<Integer> all = new ArrayList<>(g.outEdges(v));
    all.addAll(g.inEdges(v));
    return all;
  }

  /** The other end of edge e seen from v. */
  static int other(GraphData g, int e, int v) {
    int s = g.src.get(e);
    return s == v ? g.dst.get(e) : s;
  }

  /** Stores a number in a column as a value of the column's type. */
  static void setNumber(Column c, int i, double value) {
    c.set(i, number(c.type, value));
  }

  static Object number(PropertyType type, double value) {
    switch (type) {
      case INTEGER:
        return value >= Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) value;
      case LONG:
        return value >= Long.MAX_VALUE ? Long.MAX_VALUE : (long) value;
      case FLOAT:
        return (float) value;
      case DOUBLE:
        return value;
      default:
        throw new IllegalArgumentException("property of type " + type.toKey() + " cannot hold a number");
    }
  }

  static double doubleAt(Column c, int i) {
    Object v = c.get(i);
    return v == null ? 0 : ((Number) v).doubleValue();
  }

  /** Page rank; with a weight column the rank is spread in proportion to the edge weights. */
  static void pagerank(GraphData g, double tol, double damp, int maxIter, boolean norm, Column weight,
      Column rank, int personalizedRoot) {
    int n = g.numVertices();
    double[] pr = new double[n];
    double[] out = new double[n];
    for (int v = 0; v < n; v++) {
      for (int e : outEdges(g, v)) {
        out[v] += weight == null ? 1 : doubleAt(weight, e);
      }
    }
    Arrays.fill(pr, personalizedRoot < 0 ? 1.0 / n : 0);
    if (personalizedRoot >= 0) {
      pr[personalizedRoot] = 1;
    }
    for (int iter = 0; iter < maxIter && n > 0; iter++) {
      double dangling = 0;
      for (int v = 0; v < n; v++) {
        if (out[v] == 0) {
          dangling += pr[v];
        }
      }
      double[] next = new double[n];
      for (int v = 0; v < n; v++) {
        double base = personalizedRoot < 0 ? 1.0 / n : (v == personalizedRoot ? 1 : 0);
        next[v] = (1 - damp) * base + (norm ? damp * dangling * base : 0);
      }
      for (int v = 0; v < n; v++) {
        if (out[v] == 0) {
          continue;
        }
        for (int e : outEdges(g, v)) {
          double share = (weight == null ? 1 : doubleAt(weight, e)) / out[v];
          next[other(g, e, v)] += damp * pr[v] * share;
        }
      }
      double diff = 0;
      for (int v = 0; v < n; v++) {
        diff += Math.abs(next[v] - pr[v]);
      }
      pr = next;
      if (diff < tol) {
        break;
      }
    }
    for (int v = 0; v < n; v++) {
      setNumber(rank, v, pr[v]);
    }
  }

  /** Out-, in- or total degree (on an undirected graph every degree is the number of incident edges). */
  static void degree(GraphData g, boolean out, boolean in, Column target) {
    for (int v = 0; v < g.numVertices(); v++) {
      int d;
      if (!g.directed) {
        d = g.outEdges(v).size() + g.inEdges(v).size();
      } else {
        d = (out ? g.outEdges(v).size() : 0) + (in ? g.inEdges(v).size() : 0);
      }
      setNumber(target, v, d);
    }
  }

  /** Weakly connected components numbered 0.. in order of their first vertex; returns their number. */
  static long weaklyConnectedComponents(GraphData g, Column compId) {
    int n = g.numVertices();
    int[] comp = new int[n];
    Arrays.fill(comp, -1);
    int next = 0;
    for (int s = 0; s < n; s++) {
      if (comp[s] >= 0) {
        continue;
      }
      Deque<Integer> stack = new ArrayDeque<>();
      stack.push(s);
      comp[s] = next;
      while (!stack.isEmpty()) {
        int v = stack.pop();
        List<Integer> edges = new ArrayList<>(g.outEdges(v));
        edges.addAll(g.inEdges(v));
        for (int e : edges) {
          int w = other(g, e, v);
          if (comp[w] < 0) {
            comp[w] = next;
            stack.push(w);
          }
        }
      }
      next++;
    }
    for (int v = 0; v < n; v++) {
      setNumber(compId, v, comp[v]);
    }
    return next;
  }

  /** Strongly connected components (Tarjan), numbered in the order they are completed; returns their number. */
  static long stronglyConnectedComponents(GraphData g, Column compId) {
    int n = g.numVertices();
    int[] index = new int[n];
    int[] low = new int[n];
    int[] comp = new int[n];
    boolean[] onStack = new boolean[n];
    Arrays.fill(index, -1);
    Deque<Integer> stack = new ArrayDeque<>();
    int[] counter = {0, 0};
    for (int s = 0; s < n; s++) {
      if (index[s] < 0) {
        tarjan(g, s, index, low, comp, onStack, stack, counter);
      }
    }
    for (int v = 0; v < n; v++) {
      setNumber(compId, v, comp[v]);
    }
    return counter[1];
  }

  private static void tarjan(GraphData g, int v, int[] index, int[] low, int[] comp, boolean[] onStack,
      Deque<Integer> stack, int[] counter) {
    index[v] = low[v] = counter[0]++;
    stack.push(v);
    onStack[v] = true;
    for (int e : outEdges(g, v)) {
      int w = other(g, e, v);
      if (index[w] < 0) {
        tarjan(g, w, index, low, comp, onStack, stack, counter);
        low[v] = Math.min(low[v], low[w]);
      } else if (onStack[w]) {
        low[v] = Math.min(low[v], index[w]);
      }
    }
    if (low[v] == index[v]) {
      int w;
      do {
        w = stack.pop();
        onStack[w] = false;
        comp[w] = counter[1];
      } while (w != v);
      counter[1]++;
    }
  }

  /**
   * Breadth-first hop distances from root (following edges backwards when reverse), with the parent
   * vertex and edge of each reached vertex; unreached vertices get the largest value of the distance type.
   */
  static void hopDistance(GraphData g, int root, boolean reverse, Column dist, Column prev, Column prevEdge) {
    int n = g.numVertices();
    int[] d = new int[n];
    Arrays.fill(d, -1);
    clearPaths(g, dist, prev, prevEdge);
    Deque<Integer> queue = new ArrayDeque<>();
    d[root] = 0;
    setNumber(dist, root, 0);
    queue.add(root);
    while (!queue.isEmpty()) {
      int v = queue.poll();
      for (int e : reverse && g.directed ? g.inEdges(v) : outEdges(g, v)) {
        int w = other(g, e, v);
        if (d[w] < 0) {
          d[w] = d[v] + 1;
          setNumber(dist, w, d[w]);
          prev.set(w, g.vertexKeys.get(v));
          prevEdge.set(w, g.edgeKeys.get(e));
          queue.add(w);
        }
      }
    }
  }

  private static void clearPaths(GraphData g, Column dist, Column prev, Column prevEdge) {
    for (int v = 0; v < g.numVertices(); v++) {
      if (dist != null) {
        setNumber(dist, v, Double.POSITIVE_INFINITY);
      }
      prev.set(v, null);
      prevEdge.set(v, null);
    }
  }

  /**
   * Dijkstra from root; stops at dest when it is given (>= 0). Writes parent vertex and edge of each
   * settled vertex (and the distance when a column is given); returns whether dest was reached.
   */
  static boolean dijkstra(GraphData g, Column weight, int root, int dest, Column dist, Column parent,
      Column parentEdge) {
    int n = g.numVertices();
    double[] d = new double[n];
    Arrays.fill(d, Double.POSITIVE_INFINITY);
    boolean[] done = new boolean[n];
    clearPaths(g, dist, parent, parentEdge);
    PriorityQueue<double[]> queue = new PriorityQueue<>((a, b) -> Double.compare(a[0], b[0]));
    d[root] = 0;
    queue.add(new double[] {0, root});
    while (!queue.isEmpty()) {
      int v = (int) queue.poll()[1];
      if (done[v]) {
        continue;
      }
      done[v] = true;
      if (v == dest) {
        break;
      }
      for (int e : outEdges(g, v)) {
        double w = doubleAt(weight, e);
        if (w < 0) {
          throw new IllegalArgumentException("Dijkstra needs non-negative edge weights; edge " + g.edgeKeys.get(e)
              + " has " + w);
        }
        int t = other(g, e, v);
        if (d[v] + w < d[t]) {
          d[t] = d[v] + w;
          parent.set(t, g.vertexKeys.get(v));
          parentEdge.set(t, g.edgeKeys.get(e));
          queue.add(new double[] {d[t], t});
        }
      }
    }
    if (dist != null) {
      for (int v = 0; v < n; v++) {
        setNumber(dist, v, d[v]);
      }
    }
    return dest < 0 || d[dest] < Double.POSITIVE_INFINITY;
  }

  /** Bellman-Ford from root (following edges backwards when reverse): distances and parents. */
  static void bellmanFord(GraphData g, Column len, int root, boolean reverse, Column dist, Column prev,
      Column prevEdge) {
    int n = g.numVertices();
    double[] d = new double[n];
    Arrays.fill(d, Double.POSITIVE_INFINITY);
    clearPaths(g, dist, prev, prevEdge);
    d[root] = 0;
    for (int round = 0; round < n; round++) {
      boolean changed = false;
      for (int e = 0; e < g.numEdges(); e++) {
        int from = reverse ? g.dst.get(e) : g.src.get(e);
        int to = reverse ? g.src.get(e) : g.dst.get(e);
        for (int pass = 0; pass < (g.directed ? 1 : 2); pass++) {
          if (d[from] + doubleAt(len, e) < d[to]) {
            d[to] = d[from] + doubleAt(len, e);
            prev.set(to, g.vertexKeys.get(from));
            prevEdge.set(to, g.edgeKeys.get(e));
            changed = true;
          }
          int t = from;
          from = to;
          to = t;
        }
      }
      if (!changed) {
        break;
      }
    }
    for (int v = 0; v < n; v++) {
      setNumber(dist, v, d[v]);
    }
  }

  /** Neighbour sets ignoring direction, self loops and repeated edges. */
  static List<Set<Integer>> undirectedNeighbours(GraphData g) {
    List<Set<Integer>> nb = new ArrayList<>();
    for (int v = 0; v < g.numVertices(); v++) {
      nb.add(new HashSet<>());
    }
    for (int e = 0; e < g.numEdges(); e++) {
      int s = g.src.get(e);
      int d = g.dst.get(e);
      if (s != d) {
        nb.get(s).add(d);
        nb.get(d).add(s);
      }
    }
    return nb;
  }

  /** Number of triangles, edge direction ignored. */
  static long triangles(GraphData g) {
    List<Set<Integer>> nb = undirectedNeighbours(g);
    long count = 0;
    for (int u = 0; u < nb.size(); u++) {
      for (int v : nb.get(u)) {
        if (v <= u) {
          continue;
        }
        for (int w : nb.get(v)) {
          if (w > v && nb.get(u).contains(w)) {
            count++;
          }
        }
      }
    }
    return count;
  }

  /** Local clustering coefficient of each vertex, edge direction ignored. */
  static void localClusteringCoefficient(GraphData g, Column lcc) {
    List<Set<Integer>> nb = undirectedNeighbours(g);
    for (int v = 0; v < nb.size(); v++) {
      List<Integer> list = new ArrayList<>(nb.get(v));
      int k = list.size();
      int links = 0;
      for (int i = 0; i < k; i++) {
        for (int j = i + 1; j < k; j++) {
          if (nb.get(list.get(i)).contains(list.get(j))) {
            links++;
          }
        }
      }
      setNumber(lcc, v, k < 2 ? 0 : 2.0 * links / (k * (k - 1)));
    }
  }

  /**
   * Two-colouring by breadth-first search, edge direction ignored; isLeft is true for the vertices of
   * the first colour. Returns false when some edge joins two vertices of the same colour.
   */
  static boolean bipartiteCheck(GraphData g, Column isLeft) {
    int n = g.numVertices();
    int[] colour = new int[n];
    Arrays.fill(colour, -1);
    boolean ok = true;
    for (int s = 0; s < n; s++) {
      if (colour[s] >= 0) {
        continue;
      }
      colour[s] = 0;
      Deque<Integer> queue = new ArrayDeque<>();
      queue.add(s);
      while (!queue.isEmpty()) {
        int v = queue.poll();
        List<Integer> edges = new ArrayList<>(g.outEdges(v));
        edges.addAll(g.inEdges(v));
        for (int e : edges) {
          int w = other(g, e, v);
          if (colour[w] < 0) {
            colour[w] = 1 - colour[v];
            queue.add(w);
          } else if (colour[w] == colour[v]) {
            ok = false;
          }
        }
      }
    }
    for (int v = 0; v < n; v++) {
      isLeft.set(v, colour[v] == 0);
    }
    return ok;
  }

  /** Adamic-Adar index of the two ends of each edge (common neighbours weighted by 1/log degree). */
  static void adamicAdar(GraphData g, Column aa) {
    List<Set<Integer>> nb = undirectedNeighbours(g);
    for (int e = 0; e < g.numEdges(); e++) {
      double sum = 0;
      for (int w : nb.get(g.src.get(e))) {
        if (nb.get(g.dst.get(e)).contains(w) && nb.get(w).size() > 1) {
          sum += 1 / Math.log(nb.get(w).size());
        }
      }
      setNumber(aa, e, sum);
    }
  }

  /** Vertices reachable from source within maxHops: the hop count, or -1 when dest is not reached. */
  static int reachability(GraphData g, int source, int dest, int maxHops, boolean undirected) {
    int n = g.numVertices();
    int[] d = new int[n];
    Arrays.fill(d, -1);
    Deque<Integer> queue = new ArrayDeque<>();
    d[source] = 0;
    queue.add(source);
    while (!queue.isEmpty()) {
      int v = queue.poll();
      if (v == dest) {
        return d[v];
      }
      if (d[v] >= maxHops) {
        continue;
      }
      List<Integer> edges = new ArrayList<>(outEdges(g, v));
      if (undirected && g.directed) {
        edges.addAll(g.inEdges(v));
      }
      for (int e : edges) {
        int w = other(g, e, v);
        if (d[w] < 0) {
          d[w] = d[v] + 1;
          queue.add(w);
        }
      }
    }
    return -1;
  }

  /**
   * Matrix factorization by gradient descent: each weight of an edge from a left to a right vertex is
   * approximated by the dot product of the two ends' feature vectors (regularized by lambda); the
   * learning rate is multiplied by changePerStep after each step. Returns the root mean square error.
   */
  static double matrixFactorization(GraphData g, Column isLeft, Column weight, double learningRate,
      double changePerStep, double lambda, int maxStep, int length, Column features) {
    Random random = new Random(1);
    double[][] f = new double[g.numVertices()][length];
    for (double[] v : f) {
      for (int k = 0; k < length; k++) {
        v[k] = random.nextDouble();
      }
    }
    List<Integer> rated = new ArrayList<>();
    for (int e = 0; e < g.numEdges(); e++) {
      if (Boolean.TRUE.equals(isLeft.get(g.src.get(e))) && !Boolean.TRUE.equals(isLeft.get(g.dst.get(e)))) {
        rated.add(e);
      }
    }
    double rate = learningRate;
    for (int step = 0; step < maxStep; step++) {
      for (int e : rated) {
        double[] u = f[g.src.get(e)];
        double[] v = f[g.dst.get(e)];
        double err = doubleAt(weight, e) - SkipGram.dot(u, v);
        for (int k = 0; k < length; k++) {
          double uk = u[k];
          u[k] += rate * (err * v[k] - lambda * uk);
          v[k] += rate * (err * uk - lambda * v[k]);
        }
      }
      rate *= changePerStep;
    }
    double squares = 0;
    for (int e : rated) {
      double err = doubleAt(weight, e) - SkipGram.dot(f[g.src.get(e)], f[g.dst.get(e)]);
      squares += err * err;
    }
    for (int v = 0; v < f.length; v++) {
      List<Object> vector = new ArrayList<>();
      for (double x : f[v]) {
        vector.add(number(features.type, x));
      }
      features.set(v, vector);
    }
    return rated.isEmpty() ? 0 : Math.sqrt(squares / rated.size());
  }

  /** The estimated ratings of the right vertices for one left vertex: dot products of their features. */
  static void estimatedRatings(GraphData g, int user, Column isLeft, int length, Column features, Column rating) {
    double[] u = vector(features, user, length);
    for (int v = 0; v < g.numVertices(); v++) {
      if (!Boolean.TRUE.equals(isLeft.get(v))) {
        setNumber(rating, v, SkipGram.dot(u, vector(features, v, length)));
      }
    }
  }

  private static double[] vector(Column c, int i, int length) {
    List<?> values = (List<?>) c.get(i);
    double[] out = new double[length];
    for (int k = 0; k < length; k++) {
      out[k] = ((Number) values.get(k)).doubleValue();
    }
    return out;
  }
}
