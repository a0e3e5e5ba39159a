/*
 * Stand-in for the graph server (stubs/pgx-server): graph and session maps and their proxies.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.Self;
import oracle.pgx.common.marshalers.MapProxyMarshaler;
import oracle.pgx.common.marshalers.PropertyTypedObjectMarshaler;
import oracle.pgx.common.pojo.CreateMapProxyRequest;
import oracle.pgx.common.pojo.CreateMapRequest;
import oracle.pgx.common.pojo.MapInfo;
import oracle.pgx.common.pojo.PropertyTypedObject;
import oracle.pgx.common.pojo.TypedMapEntry;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.PaginatedMapProxy;
import oracle.pgx.config.LinkTemplate;

/**
 * Create, put, remove and destroy maps; read them through map proxies (size, get, contains, entries,
 * keys); extract the top-k keys into a collection.
 */
final class MapHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.MAPS_SELF, MapHandlers::create);
    r.future("DELETE", LinkTemplate.MAP_SELF, c -> {
      Session s = c.session();
      synchronized (s) {
        if (s.maps.remove(c.arg(0)) == null && !c.queryFlag("ignoreNotFound", false)) {
          throw new NotFoundException("map " + c.arg(0) + " not found");
        }
      }
      return Json.VOID;
    });
    r.future("PUT", LinkTemplate.MAP_ENTRY_SELF, MapHandlers::put);
    r.future("PATCH", LinkTemplate.MAP_ENTRIES, c -> {
      MapData m = map(c);
      Object key = key(c, m, c.body(PropertyTypedObject.class));
      synchronized (m) {
        boolean had = m.entries.containsKey(key);
        m.entries.remove(key);
        return Json.entity(had);
      }
    });
    r.future("POST", LinkTemplate.MAP_EXTRACT_TOPK, c -> CollectionHandlers.extractTopK(c, map(c)));
    r.future("POST", LinkTemplate.MAP_PROXIES_SELF, MapHandlers::createProxy);
    r.direct("GET", LinkTemplate.MAP_PROXY_SELF, "/entries", c -> {
      PaginatedMapProxy<Object, Object> p = proxy(c);
      synchronized (p) {
        return Json.entries(p.getNextEntrySetElements(PropertyHandlers.start(c), PropertyHandlers.size(c),
            c.baseUri()));
      }
    });
    r.direct("GET", LinkTemplate.MAP_PROXY_SELF, "/keys", c -> {
      PaginatedMapProxy<Object, Object> p = proxy(c);
      List<Object> keys = new ArrayList<>();
      synchronized (p) {
        for (Object k : p.getNextKeySetElements(PropertyHandlers.start(c), PropertyHandlers.size(c))) {
          keys.add(new PaginatedMapProxy.KeyWrapper<>(k, c.baseUri(), c.arg(0)));
        }
      }
      return Json.items(keys);
    });
    r.direct("GET", LinkTemplate.MAP_PROXY_SELF, "/keys/([^/]+)", c -> {
      PaginatedMapProxy<Object, Object> p = proxy(c);
      Object key = p.mapProxy.getParsedKey(c.arg(1));
      if (!p.mapProxy.containsKey(key)) {
        throw new NotFoundException("key " + c.arg(1) + " not found in map " + p.mapProxy.getMapName());
      }
      return Json.bare(new PaginatedMapProxy.KeyWrapper<>(key, c.baseUri(), c.arg(0)));
    });
    r.direct("GET", LinkTemplate.MAP_PROXY_SELF, "/keys/([^/]+)/value", c -> {
      PaginatedMapProxy<Object, Object> p = proxy(c);
      // like Map.get: an absent key has the value null
      Object key = p.mapProxy.getParsedKey(c.arg(1));
      return Json.bare(Collections.singletonMap("value", p.mapProxy.get(key)));
    });
  }

  private static PaginatedMapProxy<Object, Object> proxy(Call c) {
    PaginatedMapProxy<Object, Object> p = c.state().mapProxies.get(c.arg(0));
    if (p == null) {
      throw new NotFoundException("map proxy " + c.arg(0) + " not found");
    }
    return p;
  }

  static MapData map(Call c) {
    return map(c.session(), c.arg(0));
  }

  static MapData map(Session s, String name) {
    synchronized (s) {
      MapData m = s.maps.get(name);
      if (m == null) {
        throw new NotFoundException("map " + name + " not found");
      }
      return m;
    }
  }

  /** The id type of vertex/edge keys or values of a map (null for other types). */
  private static IdType entityIdType(Call c, MapData m, PropertyType t) {
    if (!t.isNodeOrEdge()) {
      return null;
    }
    if (t == PropertyType.EDGE) {
      return IdType.LONG;
    }
    return m.graphName == null ? IdType.LONG : c.session().graph(c.state(), m.graphName).vertexIdType;
  }

  /** A key or value as stored: in the class of its type (vertex/edge as keys of the graph). */
  private static Object convert(Call c, MapData m, PropertyType t, Object raw) throws Exception {
    if (raw == null) {
      return null;
    }
    IdType idType = entityIdType(c, m, t);
    Object v = Values.coerce(raw, t, 0, idType);
    if (t.isNodeOrEdge() && m.graphName != null) {
      GraphData g = c.session().graph(c.state(), m.graphName);
      g.indexOf(t.toEntityType().get(), v);
    }
    return v;
  }

  private static Object key(Call c, MapData m, PropertyTypedObject typed) throws Exception {
    Object raw = JsonUtil.fromJson(typed.value, Object.class);
    return convert(c, m, m.keyType, raw);
  }

  private static String create(Call c) throws Exception {
    CreateMapRequest req = c.body(CreateMapRequest.class);
    Session s = c.session();
    String name = req.mapName != null ? req.mapName : c.state().newName("map");
    String graphName = null;
    if (!req.isSessionMap) {
      graphName = s.graph(c.state(), req.graphName).name;
    }
    MapData m = new MapData(name, graphName, req.keyType, req.valType);
    synchronized (s) {
      if (s.maps.containsKey(name)) {
        throw new IllegalArgumentException("map " + name + " already exists");
      }
      s.maps.put(name, m);
    }
    if (req.isSessionMap) {
      MapInfo info = new MapInfo(name, null, c.baseUri());
      info.name = name;
      info.keyType = m.keyType;
      info.valueType = m.valueType;
      return Json.bare(info);
    }
    return Json.bare(new Self(name));
  }

  private static String put(Call c) throws Exception {
    MapData m = map(c);
    TypedMapEntry entry = c.body(TypedMapEntry.class);
    Object key = key(c, m, entry.key);
    Object value = convert(c, m, m.valueType, JsonUtil.fromJson(entry.value.value, Object.class));
    Object old;
    synchronized (m) {
      old = m.entries.put(key, value);
    }
    return old == null ? "" : new PropertyTypedObjectMarshaler<Object>().marshal(old);
  }

  private static String createProxy(Call c) throws Exception {
    CreateMapProxyRequest req = c.body(CreateMapProxyRequest.class);
    MapData m = map(c.session(), req.mapName);
    List<Map.Entry<Object, Object>> entries = m.snapshot();
    IdType keyIdType = entityIdType(c, m, m.keyType);
    IdType valueIdType = entityIdType(c, m, m.valueType);
    URI base = c.baseUri();
    MapProxy<Object, Object> proxy = new MapProxy<Object, Object>() {
      private Map.Entry<Object, Object> find(Object key) {
        for (Map.Entry<Object, Object> e : entries) {
          if (e.getKey().equals(key)) {
            return e;
          }
        }
        return null;
      }

      @Override
      public int size() {
        return entries.size();
      }

      @Override
      public Object get(Object key) {
        Map.Entry<Object, Object> e = find(key);
        return e == null ? null : e.getValue();
      }

      @Override
      public boolean containsKey(Object key) {
        return find(key) != null;
      }

      @Override
      public Iterable<Map.Entry<Object, Object>> entries() {
        return entries;
      }

      @Override
      public Iterable<Object> keys() {
        List<Object> keys = new ArrayList<>();
        entries.forEach(e -> keys.add(e.getKey()));
        return keys;
      }

      @Override
      public PropertyType getKeyType() {
        return m.keyType;
      }

      @Override
      public IdType getKeyNodeEdgeValueType() {
        return keyIdType;
      }

      @Override
      public PropertyType getValueType() {
        return m.valueType;
      }

      @Override
      public IdType getValueNodeEdgeValueType() {
        return valueIdType;
      }

      @Override
      public URI getBaseUri() {
        return base;
      }

      @Override
      public String getMapName() {
        return m.name;
      }
    };
    return new MapProxyMarshaler<Object, Object>(c.state().mapProxies).marshal(proxy);
  }
}
