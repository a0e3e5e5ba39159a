/*
 * Connects to the graph server at the first argument's URL, or the local default, and does all of
 * its work inside one session. It loads a graph from a JSON config, prints the two largest ages
 * and vertex 1's out-neighbours, and gathers the vertices under 30 into a named vertex set. It
 * then builds a three-vertex, two-edge graph with a builder and stores it as an edge-list file in
 * the output directory, reading the file back to print it. Try-with-resources closes the session
 * after the last step, and also when a step throws.
 */
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.pgx.api.GraphBuilder;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxEdge;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.PgxVertex;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.api.VertexProperty;
import oracle.pgx.api.VertexSet;
import oracle.pgx.config.FileGraphConfig;
import oracle.pgx.config.Format;

/**
 * Example of the graph client library: loads a small graph (examples/pgx/people.json), reads
 * properties, neighbours and a vertex collection, builds a second graph with a GraphBuilder and
 * stores it as an edge list.
 *
 * <pre>
 * java -cp "003_pgx/target/*:003_pgx/target/lib/*" examples/PgxExample.java http://127.0.0.1:7007 [output dir]
 * </pre>
 */
public class PgxExample {

  public static void main(String[] args) throws Exception {
    String url = args.length > 0 ? args[0] : "http://127.0.0.1:7007";
    // A temporary directory is created only when no second argument is given.
    Path outDir = args.length > 1 ? Paths.get(args[1]) : Files.createTempDirectory("pgx-example");
    // The path is resolved against the current directory, so the example must be started from the
    // directory that contains examples/.
    Path config = Paths.get("examples", "pgx", "people.json").toAbsolutePath();

    ServerInstance instance = Pgx.getInstance(url);
    System.out.println("server version: " + instance.getVersion());

    try (PgxSession session = instance.createSession("pgx-example")) {
      // 1. load a graph from its config (CSV files with typed properties beside it)
      PgxGraph people = session.readGraphWithProperties(config.toString(), "people");
      System.out.println("loaded " + people.getName() + ": " + people.getNumVertices() + " vertices, "
          + people.getNumEdges() + " edges");

      // 2. read properties
      VertexProperty<Long, String> name = people.getVertexProperty("name");
      VertexProperty<Long, Integer> age = people.getVertexProperty("age");
      System.out.println("oldest two:");
      // getTopKValues(2) yields the two entries with the largest age values, and name.get maps
      // each vertex key back to its name.
      for (Map.Entry<PgxVertex<Long>, Integer> e : age.getTopKValues(2)) {
        System.out.println("  " + name.get(e.getKey()) + " (" + e.getValue() + ")");
      }
      // The id is a Long key, so 1L is used and not 1; the loaded data must contain a vertex with
      // id 1.
      PgxVertex<Long> alice = people.getVertex(1L);
      List<String> friends = new ArrayList<>();
      for (PgxVertex<Long> v : alice.getOutNeighbors()) {
        friends.add(name.get(v));
      }
      System.out.println(name.get(alice) + " knows " + friends);

      // 3. a vertex collection
      VertexSet<Long> young = people.createVertexSet("young");
      for (Map.Entry<PgxVertex<Long>, Integer> e : age.getValues()) {
        // The comparison is strict, so a vertex aged exactly 30 stays out of the set.
        if (e.getValue() < 30) {
          young.add(e.getKey());
        }
      }
      List<String> youngNames = new ArrayList<>();
      for (PgxVertex<Long> v : young) {
        youngNames.add(name.get(v));
      }
      System.out.println("under 30: " + young.size() + " " + youngNames);

      // 4. build another graph
      GraphBuilder<Long> builder = session.createGraphBuilder(oracle.pgx.common.types.IdType.LONG);
      builder.addVertex(10L).setProperty("city", "Oslo");
      builder.addVertex(20L).setProperty("city", "Lima");
      builder.addVertex(30L).setProperty("city", "Pune");
      // The edges are directed, 10 -> 20 and 20 -> 30, so vertex 10 has exactly one out-edge.
      builder.addEdge(10L, 20L).setProperty("km", 10800.0);
      builder.addEdge(20L, 30L).setProperty("km", 16400.0);
      PgxGraph cities = builder.build("cities");
      System.out.println("built " + cities.getName() + ": " + cities.getNumVertices() + " vertices, "
          + cities.getNumEdges() + " edges");
      // This prints a single line, "10 -> 20: 10800.0 km", because vertex 10 has only the one
      // outgoing edge.
      for (PgxEdge e : cities.getVertex(10L).getOutEdges()) {
        System.out.println("  " + e.getSource().getId() + " -> " + e.getDestination().getId() + ": "
            + e.getProperty("km") + " km");
      }

      // 5. store it as an edge list
      Path stored = outDir.resolve("cities.edgelist");
      // The last argument, true, lets store replace an existing file, so a rerun into the same
      // output directory does not fail.
      FileGraphConfig storedConfig = cities.store(Format.EDGE_LIST, stored.toString(), true);
      System.out.println("stored " + cities.getName() + " as " + storedConfig.getFormat() + " in " + stored + ":");
      // The client reads back the same path the server wrote, so this step needs both to see one
      // filesystem.
      for (String line : Files.readAllLines(stored)) {
        System.out.println("  " + line);
      }
    }
  }
}
