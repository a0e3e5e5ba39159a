/*
 * Stand-in for the graph server (stubs/pgx-server): frames (load, store, select, flatten, head, tail,
 * count, print, destroy), frames to and from PGQL result sets and graphs created from frames.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.beta.frames.internal.EdgeFrameDeclaration;
import oracle.pgx.api.beta.frames.internal.GraphFrameDeclaration;
import oracle.pgx.api.beta.frames.internal.VertexFrameDeclaration;
import oracle.pgx.api.internal.PgqlResultProxy;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.pojo.FlattenFrameRequest;
import oracle.pgx.common.pojo.FrameExtractionRequest;
import oracle.pgx.common.pojo.FramePrintingRequest;
import oracle.pgx.common.pojo.GraphFromFramesRequest;
import oracle.pgx.common.pojo.LoadFrameRequest;
import oracle.pgx.common.pojo.SelectFrameRequest;
import oracle.pgx.common.pojo.StoreFrameRequest;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.FileTableConfig;
import oracle.pgx.config.GraphTableConfig;
import oracle.pgx.config.LinkTemplate;

/**
 * Frames of a session, by uid. Operations that are not in place answer with a new frame; in place they
 * change the frame and answer with its new shape.
 */
final class FrameHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.LOAD_FRAME, c -> {
      GraphTableConfig config = c.body(LoadFrameRequest.class).config;
      // This stub reads frames only from file table configs and rejects any other config, whereas
      // PGX can also load frames from database tables.
      if (!(config instanceof FileTableConfig)) {
        throw new IllegalArgumentException("frames are read from files only");
      }
      FileTableConfig fc = (FileTableConfig) config;
      FrameData f = FrameFiles.load(fc, freeUid(c, fc.getName()));
      return answer(c, put(c, f));
    });
    r.future("POST", LinkTemplate.STORE_FRAME, c -> {
      StoreFrameRequest req = c.body(StoreFrameRequest.class);
      // This stub writes frames only to file table configs and rejects any other config, whereas
      // PGX can also store frames into database tables.
      if (!(req.config instanceof FileTableConfig)) {
        throw new IllegalArgumentException("frames are stored to files only");
      }
      FrameData f = frame(c, c.arg(0));
      synchronized (f) {
        FrameFiles.store(f, (FileTableConfig) req.config, Boolean.TRUE.equals(req.overwrite));
      }
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.SELECT_FRAME, c -> {
      SelectFrameRequest req = c.body(SelectFrameRequest.class);
      FrameData f = frame(c, c.arg(0));
      FrameData out = new FrameData(Boolean.TRUE.equals(req.inPlace) ? f.uid : freeUid(c, null));
      Map<String, String> mappings = req.columnMappings == null ? new LinkedHashMap<>() : req.columnMappings;
      for (Map.Entry<String, String> m : mappings.entrySet()) {
        FrameData.Col col = f.column(m.getKey());
        out.add(new FrameData.Col(m.getValue(), col.type, col.dimension, new ArrayList<>(col.values)));
      }
      return answer(c, put(c, out));
    });
    r.future("POST", LinkTemplate.FLATTEN_FRAME, c -> {
      FlattenFrameRequest req = c.body(FlattenFrameRequest.class);
      FrameData f = frame(c, c.arg(0));
      Set<String> names = new LinkedHashSet<>();
      if (req.columns != null) {
        for (String name : req.columns) {
          names.add(f.column(name).name);
        }
      }
      FrameData out = new FrameData(Boolean.TRUE.equals(req.inPlace) ? f.uid : freeUid(c, null));
      for (FrameData.Col col : f.columns) {
        if (col.dimension == 0 || !names.contains(col.name)) {
          out.add(new FrameData.Col(col.name, col.type, col.dimension, new ArrayList<>(col.values)));
          continue;
        }
        // a vector column becomes one column per component: name_0, name_1, ...
        for (int i = 0; i < col.dimension; i++) {
          FrameData.Col part = out.add(new FrameData.Col(col.name + "_" + i, col.type, 0));
          for (Object v : col.values) {
            part.values.add(v == null ? null : ((List<?>) v).get(i));
          }
        }
      }
      return answer(c, put(c, out));
    });
    r.future("POST", LinkTemplate.FRAME_HEAD, c -> extract(c, true));
    r.future("POST", LinkTemplate.FRAME_TAIL, c -> extract(c, false));
    r.future("GET", LinkTemplate.FRAME_COUNT, c -> Json.entity((long) frame(c, c.arg(0)).rows()));
    r.future("POST", LinkTemplate.FRAME_PRINT, c -> {
      FramePrintingRequest req = c.body(FramePrintingRequest.class);
      FrameData f = frame(c, c.arg(0));
      String text;
      synchronized (f) {
        text = f.print(req.from == null ? 0 : req.from, req.numResults == null ? f.rows() : req.numResults,
            Boolean.TRUE.equals(req.truncate), req.lineSeparator == null ? System.lineSeparator()
                : req.lineSeparator);
      }
      return Json.entity(text);
    });
    r.future("GET", LinkTemplate.FRAME_TO_PGQL_RESULTSET, c -> {
      FrameData f = frame(c, c.arg(0));
      Pgql.Result result = new Pgql.Result();
      synchronized (f) {
        for (FrameData.Col col : f.columns) {
          result.names.add(col.name);
          result.elements.add(new PgqlResultElement(col.dimension > 0 ? PgqlResultElement.Type.STRING
              : Pgql.fromPropertyType(col.type), col.name, col.type == PropertyType.EDGE ? IdType.LONG : null));
        }
        for (int r2 = 0; r2 < f.rows(); r2++) {
          Object[] row = new Object[f.columns.size()];
          for (int i = 0; i < row.length; i++) {
            row[i] = f.columns.get(i).values.get(r2);
          }
          result.rows.add(row);
        }
      }
      // a result set without a graph: the frame's cells are its values
      PgqlHandlers.ResultSet rs = new PgqlHandlers.ResultSet(UUID.randomUUID().toString(), c.session().id,
          new GraphData(f.uid, IdType.LONG), result);
      PgqlHandlers.state(c).resultSets.put(rs.id, rs);
      return JsonUtil.toJson(new PgqlResultProxy(true, f.uid, rs.id, rs.rows.size(), c.baseUri()));
    });
    r.future("POST", LinkTemplate.PGQL_RESULT_PROXY_TO_FRAME, c -> {
      PgqlHandlers.ResultSet rs = PgqlHandlers.resultSet(c, c.arg(0));
      return answer(c, put(c, fromResultSet(rs, freeUid(c, null))));
    });
    r.future("DELETE", LinkTemplate.FRAME_SELF, c -> {
      FrameData f = frames(c.session()).remove(c.arg(0));
      if (f == null && !c.queryFlag("ignoreNotFound", false)) {
        throw new NotFoundException("frame " + c.arg(0) + " not found");
      }
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.CREATE_GRAPH_FROM_FRAMES, c -> {
      GraphFrameDeclaration decl = c.body(GraphFromFramesRequest.class).declaration;
      if (decl == null) {
        throw new IllegalArgumentException("no graph declaration given");
      }
      Session s = c.session();
      String name = decl.getGraphName() != null ? decl.getGraphName() : s.freeGraphName(c.state(), "graph");
      GraphData g = graphFromFrames(c, decl, name);
      g.sessions.add(s.id);
      s.addGraph(c.state(), g);
      return GraphHandlers.graphJson(c, g);
    });
  }

  /** The frames of a session by uid. */
  static Map<String, FrameData> frames(Session s) {
    return s.area("frames", () -> java.util.Collections.synchronizedMap(new LinkedHashMap<String, FrameData>()));
  }

  /** A frame of the calling session. */
  static FrameData frame(Call c, String uid) {
    FrameData f = frames(c.session()).get(uid);
    if (f == null) {
      throw new NotFoundException("frame " + uid + " not found");
    }
    return f;
  }

  /** The wanted uid when it is free in the session, else a fresh one. */
  static String freeUid(Call c, String wanted) {
    Map<String, FrameData> frames = frames(c.session());
    if (wanted != null && !wanted.isEmpty() && !frames.containsKey(wanted)) {
      return wanted;
    }
    String uid;
    do {
      uid = c.state().newName("frame");
    } while (frames.containsKey(uid));
    return uid;
  }

  /** Adds a frame to the calling session (in place of the frame with its uid, if any). */
  static FrameData put(Call c, FrameData f) {
    frames(c.session()).put(f.uid, f);
    return f;
  }

  /** The frame's metadata as the client reads it. */
  static String answer(Call c, FrameData f) throws java.io.IOException {
    return Marshalers.FRAME_METADATA_MARSHALER.marshal(f.metaData(c.baseUri()));
  }

  private static String extract(Call c, boolean head) throws Exception {
    FrameExtractionRequest req = c.body(FrameExtractionRequest.class);
    FrameData f = frame(c, c.arg(0));
    int rows = f.rows();
    int n = (int) Math.max(0, Math.min(rows, req.numRows == null ? 10 : req.numRows));
    String uid = Boolean.TRUE.equals(req.inPlace) ? f.uid : freeUid(c, null);
    FrameData out = head ? f.rows(uid, 0, n) : f.rows(uid, rows - n, rows);
    return answer(c, put(c, out));
  }

  /**
   * A frame of a PGQL result set: one column per result element; vertices and edges become their keys,
   * the column type is that of the cells (text when they have none).
   */
  private static FrameData fromResultSet(PgqlHandlers.ResultSet rs, String uid) {
    FrameData f = new FrameData(uid);
    synchronized (rs.graph) {
      for (int i = 0; i < rs.result.names.size(); i++) {
        PgqlResultElement.Type et = rs.result.elements.get(i).getElementType();
        PropertyType type = null;
        if (et == PgqlResultElement.Type.VERTEX) {
          type = MlHandlers.keyTypeOf(rs.graph.vertexIdType);
        } else if (et == PgqlResultElement.Type.EDGE) {
          type = PropertyType.LONG;
        }
        for (Object[] row : rs.rows) {
          if (type == null && row[i] != null && !(row[i] instanceof Expr.Ref)) {
            try {
              type = PropertyType.getTypeFor(row[i].getClass());
            } catch (IllegalArgumentException e) {
              type = PropertyType.STRING;
            }
          }
        }
        FrameData.Col col = f.add(new FrameData.Col(rs.result.names.get(i), type == null ? PropertyType.STRING : type,
            0));
        for (Object[] row : rs.rows) {
          Object v = row[i];
          if (v instanceof Expr.Ref) {
            v = rs.graph.keyAt(((Expr.Ref) v).type, ((Expr.Ref) v).index);
          } else if (v != null && !col.type.getTypeClass().isInstance(v)) {
            v = v.toString();
          }
          col.values.add(v);
        }
      }
    }
    return f;
  }

  /**
   * A graph from vertex frames (key column plus properties) and edge frames (source and destination key
   * columns plus properties). With several vertex or edge tables, each vertex and edge is labelled by the
   * name of its table.
   */
  private static GraphData graphFromFrames(Call c, GraphFrameDeclaration decl, String name) {
    Map<String, VertexFrameDeclaration> vts = decl.getVertexFrames() == null ? new LinkedHashMap<>()
        : decl.getVertexFrames();
    Map<String, EdgeFrameDeclaration> ets = decl.getEdgeFrames() == null ? new LinkedHashMap<>()
        : decl.getEdgeFrames();
    if (vts.isEmpty()) {
      throw new IllegalArgumentException("a graph from frames needs a vertex frame");
    }
    IdType idType = null;
    for (VertexFrameDeclaration vd : vts.values()) {
      FrameData.Col key = frame(c, uidOf(vd.getFrameMetaData())).column(vd.getKeyColumnName());
      IdType t = idTypeOf(key.type, key.dimension);
      if (idType != null && idType != t) {
        throw new IllegalArgumentException("the vertex key columns of the vertex frames have different types");
      }
      idType = t;
    }
    GraphData g = new GraphData(name, idType);
    g.transientGraph = true;
    if (vts.size() > 1) {
      g.vertexLabels = new ArrayList<>();
    }
    for (VertexFrameDeclaration vd : vts.values()) {
      FrameData f = frame(c, uidOf(vd.getFrameMetaData()));
      FrameData.Col key = f.column(vd.getKeyColumnName());
      List<FrameData.Col> props = columnsOf(g, EntityType.VERTEX, f, key.name);
      for (int r = 0; r < f.rows(); r++) {
        Object k = key.values.get(r);
        if (k == null) {
          throw new IllegalArgumentException("vertex frame " + f.uid + " row " + r + " has no key");
        }
        int v = g.addVertex(Values.vertexKey(k, idType));
        for (FrameData.Col p : props) {
          g.vertexProps.get(p.name).set(v, p.values.get(r));
        }
        if (g.vertexLabels != null) {
          g.vertexLabels.get(v).add(vd.getVertexTableName());
        }
      }
    }
    if (ets.size() > 1) {
      g.edgeLabels = new ArrayList<>();
    }
    long nextId = 0;
    for (EdgeFrameDeclaration ed : ets.values()) {
      FrameData f = frame(c, uidOf(ed.getFrameMetaData()));
      FrameData.Col from = f.column(ed.getSourceVertexKeyColumnName());
      FrameData.Col to = f.column(ed.getDestinationVertexKeyColumnName());
      List<FrameData.Col> props = columnsOf(g, EntityType.EDGE, f, from.name, to.name);
      for (int r = 0; r < f.rows(); r++) {
        int e = g.addEdge(nextId++, endpoint(g, from.values.get(r), f, r), endpoint(g, to.values.get(r), f, r));
        for (FrameData.Col p : props) {
          g.edgeProps.get(p.name).set(e, p.values.get(r));
        }
        if (g.edgeLabels != null) {
          g.edgeLabels.set(e, ed.getEdgeTableName());
        }
      }
    }
    return g;
  }

  private static String uidOf(oracle.pgx.api.internal.FrameMetaData md) {
    if (md == null || md.getFrameUid() == null) {
      throw new IllegalArgumentException("a frame of the graph declaration has no uid");
    }
    return md.getFrameUid();
  }

  private static int endpoint(GraphData g, Object key, FrameData f, int row) {
    if (key == null) {
      throw new IllegalArgumentException("edge frame " + f.uid + " row " + row + " lacks an end vertex");
    }
    Integer v = g.vertexIndexOrNull(Values.vertexKey(key, g.vertexIdType));
    if (v == null) {
      throw new IllegalArgumentException("edge frame " + f.uid + " row " + row + " names vertex " + key
          + ", which no vertex frame holds");
    }
    return v;
  }

  /** The property columns of a frame (all but the key columns), added to the graph when new. */
  private static List<FrameData.Col> columnsOf(GraphData g, EntityType type, FrameData f, String... keys) {
    List<FrameData.Col> props = new ArrayList<>();
    Set<String> skip = new LinkedHashSet<>(java.util.Arrays.asList(keys));
    for (FrameData.Col col : f.columns) {
      if (skip.contains(col.name)) {
        continue;
      }
      Column existing = g.props(type).get(col.name);
      if (existing == null) {
        g.props(type).put(col.name, new Column(col.name, type, col.type, col.dimension,
            Column.zeroOf(col.type, col.dimension), true, g.size(type)));
      } else if (existing.type != col.type || existing.dimension != col.dimension) {
        throw new IllegalArgumentException("column " + col.name + " has different types in the frames");
      }
      props.add(col);
    }
    return props;
  }

  private static IdType idTypeOf(PropertyType type, int dimension) {
    if (dimension == 0) {
      switch (type) {
        case INTEGER:
          return IdType.INTEGER;
        case LONG:
          return IdType.LONG;
        case STRING:
          return IdType.STRING;
        default:
          break;
      }
    }
    throw new IllegalArgumentException("a vertex key column must be of type integer, long or string, not "
        + type.toKey());
  }
}
