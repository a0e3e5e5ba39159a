/*
 * Stand-in for the graph server (stubs/pgx-server): graph builders and change sets (uploaded changes,
 * then build).
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.api.internal.EdgeChanges;
import oracle.pgx.api.internal.VertexChanges;
import oracle.pgx.common.pojo.AddChangesRequest;
import oracle.pgx.common.types.ChangeType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ChangeTrackingMap.ChangeSetEntry;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.LinkTemplate;
import oracle.pgx.config.OnAddExistingElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@code CHANGES} collects the uploaded batches of a change set by name; {@code BUILD_GRAPH} applies
 * them to an empty graph (graph builder) or to a copy of the old graph (change set) and registers the
 * result as a new session graph.
 */
final class ChangeSetHandlers implements PgxStubServer.Area {
  private static final Logger LOG = LoggerFactory.getLogger(ChangeSetHandlers.class);

  @Override
  public void register(Router r) {
    r.future("PATCH", LinkTemplate.CHANGES, ChangeSetHandlers::addChanges);
    r.future("POST", LinkTemplate.BUILD_GRAPH, ChangeSetHandlers::build);
  }

  private static String addChanges(Call c) throws Exception {
    Session s = c.session();
    AddChangesRequest req = c.body(AddChangesRequest.class);
    GraphData old = req.graphName == null ? null : s.graph(c.state(), req.graphName);
    if (req.vertexIdType == null) {
      req.vertexIdType = old != null ? old.vertexIdType : IdType.LONG;
    }
    if (req.vertexPropTypes == null) {
      req.vertexPropTypes = new HashMap<>();
    }
    if (req.edgePropTypes == null) {
      req.edgePropTypes = new HashMap<>();
    }
    if (req.vertexChanges == null) {
      req.vertexChanges = new ArrayList<>();
    }
    if (req.edgeChanges == null) {
      req.edgeChanges = new ArrayList<>();
    }
    req.fixTypes();
    synchronized (s) {
      ChangeSetData cs = s.changeSets.computeIfAbsent(req.changeSetName, ChangeSetData::new);
      cs.add(req);
    }
    return Json.VOID;
  }

  private static String build(Call c) throws Exception {
    Session s = c.session();
    JsonNode t = c.tree();
    String changeSetName = t.path("changeSetName").asText(null);
    String oldName = t.hasNonNull("oldGraphName") ? t.get("oldGraphName").asText() : null;
    String newName = t.hasNonNull("newGraphName") ? t.get("newGraphName").asText() : null;
    ChangeSetData cs;
    synchronized (s) {
      cs = s.changeSets.remove(changeSetName);
    }
    if (cs == null) {
      cs = new ChangeSetData(changeSetName);
    }
    GraphData old = oldName == null ? null : s.graph(c.state(), oldName);
    IdType idType = old != null ? old.vertexIdType
        : t.hasNonNull("vertexIdType") ? IdType.valueOf(t.get("vertexIdType").asText())
        : cs.vertexIdType != null ? cs.vertexIdType : IdType.LONG;
    String name = newName != null ? newName : s.freeGraphName(c.state(), old != null ? old.name : "graph");
    GraphData g = old != null ? copyOf(old, name) : new GraphData(name, idType);
    addPropertyTypes(g, EntityType.VERTEX, cs.vertexPropTypes, readTypes(t.get("vertexPropTypes")));
    addPropertyTypes(g, EntityType.EDGE, cs.edgePropTypes, readTypes(t.get("edgePropTypes")));
    g = cs.applyTo(g, old != null);
    g.name = name;
    g.transientGraph = true;
    g.sessions.add(s.id);
    s.addGraph(c.state(), g);
    return GraphHandlers.graphJson(c, g);
  }

  private static GraphData copyOf(GraphData old, String name) {
    GraphData g = old.copy(name);
    g.config = null;
    return g;
  }

  private static Map<String, PropertyType> readTypes(JsonNode node) {
    Map<String, PropertyType> types = new LinkedHashMap<>();
    if (node != null && node.isObject()) {
      node.fields().forEachRemaining(e -> types.put(e.getKey(), PropertyType.fromKey(e.getValue().asText())));
    }
    return types;
  }

