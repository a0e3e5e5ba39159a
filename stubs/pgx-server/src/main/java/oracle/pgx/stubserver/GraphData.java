/*
 * Stand-in for the graph server (stubs/pgx-server): a graph held in memory.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pgx.api.GraphMetaData;
import oracle.pgx.api.internal.EdgeTable;
import oracle.pgx.api.internal.Graph;
import oracle.pgx.api.internal.Property;
import oracle.pgx.api.internal.VertexTable;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.GraphConfig;

/**
 * Vertices (keys of the graph's id type), edges (long ids, source and destination index), vertex and
 * edge properties, vertex labels and edge labels. Vertices and edges are addressed by index inside the
 * stand-in and by key on the wire.
 */
public final class GraphData {
  public static final String VERTEX_LABELS = "label";

  public volatile String name;
  public final IdType vertexIdType;
  public boolean directed = true;
  public final List<Object> vertexKeys = new ArrayList<>();
  private final Map<Object, Integer> vertexIndex = new HashMap<>();
  public final List<Long> edgeKeys = new ArrayList<>();
  private final Map<Long, Integer> edgeIndex = new HashMap<>();
  public final List<Integer> src = new ArrayList<>();
  public final List<Integer> dst = new ArrayList<>();
  public final Map<String, Column> vertexProps = new LinkedHashMap<>();
  public final Map<String, Column> edgeProps = new LinkedHashMap<>();
  /** null when the graph has no vertex labels */
  public List<Set<String>> vertexLabels;
  /** null when the graph has no edge labels */
  public List<String> edgeLabels;
  /** the config the graph was loaded from (null for built graphs) */
  public GraphConfig config;
  /** the config as the client sent it (JSON), null for built graphs */
  public com.fasterxml.jackson.databind.JsonNode configJson;
  public volatile boolean pinned;
  public long creationRequestTs = System.currentTimeMillis();
  public long creationTs = System.currentTimeMillis();
  public volatile boolean published;
  /** id of the session that published the graph: only it sees its unpublished transient properties */
  public volatile String publisher;
  public boolean transientGraph;
  /** ids of sessions that hold this graph (for the graph infos) */
  public final Set<String> sessions = Collections.synchronizedSet(new LinkedHashSet<>());

  private List<List<Integer>> out;
  private List<List<Integer>> in;

  public GraphData(String name, IdType vertexIdType) {
    this.name = name;
    this.vertexIdType = vertexIdType;
  }

  public int numVertices() {
    return vertexKeys.size();
  }

  public int numEdges() {
    return edgeKeys.size();
  }

  /** Adds a vertex (properties take their defaults) and returns its index. */
  public synchronized int addVertex(Object key) {
    if (vertexIndex.containsKey(key)) {
      throw new IllegalArgumentException("vertex " + key + " already exists");
    }
    int i = vertexKeys.size();
    vertexKeys.add(key);
    vertexIndex.put(key, i);
    for (Column c : vertexProps.values()) {
      c.values.add(c.defaultValue);
    }
    if (vertexLabels != null) {
      vertexLabels.add(new LinkedHashSet<>());
    }
    out = null;
    return i;
  }

  /** Adds an edge between two vertex indexes and returns its index. */
  public synchronized int addEdge(long id, int from, int to) {
    if (edgeIndex.containsKey(id)) {
      throw new IllegalArgumentException("edge " + id + " already exists");
    }
    int i = edgeKeys.size();
    edgeKeys.add(id);
    edgeIndex.put(id, i);
    src.add(from);
    dst.add(to);
    for (Column c : edgeProps.values()) {
      c.values.add(c.defaultValue);
    }
    if (edgeLabels != null) {
      edgeLabels.add(null);
    }
    out = null;
    return i;
  }

  public Integer vertexIndexOrNull(Object key) {
    return vertexIndex.get(key);
  }

  public Integer edgeIndexOrNull(long id) {
    return edgeIndex.get(id);
  }

