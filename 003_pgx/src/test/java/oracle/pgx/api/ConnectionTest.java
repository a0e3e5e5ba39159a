/*
 * Checks the connection layer: creating, attaching to and closing sessions, the blocking
 * interaction mode, cancelling a running task, and how server errors reach the client. Most tests
 * use StandIn.instance(); the blocking test builds its own client config on StandIn.server()'s
 * base URL. Calls return futures, so failures appear as ExecutionException whose cause is a client
 * exception type carrying the server's message.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.pojo.admin.SessionInfo;
import oracle.pgx.config.ClientConfigBuilder;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphConfigFactory;
import oracle.pgx.config.InteractionMode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Connection set-up, sessions, futures and the error format, against the graph server stand-in. */
class ConnectionTest {

  @TempDir
  Path dir;

  @Test
  void sessionsAreCreatedAttachedAndClosed() throws Exception {
    ServerInstance instance = StandIn.instance();
    assertNotNull(instance.getVersion().getVersion());

    // Idle timeout 60 and task timeout 30, both in seconds; the server reports the idle timeout in
    // milliseconds, 60 * 1000 = 60_000.
    PgxSession session = instance.createSession("connection-test", 60L, 30L, TimeUnit.SECONDS);
    // Attaching by ID gives a second handle on the same session.
    PgxSession attached = instance.getSession(session.getId());
    assertEquals(session.getId(), attached.getId());
    SessionInfo info = instance.getSessionInfo(session.getId());
    assertEquals("connection-test", info.source);
    assertEquals(60_000L, info.idleTimeoutMs);

    session.close();
    // A closed session disappears from the session listing.
    assertTrue(instance.getSessionInfos().stream().noneMatch(s -> s.sessionId.equals(session.getId())));
    // Attaching to a closed session fails with NotFoundException as the future's cause.
    ExecutionException e = assertThrows(ExecutionException.class, () -> instance.getSession(session.getId()));
    assertInstanceOf(NotFoundException.class, e.getCause());
  }

  @Test
  void blockingModeReadsTheValueBesideTheStatus() throws Exception {
    // In BLOCKING mode the client takes the result from the status reply itself; the load must
    // still give a usable graph.
    ServerInstance instance = Pgx.getInstance(ClientConfigBuilder.forBaseUrl(StandIn.server().getBaseUrl())
        .setClientServerInteractionMode(InteractionMode.BLOCKING).build());
    try (PgxSession session = instance.createSession("blocking")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      assertEquals(4, g.getNumVertices());
    }
  }

  @Test
  void aRunningLoadIsCancelledOnTheServer() throws Exception {
    // 1.5 million edges keep the load running long enough for the cancel to reach it before it
    // finishes.
    Path edges = dir.resolve("big.el");
    try (BufferedWriter w = Files.newBufferedWriter(edges)) {
      for (int i = 0; i < 1_500_000; i++) {
        w.write(i + " " + (i + 1) + "\n");
      }
    }
    GraphConfig config = GraphConfigFactory.forAnyFormat()
        .fromJson("{\"format\":\"edge_list\",\"uris\":[\"" + edges + "\"]}");
    try (PgxSession session = StandIn.instance().createSession("cancel")) {
      // The core API returns the load's future without waiting, which lets the test cancel it.
      PgxFuture<?> load = session.getCore().loadGraphWithProperties(session.getId(), config, "big");
      // cancel returns true only if the task had not completed, and isCancelled confirms the
      // state.
      assertTrue(load.cancel(true));
      assertTrue(load.isCancelled());
      // the session runs its tasks in order: this lookup comes after the cancelled load
      assertNull(session.getGraph("big"));
    }
  }

  @Test
  void badInputComesBackAsTheClientsExceptionWithTheServersMessage() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("errors")) {
      GraphConfig missing = GraphConfigFactory.forAnyFormat()
          .fromJson("{\"format\":\"edge_list\",\"uris\":[\"" + dir.resolve("nothing.el") + "\"]}");
      // The config parses, but the file is missing; the server's error comes back as
      // IllegalArgumentException.
      ExecutionException e = assertThrows(ExecutionException.class, () -> session.readGraphWithProperties(missing));
      assertInstanceOf(IllegalArgumentException.class, e.getCause());
      // The server's text, including the file name, is kept; passing it as the assertion message
      // shows the real text on failure.
      assertTrue(e.getCause().getMessage().contains("nothing.el does not exist"), e.getCause().getMessage());
    }
  }
}
