/*
 * Stand-in for the graph server (stubs/pgx-server): loading, describing, listing, storing, publishing,
 * renaming and destroying graphs.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.api.internal.Graph;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.pojo.DescribeGraphRequest;
import oracle.pgx.common.pojo.PublishGraphRequest;
import oracle.pgx.common.pojo.RenameGraphRequest;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.config.AnyFormatGraphConfigFactory;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.LinkTemplate;
import oracle.pgx.loaders.location.FileGraphLocation;

/**
 * Graphs of a session. A loaded graph is read from the files its config names; a graph is session
 * private until published, then every session sees it.
 */
final class GraphHandlers implements PgxStubServer.Area {

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.LOAD_GRAPH, c -> {
      JsonNode t = c.tree();
      String name = t.hasNonNull("graphName") ? t.get("graphName").asText() : null;
      GraphData g = loadFromConfig(c, t.get("graphConfig"), name);
      Session s = c.session();
      g.sessions.add(s.id);
      s.addGraph(c.state(), g);
      return GraphHandlers.graphJson(c, g);
    });
    r.future("POST", LinkTemplate.DESCRIBE_GRAPH, c -> {
      DescribeGraphRequest req = c.body(DescribeGraphRequest.class);
      if (!(req.graphLocation instanceof FileGraphLocation)) {
        throw new IllegalArgumentException("only file locations can be described");
      }
      FileGraphLocation loc = (FileGraphLocation) req.graphLocation;
      boolean separated = !loc.getEdgeFilePaths().isEmpty();
      List<String> files = separated ? loc.getVertexFilePaths() : loc.getFilePaths();
      if (files.isEmpty()) {
        files = loc.getVertexFilePaths();
      }
      return GraphFiles.describe(files, separated ? loc.getEdgeFilePaths() : null, loc.getFormat());
    });
    r.future("GET", LinkTemplate.GRAPHS_SELF, c -> {
      Session s = c.session();
      List<Graph> graphs = new ArrayList<>();
      for (GraphData g : s.graphs()) {
        graphs.add(g.toPojo(c.baseUri(), s.id));
      }
      for (GraphData g : c.state().publishedGraphs()) {
        graphs.add(g.toPojo(c.baseUri(), s.id));
      }
      return Json.items(graphs);
    });
    r.future("GET", LinkTemplate.GRAPH_SELF, c -> {
      Session s = c.session();
      GraphData g = s.graphOrNull(c.state(), c.arg(0));
      if (g == null) {
        if (c.queryFlag("ignoreNotFound", false)) {
          return "null";
        }
        throw new NotFoundException("graph " + c.arg(0) + " not found");
      }
      // a session that got a (published) graph holds it until it destroys it
      g.sessions.add(s.id);
      return graphJson(c, g);
    });
    r.future("DELETE", LinkTemplate.GRAPH_SELF, GraphHandlers::destroy);
    r.future("POST", LinkTemplate.REFRESH_GRAPH, c -> graphJson(c, PropertyHandlers.graph(c)));
    // This stub answers true for any graph the session can reach and never checks its source for
    // newer data, whereas the PGX server reports false once a newer snapshot of the graph exists.
    r.future("GET", LinkTemplate.IS_FRESH_GRAPH, c -> {
      PropertyHandlers.graph(c);
      return Json.entity(true);
    });
    r.future("POST", LinkTemplate.LOOK_UP_SNAPSHOTS, c -> {
      List<Object> snapshots = new ArrayList<>();
      for (GraphData g : snapshots(c, c.tree().get("graphConfig"))) {
        snapshots.add(g.toPojo(c.baseUri(), null).getMetaData());
      }
      return Json.items(snapshots);
    });
    r.future("GET", LinkTemplate.SNAPSHOT_SELF, c -> Json.bare(snapshot(c).toPojo(c.baseUri(), null).getMetaData()));
    r.future("POST", LinkTemplate.SNAPSHOT_CHECKOUT, c -> {
      GraphData g = PropertyHandlers.graph(c);
      GraphData snapshot = snapshot(c);
      if (snapshot != g) {
        // the graph takes the snapshot's data and timestamps under its own name
        Session s = c.session();
        s.removeGraph(g);
        g = snapshot.copy(g.name);
        g.creationRequestTs = snapshot.creationRequestTs;
        g.creationTs = snapshot.creationTs;
        g.sessions.add(s.id);
        s.addGraph(c.state(), g);
      }
      return graphJson(c, g);
    });
    r.future("POST", LinkTemplate.STORE, c -> {
      GraphData g = PropertyHandlers.graph(c);
      JsonNode t = c.tree();
      GraphConfig config = readConfig(t.get("graphConfig"));
      synchronized (g) {
        GraphFiles.store(g, config, t.path("overwrite").asBoolean(false));
      }
      return Json.VOID;
    });
    r.future("PUT", LinkTemplate.RENAME_GRAPH, c -> {
      RenameGraphRequest req = c.body(RenameGraphRequest.class);
      Session s = c.session();
      GraphData g = s.graph(c.state(), c.arg(0));
      if (g.published) {
        throw new IllegalStateException("a published graph cannot be renamed");
      }
      s.renameGraph(c.state(), g, req.newGraphName);
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.PUBLISH_GRAPH, c -> {
      PublishGraphRequest req = c.body(PublishGraphRequest.class);
      Session s = c.session();
      GraphData g = s.graph(c.state(), c.arg(0));
      synchronized (g) {
        List<Column> toPublish = new ArrayList<>();
        if (req.vertexPropNames != null) {
          for (String p : req.vertexPropNames) {
            toPublish.add(g.property(EntityType.VERTEX, p));
          }
        }
        if (req.edgePropNames != null) {
          for (String p : req.edgePropNames) {
            toPublish.add(g.property(EntityType.EDGE, p));
          }
        }
        c.state().publish(g);
        g.publisher = s.id;
        s.removeGraph(g);
        toPublish.forEach(col -> col.published = true);
        g.transientGraph = false;
      }
      return Json.VOID;
    });
    r.future("GET", LinkTemplate.GRAPH_IS_PUBLISHED, c -> Json.entity(PropertyHandlers.graph(c).published));
  }

  static String graphJson(Call c, GraphData g) throws Exception {
    Session s = c.sessionOrNull();
    return oracle.pgx.common.marshalers.Marshalers.GRAPH_RESULT_MARSHALER.marshal(g.toPojo(c.baseUri(),
        s == null ? null : s.id));
  }

  /** The graphs this session sees that were loaded from the config: its snapshots. */
  private static List<GraphData> snapshots(Call c, JsonNode config) {
    List<GraphData> all = new ArrayList<>(c.session().graphs());
    all.addAll(c.state().publishedGraphs());
    all.removeIf(g -> g.configJson == null || !g.configJson.equals(config));
    return all;
  }

  /** The snapshot of the graph in arg 0 with the creation timestamp in arg 1: the graph or one loaded from its config. */
  private static GraphData snapshot(Call c) {
    GraphData g = PropertyHandlers.graph(c);
    for (GraphData s : g.configJson == null ? Collections.singletonList(g) : snapshots(c, g.configJson)) {
      if (String.valueOf(s.creationTs).equals(c.arg(1))) {
        return s;
      }
    }
    throw new NotFoundException("graph " + g.name + " has no snapshot " + c.arg(1));
  }

  /** The config the client sent, read with the client's own config factory. */
  static GraphConfig readConfig(JsonNode configJson) {
    if (configJson == null || configJson.isNull()) {
      throw new IllegalArgumentException("no graph config given");
    }
    return new AnyFormatGraphConfigFactory(true).fromJson(configJson.toString());
  }

  /** The graph name a config sets, or null. */
  static String configName(JsonNode configJson) {
    return configJson == null || !configJson.hasNonNull("name") ? null : configJson.get("name").asText();
  }

  /** Loads the graph a config describes; named as given, else by the config, else generated. */
  static GraphData loadFromConfig(Call c, JsonNode configJson, String name) {
    GraphConfig config = readConfig(configJson);
    String graphName = name != null ? name : config.getName();
    if (graphName == null) {
      Session s = c.sessionOrNull();
      graphName = s != null ? s.freeGraphName(c.state(), "graph") : c.state().newName("graph");
    }
    GraphData g = GraphFiles.load(config, graphName);
    g.configJson = configJson;
    g.transientGraph = false;
    for (Column col : g.vertexProps.values()) {
      col.transientFlag = false;
    }
    for (Column col : g.edgeProps.values()) {
      col.transientFlag = false;
    }
    return g;
  }

  /** Destroys a graph for this session: its session objects go, a published graph goes once no session holds it. */
  private static String destroy(Call c) {
    Session s = c.session();
    GraphData g = s.graphOrNull(c.state(), c.arg(0));
    if (g == null) {
      if (c.queryFlag("ignoreNotFound", false)) {
        return Json.VOID;
      }
      throw new NotFoundException("graph " + c.arg(0) + " not found");
    }
    boolean keep = "KEEP_GRAPH".equalsIgnoreCase(c.query("retention"));
    synchronized (s) {
      s.collections.values().removeIf(d -> g.name.equals(d.graphName));
      s.maps.values().removeIf(m -> g.name.equals(m.graphName));
      s.scalars.values().removeIf(x -> g.name.equals(x.graphName));
    }
    g.sessions.remove(s.id);
    if (g.published) {
      if (!keep && g.sessions.isEmpty() && !g.pinned) {
        c.state().unpublish(g);
      }
    } else {
      s.removeGraph(g);
    }
    return Json.VOID;
  }
}
