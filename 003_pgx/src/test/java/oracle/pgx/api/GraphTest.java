/*
 * Checks the graph lifecycle through sessions: loading from the config file written by
 * StandIn.writeGraph or from a config built in code, and guessing a config from a raw edge list.
 * It also covers storing as an edge list and reloading, and sharing a graph between two sessions
 * by publishing. The written graph has four vertices with LONG ids and name and age properties,
 * joined by four weighted edges. Each test works in its own temporary directory and closes its
 * sessions with try-with-resources.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.FileGraphConfig;
import oracle.pgx.config.Format;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphConfigFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loading, describing, listing, storing, publishing, renaming and destroying graphs. */
class GraphTest {

  @TempDir
  Path dir;

  @Test
  void loadFromConfigFileAndObjectThenGetAndList() throws Exception {
    Path configFile = StandIn.writeGraph(dir);
    try (PgxSession session = StandIn.instance().createSession("load")) {
      PgxGraph fromFile = session.readGraphWithProperties(configFile.toString(), "fromFile");
      assertEquals(4, fromFile.getNumVertices());
      assertEquals(4, fromFile.getNumEdges());
      assertEquals(IdType.LONG, fromFile.getVertexIdType());
      assertEquals(PropertyType.INTEGER, fromFile.getVertexProperty("age").getType());
      // Vertex ids are LONG here, so the key must be 3L; vertex 3's age is 41.
      assertEquals(41, fromFile.getVertexProperty("age").get(3L));

      // In the edge-list format a line whose destination is * declares a vertex with its property
      // values. So c gets rank 7, while a, never declared, keeps the default -1.
      Files.write(dir.resolve("g.el"), "a b 1\nb c 2\nc * 7\n".getBytes());
      // The JSON sets a space as separator, string ids, a long rank property with default -1 and
      // an integer edge property w.
      GraphConfig config = GraphConfigFactory.forAnyFormat().fromJson("{\"format\":\"edge_list\",\"uris\":[\""
          + dir.resolve("g.el") + "\"],\"vertex_id_type\":\"string\",\"separator\":\" \","
          + "\"vertex_props\":[{\"name\":\"rank\",\"type\":\"long\",\"default\":-1}],"
          + "\"edge_props\":[{\"name\":\"w\",\"type\":\"integer\"}]}");
      PgxGraph fromObject = session.readGraphWithProperties(config, "fromObject");
      assertEquals(3, fromObject.getNumVertices());
      assertEquals(7L, fromObject.getVertexProperty("rank").get("c"));
      assertEquals(-1L, fromObject.getVertexProperty("rank").get("a"));

      assertEquals("fromFile", session.getGraph("fromFile").getName());
      // An unknown graph name yields null rather than an exception.
      assertNull(session.getGraph("nothing"));
      // The two graphs loaded in this session, fromFile and fromObject, are listed.
      assertEquals(2, session.getGraphs().size());
    }
  }

  @Test
  void describeGuessesTheConfigOfAFile() throws Exception {
    Path file = dir.resolve("d.el");
    Files.write(file, "1 2 0.5 x\n2 3 1.5 y\n".getBytes());
    try (PgxSession session = StandIn.instance().createSession("describe")) {
      // The config is guessed from the content: integer ids give LONG ids, 0.5 and 1.5 a DOUBLE
      // edge property, and x and y a STRING one, in column order.
      GraphConfig config = session.describeGraphFile(file.toString());
      assertEquals(Format.EDGE_LIST, config.getFormat());
      assertEquals(IdType.LONG, config.getVertexIdType());
      assertEquals(PropertyType.DOUBLE, config.getEdgeProps().get(0).getType());
      assertEquals(PropertyType.STRING, config.getEdgeProps().get(1).getType());
    }
  }

  @Test
  void storeWritesTheSameFormatAndReloads() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("store")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      // store returns the config of the written file, which is used below to reload without a
      // config file.
      FileGraphConfig stored = g.store(Format.EDGE_LIST, dir.resolve("out.el").toString());
      List<String> lines = Files.readAllLines(dir.resolve("out.el"));
      // vertex declarations (properties in the order of the stored config) before the edges
      assertEquals(8, lines.size());
      // The first four lines declare the four vertices, starting with vertex 1 and *; the last
      // four are the edges, tab-separated with their weight.
      assertTrue(lines.get(0).startsWith("1\t*\t"));
      assertEquals(Arrays.asList("1\t2\t0.5", "1\t3\t1.5", "2\t3\t2.5", "3\t4\t3.5"), lines.subList(4, 8));

      PgxGraph reloaded = session.readGraphWithProperties(stored, "reloaded");
      assertEquals(4, reloaded.getNumEdges());
      assertEquals("Dee", reloaded.getVertexProperty("name").get(4L));
    }
  }

  @Test
  void publishRenameAndDestroy() throws Exception {
    ServerInstance instance = StandIn.instance();
    try (PgxSession owner = instance.createSession("owner"); PgxSession other = instance.createSession("other")) {
      PgxGraph g = owner.readGraphWithProperties(StandIn.writeGraph(dir).toString(), "private");
      // The rename happens while the graph is still private, so the other session cannot find it
      // under the new name.
      g.rename("shared-graph");
      assertEquals("shared-graph", g.getName());
      assertNull(other.getGraph("shared-graph"));

      // Only the name property is published with the graph; age stays private, as the following
      // checks show.
      g.publish(Collections.singletonList(g.getVertexProperty("name")), Collections.emptyList());
      assertTrue(g.isPublished());
      assertTrue(g.getVertexProperty("name").isPublished());
      assertFalse(g.getVertexProperty("age").isPublished());
      assertEquals(4, other.getGraph("shared-graph").getNumVertices());

      // Each session destroys its own reference; after both calls the owner no longer finds the
      // graph by name.
      g.destroy();
      other.getGraph("shared-graph").destroy();
      assertNull(owner.getGraph("shared-graph"));
    }
  }
}
