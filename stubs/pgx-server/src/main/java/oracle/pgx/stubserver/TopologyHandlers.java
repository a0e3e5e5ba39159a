/*
 * Stand-in for the graph server (stubs/pgx-server): vertex and edge lookups, neighbours, degrees and
 * labels.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import oracle.pgx.api.internal.Edge;
import oracle.pgx.api.internal.EdgeLabel;
import oracle.pgx.api.internal.Vertex;
import oracle.pgx.api.internal.VertexLabels;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.LinkTemplate;

/**
 * Reads of the graph's structure. Vertex keys in paths are read with the graph's own id type.
 */
final class TopologyHandlers implements PgxStubServer.Area {
  private static final Random RANDOM = new Random();

  @Override
  public void register(Router r) {
    r.future("GET", LinkTemplate.VERTEX_SELF, c -> {
      GraphData g = PropertyHandlers.graph(c);
      return Json.bare(vertex(g, g.vertex(c.arg(1)), c.baseUri()));
    });
    r.future("GET", LinkTemplate.EDGE_SELF, c -> {
      GraphData g = PropertyHandlers.graph(c);
      return Json.bare(edge(g, g.edge(c.arg(1)), c.baseUri()));
    });
    r.future("GET", LinkTemplate.EXISTS, c -> {
      GraphData g = PropertyHandlers.graph(c);
      EntityType type = EntityType.valueOf(c.query("entityType"));
      try {
        g.indexOf(type, c.query("key"));
        return Json.entity(true);
      } catch (NotFoundException | IllegalArgumentException e) {
        return Json.entity(false);
      }
    });
    r.future("GET", LinkTemplate.RANDOM_ENTITY, c -> {
      GraphData g = PropertyHandlers.graph(c);
      EntityType type = EntityType.valueOf(c.query("entityType"));
      if (g.size(type) == 0) {
        throw new NotFoundException("graph " + g.name + " has no " + type.name().toLowerCase() + "s");
      }
      int i = RANDOM.nextInt(g.size(type));
      return Json.bare(type == EntityType.VERTEX ? vertex(g, i, c.baseUri()) : edge(g, i, c.baseUri()));
    });
    r.future("GET", LinkTemplate.VERTEX_NEIGHBORS, c -> {
      GraphData g = PropertyHandlers.graph(c);
      int v = g.vertex(c.arg(1));
      boolean out = outgoing(c);
      List<Object> result = new ArrayList<>();
      for (int e : out ? g.outEdges(v) : g.inEdges(v)) {
        result.add(vertex(g, out ? g.dst.get(e) : g.src.get(e), c.baseUri()));
      }
      return Json.items(result);
    });
    r.future("GET", LinkTemplate.CONNECTED_EDGES, c -> {
      GraphData g = PropertyHandlers.graph(c);
      int v = g.vertex(c.arg(1));
      List<Object> result = new ArrayList<>();
      for (int e : outgoing(c) ? g.outEdges(v) : g.inEdges(v)) {
        result.add(edge(g, e, c.baseUri()));
      }
      return Json.items(result);
    });
    r.future("GET", LinkTemplate.EDGE_COUNT, c -> {
      GraphData g = PropertyHandlers.graph(c);
      int v = g.vertex(c.arg(1));
      return Json.entity((long) (outgoing(c) ? g.outEdges(v).size() : g.inEdges(v).size()));
    });
    // INCOMING names the source of the edge, OUTGOING its destination
    r.future("GET", LinkTemplate.VERTEX_FROM_EDGE, c -> {
      GraphData g = PropertyHandlers.graph(c);
      int e = g.edge(c.arg(1));
      return Json.bare(vertex(g, outgoing(c) ? g.dst.get(e) : g.src.get(e), c.baseUri()));
    });
    r.future("GET", LinkTemplate.VERTEX_LABEL_SELF, c -> {
      GraphData g = PropertyHandlers.graph(c);
      int v = g.vertex(c.arg(1));
      Set<String> labels = g.vertexLabels == null ? new LinkedHashSet<>() : new LinkedHashSet<>(g.vertexLabels.get(v));
      return Json.bare(new VertexLabels(g.name, g.vertexKeys.get(v), g.vertexIdType, labels, c.baseUri()));
    });
    r.future("GET", LinkTemplate.EDGE_LABEL_SELF, c -> {
      GraphData g = PropertyHandlers.graph(c);
      int e = g.edge(c.arg(1));
      String label = g.edgeLabels == null ? null : g.edgeLabels.get(e);
      return Json.bare(new EdgeLabel(g.name, String.valueOf(g.edgeKeys.get(e)), IdType.LONG, label, c.baseUri()));
    });
  }

  private static boolean outgoing(Call c) {
    String d = c.query("direction");
    if (d == null || d.equalsIgnoreCase("OUTGOING")) {
      return true;
    }
    if (d.equalsIgnoreCase("INCOMING")) {
      return false;
    }
    throw new IllegalArgumentException("unknown direction " + d);
  }

  static Vertex vertex(GraphData g, int index, URI baseUri) {
    return new Vertex<>(g.name, g.vertexIdType, g.vertexKeys.get(index), baseUri);
  }

  static Edge edge(GraphData g, int index, URI baseUri) {
    return new Edge(g.name, g.edgeKeys.get(index), baseUri);
  }
}
