/*
 * Checks that graph and table configurations built from JSON text, from a file or from builders
 * get the right config class, typed values and defaults, and that bad input is rejected. JSON is
 * parsed through the any-format factory, and configs are written back with JsonUtil and compared
 * with equals, so a write-then-read round trip must give an equal object. Path-based reading also
 * resolves relative URIs against the config file's directory, which is why file input is written
 * under a per-test temporary directory. Table configs are checked the same way through a table
 * factory.
 */
package oracle.pgx.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GraphConfigTest {

  /**
   * JUnit creates a fresh directory for each test and deletes it afterwards, so written files
   * never leak between tests.
   */
  @TempDir
  Path dir;

  /**
   * Shared parser for the JSON-string tests; the format key decides the returned class, so callers
   * cast or use assertInstanceOf. Invalid content surfaces as IllegalArgumentException.
   */
  private static GraphConfig fromJson(String json) {
    return GraphConfigFactory.forAnyFormat().fromJson(json);
  }

  @Test
  void graphConfigFileIsReadWithTypesDefaultsAndRelativePaths() throws IOException {
    // The file uses the singular "uri" key, gives property defaults as strings, and sets no
    // storing, label or separator fields, so those must come from defaults.
    Path file = dir.resolve("graph.json");
    Files.write(file, ("{\"format\": \"edge_list\", \"uri\": \"data/g.el\", \"vertex_id_type\": \"integer\","
        + " \"vertex_props\": [{\"name\": \"age\", \"type\": \"integer\", \"default\": \"5\"}],"
        + " \"edge_props\": [{\"name\": \"since\", \"type\": \"date\", \"default\": \"2020-01-02\"}]}")
        .getBytes(StandardCharsets.UTF_8));

    // Reading from a path, not a string, is what lets the relative URI be resolved against the
    // file's directory.
    GraphConfig config = GraphConfigFactory.forAnyFormat().fromPath(file.toString());

    FileGraphConfig fileConfig = assertInstanceOf(FileGraphConfig.class, config);
    assertEquals(Format.EDGE_LIST, fileConfig.getFormat());
    // "data/g.el" is relative, so it is expected as dir/data/g.el in the platform's path form, and
    // the single "uri" becomes a one-element list.
    assertEquals(Collections.singletonList(new File(dir.toFile(), "data/g.el").getPath()), fileConfig.getUris());
    assertEquals(IdType.INTEGER, fileConfig.getVertexIdType());
    // The default "5" was a JSON string; it is converted to the property's integer type, so it
    // equals the boxed int 5.
    assertEquals(5, fileConfig.getVertexProps().get(0).getDefault());
    assertEquals(PropertyType.DATE, fileConfig.getEdgeProps().get(0).getType());
    // The date default is parsed into a java.util.Date rather than kept as text.
    assertTrue(fileConfig.getEdgeProps().get(0).getDefault() instanceof java.util.Date);
    // Defaults for unset fields: no storing config, vertex label loading off, and for the
    // edge-list format a tab-plus-space separator.
    assertTrue(fileConfig.getStoring().isEmpty());
    assertFalse(fileConfig.isVertexLabelsLoadingEnabled());
    assertEquals("\t ", fileConfig.getSeparator());
  }

  @Test
  void configSurvivesTheJsonRoundTrip() throws IOException {
    // Sets one field of each kind that could be lost in serialisation: separate vertex and edge
    // URIs, string IDs, typed defaults, a nested storing config and edge label loading.
    FileGraphConfig config = GraphConfigBuilder.forFileFormat(Format.CSV)
        .setVertexUris("v.csv").setEdgeUris("e.csv")
        .setVertexIdType(IdType.STRING)
        .addVertexProperty("name", PropertyType.STRING, "none")
        .addEdgeProperty("weight", PropertyType.DOUBLE, 1.0)
        .setStoringConfig(new FileGraphStoringConfigBuilder("out/g").setNumPartitions(2).build())
        .setLoadEdgeLabel(true)
        .build();

    GraphConfig back = fromJson(JsonUtil.toJson(config));

    // Equality after the round trip needs every field, the nested storing config included, to be
    // written and read back.
    assertEquals(config, back);
    assertTrue(back.isEdgeLabelLoadingEnabled());
    assertEquals(2, ((FileGraphConfig) back).getStoring().getNumPartitions());
    // CSV's default separator is a comma, unlike the edge-list default checked in the first test.
    assertEquals(",", ((FileGraphConfig) back).getSeparator());
  }

  @Test
  void copyFromKeepsValuesAndReplacesUris() {
    // The separator is set explicitly so the copy can show it is carried over.
    TwoTablesTextGraphConfig config = (TwoTablesTextGraphConfig) fromJson(
        "{\"format\": \"two_tables\", \"vertex_uris\": [\"v\"], \"edge_uris\": [\"e\"], \"separator\": \";\"}");
    List<String> newVertexUris = Arrays.asList("v_1", "v_2");
    // copyFrom takes all values first and setVertexUris then replaces only the vertex list;
    // calling them the other way round would overwrite the new URIs with the old ones.
    TwoTablesTextGraphConfig copy = new TwoTablesTextGraphConfigBuilder().copyFrom(config)
        .setVertexUris(newVertexUris).build();
    assertEquals(newVertexUris, copy.getVertexUris());
    assertEquals(Collections.singletonList("e"), copy.getEdgeUris());
    assertEquals(";", copy.getSeparator());
  }

  @Test
  void invalidGraphConfigsAreRejected() {
    // required format missing
    assertThrows(IllegalArgumentException.class, () -> fromJson("{\"uris\": [\"g.el\"]}"));
    // no files
    assertThrows(IllegalArgumentException.class, () -> fromJson("{\"format\": \"edge_list\"}"));
    // separated format without edge files
    assertThrows(IllegalArgumentException.class,
        () -> fromJson("{\"format\": \"csv\", \"vertex_uris\": [\"v.csv\"]}"));
    // field given by key and by alias
    assertThrows(IllegalArgumentException.class,
        () -> fromJson("{\"format\": \"edge_list\", \"uri\": \"a\", \"uris\": [\"b\"]}"));
    // list expected
    assertThrows(IllegalArgumentException.class, () -> fromJson("{\"format\": \"edge_list\", \"uris\": \"a\"}"));
    // default that is not a value of the property type
    assertThrows(IllegalArgumentException.class, () -> fromJson("{\"format\": \"edge_list\", \"uris\": [\"a\"],"
        + " \"vertex_props\": [{\"name\": \"n\", \"type\": \"integer\", \"default\": \"x\"}]}"));
    // property without a type
    assertThrows(IllegalArgumentException.class, () -> fromJson("{\"format\": \"edge_list\", \"uris\": [\"a\"],"
        + " \"vertex_props\": [{\"name\": \"n\"}]}"));
    // unknown key (strict factory)
    assertThrows(IllegalArgumentException.class,
        () -> fromJson("{\"format\": \"edge_list\", \"uris\": [\"a\"], \"vertex_props_\": []}"));
    // Text that is not JSON at all fails with the same exception type as bad content.
    assertThrows(IllegalArgumentException.class, () -> fromJson("not json"));
    // A missing file is reported as UncheckedIOException, unlike parse and validation errors.
    assertThrows(java.io.UncheckedIOException.class,
        () -> GraphConfigFactory.forAnyFormat().fromPath(dir.resolve("missing.json").toString()));
  }

  @Test
  void tableConfigOfAFrameKeepsItsColumns() {
    // One vector property has dimension 3 and no default; the other has dimension 0 and the int
    // default 4 on a LONG type.
    FileTableConfig config = new FileTableConfigBuilder(Format.CSV).setHasKeys(false).setUris("f.csv")
        .addVectorProperty("v", PropertyType.FLOAT, 3, null)
        .addVectorProperty("n", PropertyType.LONG, 0, 4)
        .build();
    // The table config goes through the local json helper and back through the table factory;
    // equality covers vector dimensions and defaults.
    GraphTableConfig back = new AnyFormatTableConfigFactory(true).fromJson(json(config));
    assertEquals(config, back);
    assertEquals(3, back.getProps().get(0).getDimension());
    // The int 4 is stored as a Long to match the LONG type, hence 4L.
    assertEquals(4L, back.getProps().get(1).getDefault());
    assertEquals(",", config.getSeparator());
    // A TWO_TABLES table config defaults to tab plus space, the same as the edge-list graph
    // config.
    assertEquals("\t ", new FileTableConfigBuilder(Format.TWO_TABLES).setUris("t.txt").build().getSeparator());
    // A CSV table config with no URIs is refused at build time.
    assertThrows(IllegalArgumentException.class, () -> new FileTableConfigBuilder(Format.CSV).build());
  }

  /**
   * Turns JsonUtil's checked IOException into an IllegalStateException, keeping the cause, so
   * serialisation can be used inside expressions.
   */
  private static String json(Object o) {
    try {
      return JsonUtil.toJson(o);
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }
}