  @SafeVarargs
  private static void addPropertyTypes(GraphData g, EntityType type, Map<String, PropertyType>... typeMaps) {
    for (Map<String, PropertyType> types : typeMaps) {
      for (Map.Entry<String, PropertyType> e : types.entrySet()) {
        Column existing = g.props(type).get(e.getKey());
        if (existing == null) {
          g.props(type).put(e.getKey(), new Column(e.getKey(), type, e.getValue(), 0, Column.zeroOf(e.getValue(), 0),
              false, g.size(type)));
        } else if (existing.type != e.getValue()) {
          throw new IllegalArgumentException(type.name().toLowerCase() + " property " + e.getKey() + " has type "
              + existing.type.toKey() + ", not " + e.getValue().toKey());
        }
      }
    }
  }

  /** The changes uploaded under one change set name, in upload order. */
  static final class ChangeSetData {
    final String name;
    final List<ChangeSetEntry<?, VertexChanges>> vertexChanges = new ArrayList<>();
    final List<ChangeSetEntry<Long, EdgeChanges>> edgeChanges = new ArrayList<>();
    final Map<String, PropertyType> vertexPropTypes = new LinkedHashMap<>();
    final Map<String, PropertyType> edgePropTypes = new LinkedHashMap<>();
    IdType vertexIdType;
    OnAddExistingElement vertexPolicy = OnAddExistingElement.ERROR;
    OnAddExistingElement edgePolicy = OnAddExistingElement.ERROR;
    IdGenerationStrategy vertexIds = IdGenerationStrategy.USER_IDS;
    IdGenerationStrategy edgeIds = IdGenerationStrategy.AUTO_GENERATED;

    ChangeSetData(String name) {
      this.name = name;
    }

    void add(AddChangesRequest req) {
      vertexChanges.addAll(req.vertexChanges);
      edgeChanges.addAll(req.edgeChanges);
      vertexPropTypes.putAll(req.vertexPropTypes);
      edgePropTypes.putAll(req.edgePropTypes);
      vertexIdType = req.vertexIdType;
      if (req.addExistingVertexPolicy != null) {
        vertexPolicy = req.addExistingVertexPolicy;
      }
      if (req.addExistingEdgePolicy != null) {
        edgePolicy = req.addExistingEdgePolicy;
      }
      if (req.vertexIdGenerationStrategy != null) {
        vertexIds = req.vertexIdGenerationStrategy;
      }
      if (req.edgeIdGenerationStrategy != null) {
        edgeIds = req.edgeIdGenerationStrategy;
      }
    }

