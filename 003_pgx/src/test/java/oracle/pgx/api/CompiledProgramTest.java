/*
 * Checks compiled programs: compiling code reads the procedure's name and signature, and the
 * program can then be looked up by that name and destroyed. Runs are checked on the client against
 * that signature before being sent, so wrong argument counts and types fail with
 * IllegalArgumentException; correct arguments reach the server, which answers
 * UnsupportedOperationException. After destroy the name no longer resolves.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.ExecutionException;

import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Compiled programs: the stand-in reads the signature; running needs the real engine. */
class CompiledProgramTest {

  /**
   * The procedure takes three parameters (a graph, a double, an output vertex property of doubles)
   * and returns a long; the leading comment must not disturb signature parsing.
   */
  private static final String CODE = "/* degree times a factor */\n"
      + "procedure scaled_degree(G: graph, scale: double; out: nodeProp<double>) : long {\n"
      + "  long n = 0;\n  foreach (v: G.nodes) { v.out = v.numNbrs() * scale; n++; }\n  return n;\n}\n";

  @TempDir
  Path dir;

  @Test
  void compileLookUpRunAndDestroy() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("programs")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      VertexProperty<Long, Double> out = g.createVertexProperty(PropertyType.DOUBLE);
      // The program's ID is the procedure name, not a generated key.
      CompiledProgram p = session.compileProgramCode(CODE);
      assertEquals("scaled_degree", p.getId());
      assertEquals("scaled_degree", session.getCompiledProgram("scaled_degree").getId());

      // the client checks the arguments against the signature the stand-in read: three, the second a double
      assertInstanceOf(IllegalArgumentException.class,
          assertThrows(ExecutionException.class, () -> p.run(g, 2.0)).getCause());
      assertInstanceOf(IllegalArgumentException.class,
          assertThrows(ExecutionException.class, () -> p.run(g, "two", out)).getCause());
      // With three correctly typed arguments the run reaches the engine, whose message explains it
      // cannot run programs.
      Throwable engine = assertThrows(ExecutionException.class, () -> p.run(g, 2.0, out)).getCause();
      assertInstanceOf(UnsupportedOperationException.class, engine);
      assertTrue(engine.getMessage().contains("real graph server engine"));

      p.destroy();
      // Lookup after destroy fails with a runtime exception rather than returning null.
      assertThrows(RuntimeException.class, () -> session.getCompiledProgram("scaled_degree"));
      // Code with no procedure cannot be compiled and fails through the future with
      // CompileException.
      assertInstanceOf(CompileException.class,
          assertThrows(ExecutionException.class, () -> session.compileProgramCode("long x = 1;")).getCause());
    }
  }
}
