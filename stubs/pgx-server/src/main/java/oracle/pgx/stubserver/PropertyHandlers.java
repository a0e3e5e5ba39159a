/*
 * Stand-in for the graph server (stubs/pgx-server): vertex and edge properties and their proxies.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.api.internal.PropertyValue;
import oracle.pgx.common.Entry;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.marshalers.PropertyProxyMarshaler;
import oracle.pgx.common.pojo.CombinePropertyRequest;
import oracle.pgx.common.pojo.CreatePropertyProxyRequest;
import oracle.pgx.common.pojo.CreatePropertyRequest;
import oracle.pgx.common.pojo.ExpandPropertyRequest;
import oracle.pgx.common.pojo.FillPropertyRequest;
import oracle.pgx.common.pojo.MovePropertyRequest;
import oracle.pgx.common.pojo.PropertyValuesPatchRequest;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.PaginatedPropertyProxy;
import oracle.pgx.config.LinkTemplate;

/**
 * Create, set, fill, rename, clone, expand, combine, publish and destroy properties; read single values;
 * page through values and top/bottom-k values with property proxies.
 */
final class PropertyHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.PROPERTIES_SELF, PropertyHandlers::create);
    r.future("DELETE", LinkTemplate.PROPERTY_SELF, PropertyHandlers::destroy);
    r.future("PATCH", LinkTemplate.PROPERTY_VALUES, PropertyHandlers::setValues);
    r.future("PUT", LinkTemplate.PROPERTY_FILL, PropertyHandlers::fill);
    r.future("PUT", LinkTemplate.PROPERTY_NAME, PropertyHandlers::rename);
    r.future("POST", LinkTemplate.PROPERTY_CLONE, PropertyHandlers::cloneProperty);
    r.future("POST", LinkTemplate.PROPERTY_EXPAND, PropertyHandlers::expand);
    r.future("POST", LinkTemplate.COMBINE_PROPERTIES, PropertyHandlers::combine);
    r.future("POST", LinkTemplate.PUBLISH_PROPERTY, c -> {
      column(c, c.arg(1), entityType(c)).published = true;
      return Json.VOID;
    });
    r.future("GET", LinkTemplate.PROPERTY_IS_PUBLISHED, c -> Json.entity(column(c, c.arg(1), entityType(c)).published));
    r.future("GET", LinkTemplate.PROPERTY_VALUE_SELF, PropertyHandlers::getValue);
    r.future("POST", LinkTemplate.PROPERTY_PROXIES_SELF, PropertyHandlers::createProxy);
    r.direct("GET", LinkTemplate.PROPERTY_PROXY_SELF, "/values", c -> {
      PaginatedPropertyProxy<Object> p = proxy(c);
      synchronized (p) {
        return Json.entries(p.getNextElements(start(c), size(c)));
      }
    });
    r.direct("GET", LinkTemplate.PROPERTY_PROXY_SELF, "/values/([^/]+)", c -> {
      PaginatedPropertyProxy<Object> p = proxy(c);
      return Json.bare(java.util.Collections.singletonMap("value", p.propertyProxy.getValueFor(c.arg(1))));
    });
    r.direct("GET", LinkTemplate.PROPERTY_PROXY_SELF, "/topKValues", c -> {
      PaginatedPropertyProxy<Object> p = proxy(c);
      synchronized (p) {
        return Json.entries(p.getNextTopElements(start(c), size(c), Integer.parseInt(c.query("k"))));
      }
    });
    r.direct("GET", LinkTemplate.PROPERTY_PROXY_SELF, "/bottomKValues", c -> {
      PaginatedPropertyProxy<Object> p = proxy(c);
      synchronized (p) {
        return Json.entries(p.getNextBottomElements(start(c), size(c), Integer.parseInt(c.query("k"))));
      }
    });
  }

  static int start(Call c) {
    return c.query("start") == null ? 0 : Integer.parseInt(c.query("start"));
  }

  static int size(Call c) {
    return c.query("size") == null ? Integer.MAX_VALUE : Integer.parseInt(c.query("size"));
  }

  private static PaginatedPropertyProxy<Object> proxy(Call c) {
    PaginatedPropertyProxy<Object> p = c.state().propertyProxies.get(c.arg(0));
    if (p == null) {
      throw new NotFoundException("property proxy " + c.arg(0) + " not found");
    }
    return p;
  }

  static GraphData graph(Call c) {
    return c.session().graph(c.state(), c.arg(0));
  }

  /** The entity type from the query, or null when not given. */
  private static EntityType entityType(Call c) {
    String t = c.query("entityType");
    return t == null || t.isEmpty() ? null : EntityType.valueOf(t.toUpperCase());
  }

  /** A property of the graph in arg 0; of the given entity type, or of either when null. */
  static Column column(Call c, String name, EntityType type) {
    GraphData g = graph(c);
    return type == null ? g.anyProperty(name) : g.property(type, name);
  }

  private static String checkFreeName(GraphData g, EntityType type, String name) {
    if (g.props(type).containsKey(name)) {
      throw new IllegalArgumentException(type.name().toLowerCase() + " property " + name + " already exists in graph "
          + g.name);
    }
    return name;
  }

  /** A new property name not used in the graph. */
  static String freeName(Call c, GraphData g, EntityType type) {
    String name;
    do {
      name = c.state().newName(type == EntityType.VERTEX ? "vertex_prop" : "edge_prop");
    } while (g.props(type).containsKey(name));
    return name;
  }

  private static String create(Call c) throws Exception {
    CreatePropertyRequest req = c.body(CreatePropertyRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      String name = req.name == null ? freeName(c, g, req.entityType) : checkFreeName(g, req.entityType, req.name);
      Column col = new Column(name, req.entityType, req.type, req.dimension, Column.zeroOf(req.type, req.dimension),
          true, g.size(req.entityType));
      g.props(req.entityType).put(name, col);
      return Json.bare(g.propertyPojo(col, c.baseUri()));
    }
  }

  private static String destroy(Call c) {
    GraphData g = graph(c);
    EntityType type = entityType(c);
    synchronized (g) {
      Column col = type == null ? (g.vertexProps.containsKey(c.arg(1)) ? g.vertexProps.get(c.arg(1))
          : g.edgeProps.get(c.arg(1))) : g.props(type).get(c.arg(1));
      if (col == null) {
        if (c.queryFlag("ignoreNotFound", false)) {
          return Json.VOID;
        }
        throw new NotFoundException("property " + c.arg(1) + " not found in graph " + g.name);
      }
      g.props(col.entityType).remove(col.name);
    }
    return Json.VOID;
  }

  private static String setValues(Call c) throws Exception {
    PropertyValuesPatchRequest req = c.body(PropertyValuesPatchRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      Column col = g.property(req.entityType, c.arg(1));
      if (req.defaultValue != null && req.defaultValue.getValue() != null) {
        Object dflt = Values.coerce(req.defaultValue.getValue(), col.type, col.dimension, g.vertexIdType);
        for (int i = 0; i < col.values.size(); i++) {
          col.set(i, dflt);
        }
      }
      // check all first so that a bad value changes nothing
      List<Object[]> updates = new ArrayList<>();
      if (req.items != null) {
        for (PropertyValue<?> pv : req.items) {
          int index = g.indexOf(req.entityType, pv.getKey());
          updates.add(new Object[] {index, Values.coerce(pv.getValue(), col.type, col.dimension, g.vertexIdType)});
        }
      }
      for (Object[] u : updates) {
        col.set((Integer) u[0], u[1]);
      }
    }
    return Json.VOID;
  }

  private static String fill(Call c) throws Exception {
    FillPropertyRequest req = c.body(FillPropertyRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      Column col = g.property(req.entityType, c.arg(1));
      Object v = Values.coerce(req.value == null ? null : req.value.getValue(), col.type, col.dimension, g.vertexIdType);
      for (int i = 0; i < col.values.size(); i++) {
        col.set(i, v);
      }
    }
    return Json.VOID;
  }

  private static String rename(Call c) throws Exception {
    MovePropertyRequest req = c.body(MovePropertyRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      Column col = g.property(req.entityType, c.arg(1));
      checkFreeName(g, req.entityType, req.newName);
      Map<String, Column> props = g.props(req.entityType);
      // keep the order of the properties
      List<Column> all = new ArrayList<>(props.values());
      props.clear();
      col.name = req.newName;
      for (Column x : all) {
        props.put(x.name, x);
      }
    }
    return Json.VOID;
  }

  private static String cloneProperty(Call c) throws Exception {
    MovePropertyRequest req = c.body(MovePropertyRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      Column col = g.property(req.entityType, c.arg(1));
      String name = req.newName == null ? freeName(c, g, req.entityType) : checkFreeName(g, req.entityType,
          req.newName);
      Column copy = col.copy(name);
      copy.transientFlag = true;
      copy.published = false;
      g.props(req.entityType).put(name, copy);
      return Json.bare(g.propertyPojo(copy, c.baseUri()));
    }
  }

  /** Splits a vector property into one scalar property per component. */
  private static String expand(Call c) throws Exception {
    ExpandPropertyRequest req = c.body(ExpandPropertyRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      Column col = g.property(req.entityType, c.arg(1));
      if (col.dimension == 0) {
        throw new IllegalArgumentException("property " + col.name + " is not a vector property");
      }
      String prefix = req.namePrefix == null ? col.name : req.namePrefix;
      List<Object> result = new ArrayList<>();
      for (int d = 0; d < col.dimension; d++) {
        String name = checkFreeName(g, req.entityType, prefix + "_" + d);
        Column part = new Column(name, col.entityType, col.type, 0, Column.zeroOf(col.type, 0), true, 0);
        for (Object v : col.values) {
          part.values.add(v == null ? null : ((List<?>) v).get(d));
        }
        g.props(req.entityType).put(name, part);
        result.add(g.propertyPojo(part, c.baseUri()));
      }
      return Json.bare(result);
    }
  }

  /** Joins scalar properties of one type into a vector property. */
  private static String combine(Call c) throws Exception {
    CombinePropertyRequest req = c.body(CombinePropertyRequest.class);
    GraphData g = graph(c);
    synchronized (g) {
      List<Column> parts = new ArrayList<>();
      for (String n : req.propertyNames) {
        Column p = g.property(req.entityType, n);
        if (p.dimension != 0 || (!parts.isEmpty() && p.type != parts.get(0).type)) {
          throw new IllegalArgumentException("properties to combine must be scalar properties of one type");
        }
        parts.add(p);
      }
      if (parts.isEmpty()) {
        throw new IllegalArgumentException("no properties to combine");
      }
      String name = req.name == null ? freeName(c, g, req.entityType) : checkFreeName(g, req.entityType, req.name);
      PropertyType type = parts.get(0).type;
      Column vec = new Column(name, req.entityType, type, parts.size(), Column.zeroOf(type, parts.size()), true, 0);
      for (int i = 0; i < g.size(req.entityType); i++) {
        List<Object> v = new ArrayList<>();
        for (Column p : parts) {
          v.add(p.get(i));
        }
        vec.values.add(v);
      }
      g.props(req.entityType).put(name, vec);
      return Json.bare(g.propertyPojo(vec, c.baseUri()));
    }
  }

  private static String getValue(Call c) throws Exception {
    GraphData g = graph(c);
    EntityType type = entityType(c);
    Column col = column(c, c.arg(1), type);
    int index = g.indexOf(col.entityType, c.arg(2));
    Object key = g.keyAt(col.entityType, index);
    PropertyValue<Object> pv = new PropertyValue<>(Values.toClient(col.get(index), col.type, col.dimension), key, nodeEdgeValueType(g, col.type), col.type,
        g.name, col.name, col.dimension > 0, c.baseUri());
    return Json.bare(pv);
  }

  /** The id type of vertex or edge values (null for other types). */
  static IdType nodeEdgeValueType(GraphData g, PropertyType type) {
    return type == PropertyType.VERTEX ? g.vertexIdType : type == PropertyType.EDGE ? IdType.LONG : null;
  }

  private static String createProxy(Call c) throws Exception {
    CreatePropertyProxyRequest req = c.body(CreatePropertyProxyRequest.class);
    GraphData g = c.session().graph(c.state(), req.graphName);
    ColumnProxy proxy;
    if (req.labelFlag) {
      if (req.entityType == EntityType.VERTEX ? g.vertexLabels == null : g.edgeLabels == null) {
        throw new NotFoundException("graph " + g.name + " has no " + req.entityType.name().toLowerCase() + " labels");
      }
      proxy = new ColumnProxy(g, req.entityType, null, c.baseUri());
    } else {
      proxy = new ColumnProxy(g, req.entityType, g.property(req.entityType, req.propName), c.baseUri());
    }
    return new PropertyProxyMarshaler<Object>(c.state().propertyProxies).marshal(proxy);
  }

  /**
   * The values of one property (or the labels, when no column is given) served page by page. The
   * client keeps a proxy for as long as it keeps the property, so the proxy reads the live values.
   */
  static final class ColumnProxy implements PropertyProxy<Object> {
    private final GraphData graph;
    private final EntityType entityType;
    private final Column column;
    private final URI baseUri;

    ColumnProxy(GraphData graph, EntityType entityType, Column column, URI baseUri) {
      this.graph = graph;
      this.entityType = entityType;
      this.column = column;
      this.baseUri = baseUri;
    }

    private Object valueAt(int i) {
      if (column != null) {
        return Values.toClient(column.get(i), column.type, column.dimension);
      }
      if (entityType == EntityType.VERTEX) {
        return new ArrayList<>(graph.vertexLabels.get(i));
      }
      return graph.edgeLabels.get(i);
    }

    @Override
    public long size() {
      return graph.size(entityType);
    }

    @Override
    public Object getValueFor(Object key) {
      synchronized (graph) {
        return valueAt(graph.indexOf(entityType, key));
      }
    }

    @Override
    public Iterable<Map.Entry<Object, Object>> getValues() {
      return () -> {
        List<Map.Entry<Object, Object>> all = new ArrayList<>();
        synchronized (graph) {
          for (int i = 0; i < graph.size(entityType); i++) {
            all.add(new Entry<>(graph.keyAt(entityType, i), valueAt(i)));
          }
        }
        return all.iterator();
      };
    }

    private List<Map.Entry<Object, Object>> sorted(Comparator<Object> order, int k) {
      if (getDimension() > 0) {
        throw new UnsupportedOperationException("top-k and bottom-k are not defined for vector properties");
      }
      List<Map.Entry<Object, Object>> all = new ArrayList<>();
      getValues().forEach(all::add);
      all.sort((a, b) -> order.compare(a.getValue(), b.getValue()));
      return all.subList(0, Math.min(k, all.size()));
    }

    @Override
    public Iterable<Map.Entry<Object, Object>> getTopKValues(int k) {
      return sorted(Values.ORDER.reversed(), k);
    }

    @Override
    public Iterable<Map.Entry<Object, Object>> getBottomKValues(int k) {
      return sorted(Values.ORDER, k);
    }

    @Override
    public IdType getKeyType() {
      return entityType == EntityType.VERTEX ? graph.vertexIdType : IdType.LONG;
    }

    @Override
    public PropertyType getPropertyType() {
      return column != null ? column.type : entityType == EntityType.VERTEX ? PropertyType.STRING_SET
          : PropertyType.STRING;
    }

    @Override
    public IdType getNodeEdgeValueType() {
      return nodeEdgeValueType(graph, getPropertyType());
    }

    @Override
    public int getDimension() {
      return column == null ? 0 : column.dimension;
    }

    @Override
    public URI getBaseUri() {
      return baseUri;
    }
  }
}
