/*
 * Stand-in for the graph server (stubs/pgx-server): vertex, edge and scalar collections, partitions
 * (components) and the collection proxies.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxVertex;
import oracle.pgx.api.VertexCollection;
import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.api.internal.ComponentsProxy;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.Self;
import oracle.pgx.common.marshalers.CollectionProxyMarshaler;
import oracle.pgx.common.marshalers.ComponentsProxyMarshaler;
import oracle.pgx.common.pojo.CloneCollectionRequest;
import oracle.pgx.common.pojo.ContainsElementRequest;
import oracle.pgx.common.pojo.CreateCollectionProxyRequest;
import oracle.pgx.common.pojo.CreateComponentsProxyRequest;
import oracle.pgx.common.pojo.ExtractTopKRequest;
import oracle.pgx.common.pojo.ModifyCollectionRequest;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.LinkTemplate;

/**
 * Collections of a session: create (empty, from a filter, from a component, scalar), add, remove,
 * clear, contains, clone, to-mutable, destroy, list; partitions by a component property; proxies to
 * page through elements.
 */
final class CollectionHandlers implements PgxStubServer.Area {

  /** A partition: vertices grouped by the value of a long/int component property. */
  static final class Components implements ComponentsProxy {
    final String namespace;
    final GraphData graph;
    final String propertyName;
    final long size;
    final Map<Object, Long> componentOf = new java.util.HashMap<>();
    final List<List<Object>> members = new ArrayList<>();
    final URI baseUri;

    Components(String namespace, GraphData graph, Column prop, long size, URI baseUri) {
      this.namespace = namespace;
      this.graph = graph;
      this.propertyName = prop.name;
      this.size = size;
      this.baseUri = baseUri;
      for (int i = 0; i < size; i++) {
        members.add(new ArrayList<>());
      }
      for (int v = 0; v < graph.numVertices(); v++) {
        Object value = prop.get(v);
        long id = value == null ? -1 : ((Number) value).longValue();
        if (id < 0 || id >= size) {
          throw new IllegalArgumentException("component id " + value + " of vertex " + graph.vertexKeys.get(v)
              + " is outside 0.." + (size - 1));
        }
        componentOf.put(graph.vertexKeys.get(v), id);
        members.get((int) id).add(graph.vertexKeys.get(v));
      }
    }

    @Override
    public String getComponentNamespace() {
      return namespace;
    }

    @Override
    public <ID> Iterator<VertexCollection<ID>> getVertexCollectionIterator(PgxGraph g,
        Function<ID, PgxVertex<ID>> vertexCreator) {
      // Every call throws UnsupportedOperationException instead of returning the iterator of
      // vertex collections that the signature promises. Component members can only be read by
      // creating a collection proxy with isComponentCollection set.
      throw new UnsupportedOperationException("the stand-in pages components through collection proxies");
    }

    @Override
    public long size() {
      return size;
    }

    @Override
    public String getPropertyName() {
      return propertyName;
    }

    @Override
    public long getComponentIdForNode(Object nodeKey) {
      Long id = componentOf.get(Values.vertexKey(nodeKey, graph.vertexIdType));
      if (id == null) {
        throw new NotFoundException("vertex " + nodeKey + " not found in graph " + graph.name);
      }
      return id;
    }

    @Override
    public URI getBaseUri() {
      return baseUri;
    }
  }

