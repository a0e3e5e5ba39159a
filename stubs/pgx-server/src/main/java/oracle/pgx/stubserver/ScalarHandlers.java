/*
 * Stand-in for the graph server (stubs/pgx-server): graph and session scalars.
 */
package oracle.pgx.stubserver;

import oracle.pgx.api.internal.ScalarValue;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.Self;
import oracle.pgx.common.pojo.CreateScalarRequest;
import oracle.pgx.common.pojo.SetScalarValueRequest;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.LinkTemplate;

/**
 * Create, get, set and destroy scalars.
 */
final class ScalarHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.SCALARS_SELF, c -> {
      CreateScalarRequest req = c.body(CreateScalarRequest.class);
      Session s = c.session();
      String graphName = req.graphName == null ? null : s.graph(c.state(), req.graphName).name;
      String name = req.scalarName != null ? req.scalarName : c.state().newName("scalar");
      synchronized (s) {
        if (s.scalars.containsKey(name)) {
          throw new IllegalArgumentException("scalar " + name + " already exists");
        }
        s.scalars.put(name, new ScalarData(name, graphName, req.type, req.dimension));
      }
      return Json.bare(new Self(name));
    });
    r.future("GET", LinkTemplate.SCALAR_VALUE_SELF, c -> {
      Session s = c.session();
      ScalarData d = scalar(s, c.arg(0));
      return Json.bare(new ScalarValue<>(d.name, d.type, idType(c, s, d), Values.toClient(d.value, d.type, d.dimension),
          d.dimension > 0, c.baseUri()));
    });
    r.future("PUT", LinkTemplate.SCALAR_VALUE_SELF, c -> {
      Session s = c.session();
      ScalarData d = scalar(s, c.arg(0));
      SetScalarValueRequest req = c.body(SetScalarValueRequest.class);
      Object raw = req.value == null ? null : req.value.getValue();
      Object v = Values.coerce(raw, d.type, d.dimension, idType(c, s, d));
      if (d.type.isNodeOrEdge() && d.graphName != null && v != null) {
        s.graph(c.state(), d.graphName).indexOf(d.type.toEntityType().get(), v);
      }
      d.value = v;
      return Json.VOID;
    });
    r.future("DELETE", LinkTemplate.SCALAR_SELF, c -> {
      Session s = c.session();
      synchronized (s) {
        if (s.scalars.remove(c.arg(0)) == null && !c.queryFlag("ignoreNotFound", false)) {
          throw new NotFoundException("scalar " + c.arg(0) + " not found");
        }
      }
      return Json.VOID;
    });
  }

  private static ScalarData scalar(Session s, String name) {
    synchronized (s) {
      ScalarData d = s.scalars.get(name);
      if (d == null) {
        throw new NotFoundException("scalar " + name + " not found");
      }
      return d;
    }
  }

  private static IdType idType(Call c, Session s, ScalarData d) {
    if (d.type == PropertyType.EDGE) {
      return IdType.LONG;
    }
    if (d.type == PropertyType.VERTEX) {
      return d.graphName == null ? IdType.LONG : s.graph(c.state(), d.graphName).vertexIdType;
    }
    return null;
  }
}
