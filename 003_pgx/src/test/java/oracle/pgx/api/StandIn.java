package oracle.pgx.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.pgx.config.ClientConfigBuilder;
import oracle.pgx.stubserver.PgxStubServer;

/**
 * The graph server stand-in shared by the client tests (started once, in this JVM), and small graph
 * files written for them.
 */
final class StandIn {
  private static PgxStubServer server;

  private StandIn() {
  }

  static synchronized PgxStubServer server() {
    if (server == null) {
      try {
        server = PgxStubServer.start(0);
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return server;
  }

  static ServerInstance instance() {
    return Pgx.getInstance(server().getBaseUrl());
  }

  /** An instance that pages and uploads in batches of two. */
  static ServerInstance smallBatchInstance() {
    return Pgx.getInstance(ClientConfigBuilder.forBaseUrl(server().getBaseUrl()).setPrefetchSize(2)
        .setUploadBatchSize(2).build());
  }

  /**
   * Writes the test graph as CSV files with its JSON config into dir and returns the config file.
   * Vertices 1..4 with name (string) and age (integer); edges 1->2, 1->3, 2->3, 3->4 with weight (double).
   */
  static Path writeGraph(Path dir) throws IOException {
    Files.write(dir.resolve("v.csv"), "1,Ann,30\n2,Ben,25\n3,Cid,41\n4,Dee,19\n".getBytes());
    Files.write(dir.resolve("e.csv"), "1,2,0.5\n1,3,1.5\n2,3,2.5\n3,4,3.5\n".getBytes());
    Path config = dir.resolve("g.json");
    Files.write(config, ("{\"format\":\"csv\",\"vertex_uris\":[\"v.csv\"],\"edge_uris\":[\"e.csv\"],"
        + "\"vertex_props\":[{\"name\":\"name\",\"type\":\"string\"},{\"name\":\"age\",\"type\":\"integer\"}],"
        + "\"edge_props\":[{\"name\":\"weight\",\"type\":\"double\"}]}").getBytes());
    return config;
  }
}