  /** Per-session partitions by namespace, and the components proxies by id. */
  static final class ComponentState {
    final Map<String, Components> byNamespace = new ConcurrentHashMap<>();
    final Map<String, ComponentsProxy> proxies = new ConcurrentHashMap<>();
  }

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.COLLECTIONS_SELF, CollectionHandlers::create);
    r.future("GET", LinkTemplate.COLLECTIONS_SELF, c -> {
      Session s = c.session();
      String graphName = c.query("graphName");
      List<Object> infos = new ArrayList<>();
      synchronized (s) {
        for (CollectionData d : s.collections.values()) {
          if (graphName == null || graphName.equals(d.graphName)) {
            infos.add(d.toInfo(c.baseUri()));
          }
        }
      }
      return Json.items(infos);
    });
    r.future("GET", LinkTemplate.COLLECTION_INFO_SELF, c -> Json.bare(collection(c).toInfo(c.baseUri())));
    r.future("DELETE", LinkTemplate.COLLECTION_INFO_SELF, c -> {
      Session s = c.session();
      synchronized (s) {
        if (s.collections.remove(c.arg(0)) == null && !c.queryFlag("ignoreNotFound", false)) {
          throw new NotFoundException("collection " + c.arg(0) + " not found");
        }
      }
      return Json.VOID;
    });
    r.future("PATCH", LinkTemplate.COLLECTION_ELEMENTS, CollectionHandlers::modify);
    r.future("DELETE", LinkTemplate.COLLECTION_ELEMENTS, c -> {
      CollectionData d = mutable(collection(c));
      synchronized (d) {
        d.elements.clear();
      }
      return Json.bare(d.name);
    });
    r.future("POST", LinkTemplate.COLLECTION_CONTAINS, c -> {
      CollectionData d = collection(c);
      ContainsElementRequest req = c.body(ContainsElementRequest.class);
      return Json.entity(d.snapshot().contains(element(c, d, req.element)));
    });
    r.future("POST", LinkTemplate.COLLECTION_CLONE, c -> copy(c, false));
    r.future("POST", LinkTemplate.COLLECTION_TO_MUTABLE, c -> copy(c, true));
    r.future("GET", LinkTemplate.COLLECTION_IS_MUTABLE, c -> Json.entity(collection(c).mutable));
    r.future("POST", LinkTemplate.COLLECTION_PROXIES_SELF, CollectionHandlers::createProxy);
    r.direct("GET", LinkTemplate.COLLECTION_PROXY_SELF, "/elements", c -> {
      oracle.pgx.common.util.PaginatedCollectionProxy p = c.state().collectionProxies.get(c.arg(0));
      if (p == null) {
        throw new NotFoundException("collection proxy " + c.arg(0) + " not found");
      }
      synchronized (p) {
        return Json.items(p.getNextElements(PropertyHandlers.start(c), PropertyHandlers.size(c)));
      }
    });

    r.future("POST", LinkTemplate.COMPONENTS_PROXIES_SELF, CollectionHandlers::createComponents);
    r.direct("GET", LinkTemplate.COMPONENTS_PROXY_SELF, "/componentIds/([^/]+)", c -> {
      ComponentsProxy p = components(c).proxies.get(c.arg(0));
      if (p == null) {
        throw new NotFoundException("components proxy " + c.arg(0) + " not found");
      }
      return Json.bare(new Self(p.getComponentIdForNode(c.arg(1))));
    });
    r.future("POST", LinkTemplate.COMPONENT_CONTAINS, c -> {
      Components comp = component(c, c.arg(0));
      ContainsElementRequest req = c.body(ContainsElementRequest.class);
      Object key = Values.vertexKey(req.element, comp.graph.vertexIdType);
      return Json.entity(comp.members.get(componentIndex(comp, c.arg(1))).contains(key));
    });
    r.future("DELETE", LinkTemplate.COMPONENT_STORAGE_SELF, c -> {
      if (components(c).byNamespace.remove(c.arg(0)) == null && !c.queryFlag("ignoreNotFound", false)) {
        throw new NotFoundException("partition " + c.arg(0) + " not found");
      }
      return Json.VOID;
    });
  }

  static ComponentState components(Call c) {
    return c.session().area("components", ComponentState::new);
  }

  private static Components component(Call c, String namespace) {
    Components comp = components(c).byNamespace.get(namespace);
    if (comp == null) {
      throw new NotFoundException("partition " + namespace + " not found");
    }
    return comp;
  }

  private static int componentIndex(Components comp, Object id) {
    long i = id instanceof Number ? ((Number) id).longValue() : Long.parseLong(id.toString());
    if (i < 0 || i >= comp.size) {
      throw new IllegalArgumentException("partition " + comp.namespace + " has no component " + i);
    }
    return (int) i;
  }

  static CollectionData collection(Call c) {
    return collection(c.session(), c.arg(0));
  }

  static CollectionData collection(Session s, String name) {
    synchronized (s) {
      CollectionData d = s.collections.get(name);
      if (d == null) {
        throw new NotFoundException("collection " + name + " not found");
      }
      return d;
    }
  }

  private static CollectionData mutable(CollectionData d) {
    if (!d.mutable) {
      throw new IllegalStateException("collection " + d.name + " is not mutable");
    }
    return d;
  }

  /** Registers a collection under a new or free name and answers its info. */
  static String add(Call c, CollectionData d) throws Exception {
    Session s = c.session();
    synchronized (s) {
      if (s.collections.containsKey(d.name)) {
        throw new IllegalArgumentException("collection " + d.name + " already exists");
      }
      s.collections.put(d.name, d);
    }
    return Json.bare(d.toInfo(c.baseUri()));
  }

  private static String freeName(Call c, String given) {
    return given != null ? given : c.state().newName("collection");
  }

  private static String create(Call c) throws Exception {
    JsonNode t = c.tree();
    CollectionType type = t.hasNonNull("type") ? CollectionType.valueOf(t.get("type").asText())
        : CollectionType.SET;
    String name = freeName(c, t.hasNonNull("collectionName") ? t.get("collectionName").asText() : null);
    if (t.path("fromComponent").asBoolean(false)) {
      Components comp = component(c, t.get("componentStorageName").asText());
      CollectionData d = new CollectionData(name, comp.graph.name, EntityType.VERTEX, PropertyType.VERTEX,
          CollectionType.SET);
      d.addAll(comp.members.get(componentIndex(comp, t.path("componentId").asLong())));
      return add(c, d);
    }
    if (t.path("isScalarCollection").asBoolean(false)) {
      PropertyType content = PropertyType.fromKey(t.get("contentType").asText());
      return add(c, new CollectionData(name, null, content.toEntityType().orElse(null), content, type));
    }
    GraphData g = c.session().graph(c.state(), t.get("graphName").asText());
    if (t.path("fromFilter").asBoolean(false)) {
      Filters.Selection sel = FilterExpressions.select(c, g, t.get("filter"));
      CollectionData d = new CollectionData(name, g.name, sel.entityType, sel.entityType.toPropertyType(), type);
      d.addAll(sel.keys);
      return add(c, d);
    }
    EntityType et = EntityType.valueOf(t.get("elementType").asText());
    return add(c, new CollectionData(name, g.name, et, et.toPropertyType(), type));
  }

  /** An element the client sent, in the class of the collection's elements; vertices/edges must exist. */
  private static Object element(Call c, CollectionData d, Object raw) throws Exception {
    if (d.graphName != null) {
      GraphData g = c.session().graph(c.state(), d.graphName);
      return g.keyAt(d.entityType, g.indexOf(d.entityType, raw));
    }
    return Values.coerce(raw, d.contentType, 0, null);
  }

  private static String modify(Call c) throws Exception {
    CollectionData d = mutable(collection(c));
    ModifyCollectionRequest req = c.body(ModifyCollectionRequest.class);
    List<?> raw = req.values == null ? Collections.emptyList() : JsonUtil.fromJson(req.values, List.class);
    List<Object> items = new ArrayList<>();
    for (Object o : raw) {
      items.add(element(c, d, o));
    }
    if (Boolean.TRUE.equals(req.remove)) {
      d.removeAll(items);
    } else {
      d.addAll(items);
    }
    return Json.bare(d.name);
  }

  private static String copy(Call c, boolean toMutable) throws Exception {
    CollectionData d = collection(c);
    CloneCollectionRequest req = c.body(CloneCollectionRequest.class);
    CollectionData copy = d.copy(freeName(c, req.newCollectionName));
    copy.mutable = toMutable || d.mutable;
    return add(c, copy);
  }

  private static String createProxy(Call c) throws Exception {
    CreateCollectionProxyRequest req = c.body(CreateCollectionProxyRequest.class);
    List<Object> elements;
    CollectionType type;
    if (Boolean.TRUE.equals(req.isComponentCollection)) {
      Components comp = component(c, req.collectionNamespace);
      elements = new ArrayList<>(comp.members.get(componentIndex(comp, req.id)));
      type = CollectionType.SET;
    } else {
      CollectionData d = collection(c.session(), req.collectionName);
      elements = d.snapshot();
      type = d.type;
    }
    URI base = c.baseUri();
    CollectionProxy proxy = new CollectionProxy() {
      @Override
      public int size() {
        return elements.size();
      }

      @Override
      public CollectionType getType() {
        return type;
      }

      @Override
      public Iterator<Object> iterator() {
        return elements.iterator();
      }

      @Override
      public URI getBaseUri() {
        return base;
      }
    };
    return new CollectionProxyMarshaler(c.state().collectionProxies).marshal(proxy);
  }

  private static String createComponents(Call c) throws Exception {
    CreateComponentsProxyRequest req = c.body(CreateComponentsProxyRequest.class);
    GraphData g = c.session().graph(c.state(), req.graphName);
    Column prop = g.property(EntityType.VERTEX, req.propName);
    if (prop.type != PropertyType.LONG && prop.type != PropertyType.INTEGER) {
      throw new IllegalArgumentException("component property " + prop.name + " must be of type long or integer");
    }
    ComponentState cs = components(c);
    Components comp;
    synchronized (g) {
      comp = new Components(c.state().newName("partition"), g, prop, req.numComponents, c.baseUri());
    }
    cs.byNamespace.put(comp.namespace, comp);
    return new ComponentsProxyMarshaler(cs.proxies).marshal(comp);
  }

  /** Extracting the top-k entries of a map into a collection (by value, largest first). */
  static String extractTopK(Call c, MapData map) throws Exception {
    ExtractTopKRequest req = c.body(ExtractTopKRequest.class);
    CollectionData d = mutable(collection(c.session(), req.collectionName));
    List<Map.Entry<Object, Object>> entries = map.snapshot();
    entries.sort((a, b) -> Values.ORDER.compare(b.getValue(), a.getValue()));
    List<Object> keys = new ArrayList<>();
    for (int i = 0; i < Math.min(req.k, entries.size()); i++) {
      keys.add(entries.get(i).getKey());
    }
    d.addAll(keys);
    return Json.VOID;
  }
}
