/*
 * Exercises server administration and per-session execution settings against a PgxStubServer the
 * first test starts itself. That test walks a lifecycle in order: create a session, load a graph,
 * read session, graph, memory and pool infos, resize a pool, shut the engine down, watch new
 * sessions fail, then restart and use it again. The second test checks that a thread limit set
 * through withMaxNumThreadsAsync applies only to the calling session and only while the given call
 * runs.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.executionenvironment.CpuEnvironment;
import oracle.pgx.common.pojo.admin.GraphInfo;
import oracle.pgx.stubserver.PgxStubServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Administration through ServerInstance, and a session's execution environment. */
class AdminTest {

  @TempDir
  Path dir;

  @Test
  void infosPoolsAndShutdown() throws Exception {
    // an own stand-in: this test shuts its engine down
    PgxStubServer server = PgxStubServer.start(0);
    // The finally block stops the server even when an assertion fails, so it is not left running
    // for later tests.
    try {
      ServerInstance instance = Pgx.getInstance(server.getBaseUrl());
      assertTrue(instance.isEngineRunning());
      PgxSession session = instance.createSession("admin");
      // The graph is named "g" so getGraphInfo below can find it by session and name; it has 4
      // vertices and 3 properties.
      session.readGraphWithProperties(StandIn.writeGraph(dir).toString(), "g");

      assertEquals(1, instance.getSessionInfos().size());
      GraphInfo info = instance.getGraphInfo(session.getId(), "g");
      assertEquals(4, info.numNodes);
      assertEquals(3, info.properties.size());
      assertEquals(1, instance.getGraphInfos().size());
      assertTrue(instance.getMemoryInfo().totalMemoryMb > 0);
      // The resize is visible at once: reading the pool info afterwards reports parallelism 3.
      instance.resizePool(PoolType.ANALYSIS_POOL, 3);
      assertEquals(3, instance.getThreadPoolInfo(PoolType.ANALYSIS_POOL).parallelism);
      // The server state is a JSON tree; its first listed session is the one created with source
      // "admin".
      assertEquals("admin", instance.getServerState().get("sessions").get(0).get("source").asText());

      // Shutdown waits at most 5 seconds and returns true when done; it also removes all sessions.
      assertTrue(instance.shutdownEngine(5, java.util.concurrent.TimeUnit.SECONDS));
      assertFalse(instance.isEngineRunning());
      assertTrue(instance.getSessionInfos().isEmpty());
      // After shutdown, session creation fails through its future: ExecutionException wrapping
      // IllegalStateException.
      ExecutionException e = assertThrows(ExecutionException.class, () -> instance.createSession("late"));
      assertTrue(e.getCause() instanceof IllegalStateException);
      // startEngine revives the same instance, so new sessions work without a new connection.
      instance.startEngine();
      assertTrue(instance.isEngineRunning());
      instance.createSession("again").close();
    } finally {
      server.stop();
    }
  }

  @Test
  void executionEnvironmentIsKeptPerSession() throws Exception {
    ServerInstance instance = StandIn.instance();
    try (PgxSession session = instance.createSession("env"); PgxSession other = instance.createSession("env2")) {
      CpuEnvironment analysis = session.getExecutionEnvironment().getAnalysisEnvironment();
      CpuEnvironment otherAnalysis = other.getExecutionEnvironment().getAnalysisEnvironment();
      // The session's default thread limit is read first so the restore can be checked after the
      // scoped call.
      Object dflt = analysis.getValues().get("max_num_threads");
      // Inside the scoped call both sessions' values are fetched and joined; only this session
      // sees 1, so with a default of 8 the result is "1/8".
      String inside = analysis.withMaxNumThreadsAsync(1, () -> analysis.getValuesAsync()
          .thenCombine(otherAnalysis.getValuesAsync(), (mine, theirs) ->
              mine.get("max_num_threads") + "/" + theirs.get("max_num_threads"))).get();
      assertEquals("1/" + dflt, inside);
      // Once the call completes, the limit is back at the default.
      assertEquals(dflt, analysis.getValues().get("max_num_threads"));
    }
  }
}
