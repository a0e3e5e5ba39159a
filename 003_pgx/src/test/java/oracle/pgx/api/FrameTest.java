/*
 * Exercises the beta frame API on a four-row people CSV written into a JUnit temporary directory.
 * Each test opens its own session in try-with-resources and builds the frame with people().
 * names() checks column order and renames. rows() reads every cell back through the frame's PGQL
 * result set, so frames, stored copies and query results can be compared as plain text.
 * Server-side failures surface as ExecutionException, and the specific exception is its cause.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.schema.ColumnDescriptor;
import oracle.pgx.api.beta.frames.schema.DataType;
import oracle.pgx.api.beta.frames.schema.datatypes.collection.VectorType;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.types.PropertyType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Frames (beta): read, store, reshape, print, PGQL result sets and graphs from frames. */
class FrameTest {

  /**
   * JUnit injects a fresh temporary directory for each test method, so the fixed file names below
   * never collide between tests.
   */
  @TempDir
  Path dir;

  /**
   * Schema shared by every read of the people CSV: pos is a two-element float vector, so its cells
   * come back as lists such as [0.5, 1.0].
   */
  private static final ColumnDescriptor[] PEOPLE = {
      ColumnDescriptor.columnDescriptor("id", new DataType(PropertyType.INTEGER)),
      ColumnDescriptor.columnDescriptor("name", new DataType(PropertyType.STRING)),
      ColumnDescriptor.columnDescriptor("score", new DataType(PropertyType.DOUBLE)),
      ColumnDescriptor.columnDescriptor("pos", new VectorType(PropertyType.FLOAT, 2))};

  /** Four people; the first line is a header. */
  private PgxFrame people(PgxSession session) throws Exception {
    Path csv = dir.resolve("people.csv");
    // Vector cells are separated by ';' so they never split on the ',' column separator, and whole
    // numbers such as 1 read back as floats (1.0).
    Files.write(csv, "id,name,score,pos\n1,Ann,1.5,0.5;1\n2,Ben,2.5,2;3\n3,Cid,3.5,4;5\n4,Dee,4.5,6;7\n".getBytes());
    // The header names match PEOPLE, and the descriptors fix each column's type; the frame is
    // registered under the name people.
    return session.readFrame().name("people").columns(PEOPLE).csv(csv.toString());
  }

  /**
   * Column names in descriptor order, used to check both projection order and renames.
   */
  private static List<String> names(PgxFrame f) {
    List<String> out = new ArrayList<>();
    for (ColumnDescriptor d : f.getColumnDescriptors()) {
      out.add(d.getColumnName());
    }
    return out;
  }

  /** The rows of a frame through its PGQL result set, cells as text joined by '|'. */
  static List<String> rows(PgxFrame f) throws Exception {
    List<String> out = new ArrayList<>();
    PgqlResultSet rs = f.toPgqlResultSet();
    int n = f.getColumnDescriptors().length;
    while (rs.next()) {
      StringBuilder sb = new StringBuilder();
      for (int i = 1; i <= n; i++) {
        sb.append(i > 1 ? "|" : "").append(rs.getObject(i));
      }
      out.add(sb.toString());
    }
    rs.close();
    return out;
  }

