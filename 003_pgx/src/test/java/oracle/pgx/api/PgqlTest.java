/*
 * Runs PGQL against the four-person test graph and checks the result set API: cursor moves, typed
 * getters by index and by name, printing, closing and parse errors. A second test covers
 * session-level queries with ON, iteration as PgxResult, and filtering a graph by a result set
 * column. It also covers prepared statements with bound parameters and explained plans. Failures
 * inside a query arrive as ExecutionException, whose cause is the specific exception.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.filter.ResultSetVertexFilter;
import oracle.pgx.common.types.OperationType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * PGQL on the test graph: Ann(1, 30) -0.5-> Ben(2, 25), Ann -1.5-> Cid(3, 41), Ben -2.5-> Cid,
 * Cid -3.5-> Dee(4, 19).
 */
class PgqlTest {

  @TempDir
  Path dir;

  @Test
  void graphQueryCursorGettersAndPrint() throws Exception {
    try (PgxSession session = StandIn.smallBatchInstance().createSession("pgql-graph")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString());
      // edges from someone over 20 to someone other than Dee, heaviest first: 2.5, 1.5 (0.5 cut by LIMIT)
      PgqlResultSet rs = g.queryPgql("SELECT a.name, b.name AS friend, e.weight, a.age, id(a), a.age > 26 AS older "
          + "FROM MATCH (a)-[e]->(b) WHERE a.age > 20 AND NOT b.name = 'Dee' ORDER BY e.weight DESC LIMIT 2");
      // The count comes without moving the cursor, which starts before the first row: Ben->Cid
      // (2.5), then Ann->Cid (1.5).
      assertEquals(2, rs.getNumResults());
      assertTrue(rs.next());
      assertEquals("Ben", rs.getString(1));
      assertEquals("Cid", rs.getString("friend"));
      assertEquals(2.5, rs.getDouble(3));
      // last jumps to Ann's row; next past it returns false, and previous then returns to that
      // row.
      assertTrue(rs.last());
      assertEquals("Ann", rs.getString("a.name"));
      assertFalse(rs.next());
      assertTrue(rs.previous());
      assertEquals(30, rs.getInteger("a.age"));
      assertEquals(1L, rs.getLong(5));
      // older is true for Ann because 30 > 26, and false on Ben's row, since 25 is not.
      assertTrue(rs.getBoolean(6));
      assertTrue(rs.first());
      // getFloat reads the double column; 2.5 is exact in float, so it compares equal.
      assertEquals(2.5f, rs.getFloat(3));
      assertFalse(rs.getBoolean("older"));
      // absolute(-1) counts from the end and lands on Ann's row again.
      assertTrue(rs.absolute(-1));
      assertEquals(1L, rs.getLong("id(a)"));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      rs.print(new PrintStream(out, true), 10, 0);
      assertTrue(out.toString().contains("Ann") && out.toString().contains("friend"));
      rs.close();
      // Once closed, the result set can no longer be found in the session by its id.
      assertNull(session.getPgqlResultSet(rs.getId()));

      ExecutionException syntax = assertThrows(ExecutionException.class,
          () -> g.queryPgql("SELECT a.name FROM MATCH (a WHERE a.age > 1"));
      assertInstanceOf(MalformedQueryException.class, syntax.getCause());
    }
  }

  @Test
  void sessionQueryPreparedStatementExplainAndResultSetFilter() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("pgql-session")) {
      PgxGraph g = session.readGraphWithProperties(StandIn.writeGraph(dir).toString(), "people");
      // who points at Cid: Ann and Ben
      PgqlResultSet rs = session.queryPgql("SELECT b, id(a) FROM MATCH (a)<-[e]-(b) ON people "
          + "WHERE id(a) = 3 ORDER BY id(b)");
      List<Object> sources = new ArrayList<>();
      // The result set is iterable; getVertex(1) reads column b as a vertex.
      for (PgxResult r : rs) {
        sources.add(r.getVertex(1).getId());
      }
      assertEquals(Arrays.asList(1L, 2L), sources);

      // Keeps the vertices bound to b, Ann and Ben, and the edge 1->2 between them.
      PgxGraph pointers = g.filter(new ResultSetVertexFilter(rs, "b"));
      assertEquals(2, pointers.getNumVertices());
      assertEquals(1, pointers.getNumEdges());

      PgxPreparedStatement ps = session.preparePgql("SELECT a.name FROM MATCH (a) ON people "
          + "WHERE a.age >= ? AND a.name <> ? AND id(a) < ? AND a.age < ? AND (a.age > 20) = ? ORDER BY a.age");
      // Parameters bind by position: age >= 25, name not Cid, id < 3, age < 30.5 and age > 20
      // true. Only Ann (30) and Ben (25) qualify, and age order puts Ben first.
      ps.setInt(1, 25);
      ps.setString(2, "Cid");
      ps.setLong(3, 3L);
      ps.setDouble(4, 30.5);
      ps.setBoolean(5, true);
      PgqlResultSet found = ps.executeQuery();
      List<String> names = new ArrayList<>();
      while (found.next()) {
        names.add(found.getString(1));
      }
      assertEquals(Arrays.asList("Ben", "Ann"), names);
      ps.close();

      Operation plan = session.explainPgql("SELECT a.name FROM MATCH (a)-[e]->(b) ON people WHERE b.age < 30");
      // The plan's root projects the name, and its first child is the filter on b.age.
      assertEquals(OperationType.PROJECT, plan.getOperationType());
      assertEquals(OperationType.FILTER, plan.getChildren().get(0).getOperationType());
    }
  }
}