  /** The index of a vertex given by key (any form: number or string). */
  public int vertex(Object key) {
    Object k = Values.vertexKey(key, vertexIdType);
    Integer i = vertexIndex.get(k);
    if (i == null) {
      throw new NotFoundException("vertex " + key + " not found in graph " + name);
    }
    return i;
  }

  public int edge(Object key) {
    long id = key instanceof Number ? ((Number) key).longValue() : Long.parseLong(key.toString().trim());
    Integer i = edgeIndex.get(id);
    if (i == null) {
      throw new NotFoundException("edge " + key + " not found in graph " + name);
    }
    return i;
  }

  public long nextEdgeId() {
    long max = -1;
    for (Long id : edgeKeys) {
      max = Math.max(max, id);
    }
    return max + 1;
  }

  /** Edge indexes leaving vertex v, in edge order. */
  public synchronized List<Integer> outEdges(int v) {
    buildAdjacency();
    return out.get(v);
  }

  /** Edge indexes entering vertex v, in edge order. */
  public synchronized List<Integer> inEdges(int v) {
    buildAdjacency();
    return in.get(v);
  }

  private void buildAdjacency() {
    if (out != null) {
      return;
    }
    List<List<Integer>> o = new ArrayList<>();
    List<List<Integer>> n = new ArrayList<>();
    for (int v = 0; v < vertexKeys.size(); v++) {
      o.add(new ArrayList<>());
      n.add(new ArrayList<>());
    }
    for (int e = 0; e < edgeKeys.size(); e++) {
      o.get(src.get(e)).add(e);
      n.get(dst.get(e)).add(e);
    }
    out = o;
    in = n;
  }

  public Map<String, Column> props(EntityType type) {
    return type == EntityType.VERTEX ? vertexProps : edgeProps;
  }

  /** The key of an entity of this type at an index. */
  public Object keyAt(EntityType type, int index) {
    return type == EntityType.VERTEX ? vertexKeys.get(index) : edgeKeys.get(index);
  }

  public int indexOf(EntityType type, Object key) {
    return type == EntityType.VERTEX ? vertex(key) : edge(key);
  }

  public int size(EntityType type) {
    return type == EntityType.VERTEX ? numVertices() : numEdges();
  }

  public Column property(EntityType type, String propName) {
    Column c = props(type).get(propName);
    if (c == null) {
      throw new NotFoundException(type.name().toLowerCase() + " property " + propName + " not found in graph " + name);
    }
    return c;
  }

  /** Looks a property up among vertex properties first, then edge properties. */
  public Column anyProperty(String propName) {
    Column c = vertexProps.get(propName);
    if (c == null) {
      c = edgeProps.get(propName);
    }
    if (c == null) {
      throw new NotFoundException("property " + propName + " not found in graph " + name);
    }
    return c;
  }

  /** A full copy under another name (properties, labels, direction). */
  public synchronized GraphData copy(String newName) {
    GraphData g = new GraphData(newName, vertexIdType);
    g.directed = directed;
    g.config = config;
    g.configJson = configJson;
    for (Column c : vertexProps.values()) {
      g.vertexProps.put(c.name, c.copy(c.name));
    }
    for (Column c : edgeProps.values()) {
      g.edgeProps.put(c.name, c.copy(c.name));
    }
    g.vertexKeys.addAll(vertexKeys);
    g.vertexIndex.putAll(vertexIndex);
    g.edgeKeys.addAll(edgeKeys);
    g.edgeIndex.putAll(edgeIndex);
    g.src.addAll(src);
    g.dst.addAll(dst);
    if (vertexLabels != null) {
      g.vertexLabels = new ArrayList<>();
      for (Set<String> s : vertexLabels) {
        g.vertexLabels.add(new LinkedHashSet<>(s));
      }
    }
    if (edgeLabels != null) {
      g.edgeLabels = new ArrayList<>(edgeLabels);
    }
    return g;
  }