  @Test
  void csvFrameIsReadCountedPrintedAndDestroyed() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("frames-read")) {
      PgxFrame f = people(session);
      assertEquals(Arrays.asList("id", "name", "score", "pos"), names(f));
      assertEquals(4, f.count());
      assertEquals(Arrays.asList("1|Ann|1.5|[0.5, 1.0]", "2|Ben|2.5|[2.0, 3.0]", "3|Cid|3.5|[4.0, 5.0]",
          "4|Dee|4.5|[6.0, 7.0]"), rows(f));

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      // The assertions below show that (2, 1) prints two rows after skipping one, so Ben and Cid
      // appear and Ann does not.
      f.print(new PrintStream(out, true), 2, 1);
      String text = out.toString();
      // Header cells are padded with spaces to the column width, which is why id is followed by a
      // single space and a bar.
      assertTrue(text.contains("| id | name | score | pos"), text);
      assertTrue(text.contains("| 2  | Ben  | 2.5") && text.contains("Cid") && !text.contains("Ann"), text);

      // After destroy the handle still exists locally, but the server no longer knows the frame,
      // so count fails with a wrapped NotFoundException.
      f.destroy();
      ExecutionException gone = assertThrows(ExecutionException.class, f::count);
      assertInstanceOf(NotFoundException.class, gone.getCause());
    }
  }

  @Test
  void selectRenameFlattenHeadAndTail() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("frames-shape")) {
      PgxFrame f = people(session);
      // select returns a new frame in the requested order, name before id, and leaves f with all
      // four columns, as the next check on f shows.
      PgxFrame picked = f.select("name", "id");
      assertEquals(Arrays.asList("name", "id"), names(picked));
      assertEquals("Ben|2", rows(picked).get(1));
      assertEquals(Arrays.asList("id", "name", "score", "pos"), names(f));

      PgxFrame renamed = f.renameColumn("name", "who");
      assertEquals(Arrays.asList("id", "who", "score", "pos"), names(renamed));
      // Unlike renameColumn, which left f untouched, the InPlace variant changes f itself.
      f.renameColumnInPlace("score", "points");
      assertEquals(Arrays.asList("id", "name", "points", "pos"), names(f));

      // flattenAll splits the two-element vector pos into pos_0 and pos_1, so Cid's [4.0, 5.0]
      // becomes 4.0|5.0.
      PgxFrame flat = f.flattenAll();
      assertEquals(Arrays.asList("id", "name", "points", "pos_0", "pos_1"), names(flat));
      assertEquals("3|Cid|3.5|4.0|5.0", rows(flat).get(2));

      // head and tail keep the first and last rows in their original order; headInPlace then
      // truncates f itself to 3 of its 4 rows.
      assertEquals(Arrays.asList("1|Ann", "2|Ben"), rows(f.select("id", "name").head(2)));
      assertEquals(Arrays.asList("4|Dee"), rows(f.select("id", "name").tail(1)));
      f.headInPlace(3);
      assertEquals(3, f.count());
    }
  }

  @Test
  void framesAreStoredAsCsvPartitionsAndPgbAndReadBack() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("frames-store")) {
      PgxFrame f = people(session);
      String base = dir.resolve("out/people").toString();
      // partitions(2) spreads the four rows over two files named from the base path with a numeric
      // suffix and .csv.
      f.write().csv().partitions(2).store(base);
      // partitions are numbered from the initial partition index (1)
      assertTrue(Files.exists(dir.resolve("out/people_1.csv")) && Files.exists(dir.resolve("out/people_2.csv")));
      // The two partitions are read in suffix order so that the row order matches f, which the
      // list equality depends on.
      PgxFrame back = session.readFrame().columns(PEOPLE)
          .csv(base + "_1.csv", base + "_2.csv");
      assertEquals(rows(f), rows(back));

      String pgb = dir.resolve("people.pgb").toString();
      f.write().pgb(pgb);
      // No columns are given for the PGB read; the names and types come from the file, as the name
      // check shows.
      PgxFrame fromPgb = session.readFrame().pgb(pgb);
      assertEquals(names(f), names(fromPgb));
      assertEquals(rows(f), rows(fromPgb));
      // a second store to the same file needs overwrite
      ExecutionException exists = assertThrows(ExecutionException.class, () -> f.write().pgb(pgb));
      assertInstanceOf(IllegalArgumentException.class, exists.getCause());
      // With overwrite(true) the same target is replaced without error.
      f.write().overwrite(true).pgb(pgb);
    }
  }

  @Test
  void graphFromFramesAndQueryResultBackToFrame() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("frames-graph")) {
      // Only id and name are kept; ids 1 to 4 become the vertex ids that the edge columns refer
      // to.
      PgxFrame vertices = people(session).select("id", "name");
      Path e = dir.resolve("knows.csv");
      // The edge CSV has no header; its rows form the cycle 1->2->3->1, with since values 10, 20
      // and 30.
      Files.write(e, "1,2,10\n2,3,20\n3,1,30\n".getBytes());
      PgxFrame edges = session.readFrame().columns(
          ColumnDescriptor.columnDescriptor("src", new DataType(PropertyType.INTEGER)),
          ColumnDescriptor.columnDescriptor("dst", new DataType(PropertyType.INTEGER)),
          ColumnDescriptor.columnDescriptor("since", new DataType(PropertyType.LONG))).csv(e.toString());
      // Dee (4) has no edge but is still a vertex, giving 4 vertices and 3 edges; vertex 2 has
      // only its edge to 3.
      PgxGraph g = session.createGraphFromFrames("fromFrames", vertices, edges);
      assertEquals(4, g.getNumVertices());
      assertEquals(3, g.getNumEdges());
      assertEquals("Cid", g.getVertexProperty("name").get(3));
      assertEquals(1, g.getVertex(2).getOutDegree());

      // Ordering by since fixes the row order as 10, 20, 30, which the final row comparison relies
      // on.
      PgqlResultSet rs = g.queryPgql("SELECT a.name, b.name AS friend, k.since FROM MATCH (a)-[k]->(b) "
          + "ORDER BY k.since");
      PgxFrame knows = rs.toFrame();
      // Unaliased projections keep their expression text as the column name, while the alias
      // friend replaces b.name.
      assertEquals(Arrays.asList("a.name", "friend", "k.since"), names(knows));
      // Column types carry over from the graph: name as STRING, and since as LONG from the edge
      // frame's schema.
      assertArrayEquals(new Object[] {PropertyType.STRING, PropertyType.LONG}, new Object[] {
          knows.getColumn("friend").getDescriptor().getColumnType().getPropertyType(),
          knows.getColumn("k.since").getDescriptor().getColumnType().getPropertyType()});
      assertEquals(Arrays.asList("Ann|Ben|10", "Ben|Cid|20", "Cid|Ann|30"), rows(knows));
    }
  }
}