    /** Applies the changes to g (a new graph, or a copy of the old one) and returns the result. */
    GraphData applyTo(GraphData g, boolean onOldGraph) throws Exception {
      Map<Object, Object> vertexIdMap = new HashMap<>();
      List<Object> removedVertexKeys = new ArrayList<>();
      long nextVertexId = 0;
      if (onOldGraph && vertexIds == IdGenerationStrategy.AUTO_GENERATED && g.vertexIdType != IdType.STRING) {
        for (Object k : g.vertexKeys) {
          nextVertexId = Math.max(nextVertexId, ((Number) k).longValue() + 1);
        }
      }
      for (ChangeSetEntry<?, VertexChanges> entry : vertexChanges) {
        Object key = Values.vertexKey(entry.getKey(), g.vertexIdType);
        ChangeType type = entry.getChangeType();
        if (type == ChangeType.REMOVE) {
          removedVertexKeys.add(key);
          continue;
        }
        Integer index = g.vertexIndexOrNull(key);
        if (type == ChangeType.ADD) {
          if (onOldGraph && vertexIds == IdGenerationStrategy.AUTO_GENERATED && g.vertexIdType != IdType.STRING) {
            Object newKey = Values.vertexKey(nextVertexId++, g.vertexIdType);
            vertexIdMap.put(key, newKey);
            key = newKey;
            index = null;
          }
          if (index != null) {
            if (onExisting(vertexPolicy, "vertex", key)) {
              continue;
            }
          } else {
            index = g.addVertex(key);
          }
        } else if (index == null) {
          throw new IllegalArgumentException("vertex " + key + " to modify does not exist");
        }
        apply(g, EntityType.VERTEX, index, entry.getValue());
      }

      long nextEdgeId = g.nextEdgeId();
      List<Long> removedEdges = new ArrayList<>();
      for (ChangeSetEntry<Long, EdgeChanges> entry : edgeChanges) {
        long id = entry.getKey();
        ChangeType type = entry.getChangeType();
        if (type == ChangeType.REMOVE) {
          removedEdges.add(id);
          continue;
        }
        EdgeChanges ch = entry.getValue();
        Integer index = g.edgeIndexOrNull(id);
        if (type == ChangeType.ADD) {
          if (onOldGraph && edgeIds == IdGenerationStrategy.AUTO_GENERATED) {
            id = nextEdgeId++;
            index = null;
          }
          if (index != null) {
            if (onExisting(edgePolicy, "edge", id)) {
              continue;
            }
          } else {
            int from = g.vertex(mapped(vertexIdMap, Values.vertexKey(ch.getSrcId(), g.vertexIdType)));
            int to = g.vertex(mapped(vertexIdMap, Values.vertexKey(ch.getDstId(), g.vertexIdType)));
            index = g.addEdge(id, from, to);
          }
        } else if (index == null) {
          throw new IllegalArgumentException("edge " + id + " to modify does not exist");
        }
        apply(g, EntityType.EDGE, index, ch);
        if (ch != null && ch.getLabelChange() != null) {
          if (g.edgeLabels == null) {
            g.edgeLabels = new ArrayList<>();
            for (int e = 0; e < g.numEdges(); e++) {
              g.edgeLabels.add(null);
            }
          }
          g.edgeLabels.set(index, ch.getLabelChange());
        }
      }

      if (removedVertexKeys.isEmpty() && removedEdges.isEmpty()) {
        return g;
      }
      boolean[] keepV = new boolean[g.numVertices()];
      java.util.Arrays.fill(keepV, true);
      for (Object k : removedVertexKeys) {
        keepV[g.vertex(k)] = false;
      }
      boolean[] keepE = new boolean[g.numEdges()];
      java.util.Arrays.fill(keepE, true);
      for (Long id : removedEdges) {
        keepE[g.edge(id)] = false;
      }
      return g.subgraph(g.name, keepV, keepE);
    }

    private static Object mapped(Map<Object, Object> map, Object key) {
      Object k = map.get(key);
      return k != null ? k : key;
    }

    /** What to do when an added element exists: true means skip the entry. */
    private static boolean onExisting(OnAddExistingElement policy, String what, Object key) {
      switch (policy) {
        case ERROR:
          throw new IllegalArgumentException(what + " " + key + " already exists");
        case WARN:
          LOG.warn("{} {} already exists; the addition is ignored", what, key);
          return true;
        default:
          return true;
      }
    }

    private static void apply(GraphData g, EntityType type, int index, Object changes) throws Exception {
      if (changes == null) {
        return;
      }
      Map<String, Object> updates = type == EntityType.VERTEX ? ((VertexChanges) changes).getPropertyUpdates()
          : ((EdgeChanges) changes).getPropertyUpdates();
      for (Map.Entry<String, Object> u : updates.entrySet()) {
        Column col = g.property(type, u.getKey());
        col.set(index, Values.coerce(u.getValue(), col.type, col.dimension, g.vertexIdType));
      }
      if (type == EntityType.VERTEX) {
        VertexChanges vc = (VertexChanges) changes;
        if (!vc.getAddedLabels().isEmpty() || !vc.getRemovedLabels().isEmpty()) {
          if (g.vertexLabels == null) {
            g.vertexLabels = new ArrayList<>();
            for (int v = 0; v < g.numVertices(); v++) {
              g.vertexLabels.add(new LinkedHashSet<>());
            }
          }
          g.vertexLabels.get(index).addAll(vc.getAddedLabels());
          g.vertexLabels.get(index).removeAll(vc.getRemovedLabels());
        }
      }
    }
  }
}