  /**
   * A copy holding only the kept vertices and edges (edges of dropped vertices are dropped as well).
   */
  public synchronized GraphData subgraph(String newName, boolean[] keepVertex, boolean[] keepEdge) {
    GraphData g = new GraphData(newName, vertexIdType);
    g.directed = directed;
    for (Column c : vertexProps.values()) {
      g.vertexProps.put(c.name, new Column(c.name, c.entityType, c.type, c.dimension, c.defaultValue,
          c.transientFlag, 0));
    }
    for (Column c : edgeProps.values()) {
      g.edgeProps.put(c.name, new Column(c.name, c.entityType, c.type, c.dimension, c.defaultValue,
          c.transientFlag, 0));
    }
    if (vertexLabels != null) {
      g.vertexLabels = new ArrayList<>();
    }
    if (edgeLabels != null) {
      g.edgeLabels = new ArrayList<>();
    }
    int[] newIndex = new int[numVertices()];
    for (int v = 0; v < numVertices(); v++) {
      newIndex[v] = -1;
      if (keepVertex[v]) {
        int nv = g.addVertex(vertexKeys.get(v));
        newIndex[v] = nv;
        for (Column c : vertexProps.values()) {
          g.vertexProps.get(c.name).set(nv, c.get(v));
        }
        if (vertexLabels != null) {
          g.vertexLabels.get(nv).addAll(vertexLabels.get(v));
        }
      }
    }
    for (int e = 0; e < numEdges(); e++) {
      if (keepEdge[e] && newIndex[src.get(e)] >= 0 && newIndex[dst.get(e)] >= 0) {
        int ne = g.addEdge(edgeKeys.get(e), newIndex[src.get(e)], newIndex[dst.get(e)]);
        for (Column c : edgeProps.values()) {
          g.edgeProps.get(c.name).set(ne, c.get(e));
        }
        if (edgeLabels != null) {
          g.edgeLabels.set(ne, edgeLabels.get(e));
        }
      }
    }
    return g;
  }

  /** The client's view of the graph (names, types and metadata; no values) in a session. */
  public synchronized Graph toPojo(URI baseUri, String sessionId) {
    GraphMetaData md = new GraphMetaData();
    md.setId(String.valueOf(creationTs));
    md.setNumVertices(numVertices());
    md.setNumEdges(numEdges());
    md.setMemoryMb(0);
    md.setDataSourceVersion(null);
    md.setConfig(config);
    md.setCreationRequestTimestamp(creationRequestTs);
    md.setCreationTimestamp(creationTs);
    md.setVertexIdType(vertexIdType);
    md.setEdgeIdType(IdType.LONG);
    md.setDirected(directed);

    VertexTable vt = new VertexTable("V", transientGraph);
    for (Column c : vertexProps.values()) {
      if (sees(sessionId, c)) {
        vt.addVertexProperty(c.name, propertyPojo(c, baseUri));
      }
    }
    if (vertexLabels != null) {
      vt.setVertexLabels(new Property(VERTEX_LABELS, EntityType.VERTEX,
          oracle.pgx.common.types.PropertyType.STRING_SET, 0, transientGraph, name, baseUri));
    }
    EdgeTable et = new EdgeTable("E", "V", "V", transientGraph);
    for (Column c : edgeProps.values()) {
      if (sees(sessionId, c)) {
        et.addEdgeProperty(c.name, propertyPojo(c, baseUri));
      }
    }
    if (edgeLabels != null) {
      et.setEdgeLabel(new Property(VERTEX_LABELS, EntityType.EDGE, oracle.pgx.common.types.PropertyType.STRING, 0,
          transientGraph, name, baseUri));
    }
    Map<String, VertexTable> vts = new LinkedHashMap<>();
    vts.put("V", vt);
    Map<String, EdgeTable> ets = new LinkedHashMap<>();
    ets.put("E", et);
    Graph g = new Graph(name, md, vts, ets, transientGraph, baseUri);
    g.setAgeMs(0);
    return g;
  }

  private boolean sees(String sessionId, Column c) {
    return publisher == null || publisher.equals(sessionId) || !c.transientFlag || c.published;
  }

  public Property propertyPojo(Column c, URI baseUri) {
    return new Property(c.name, c.entityType, c.type, c.dimension, c.transientFlag, name, baseUri);
  }
}
