/*
 * Stand-in for the graph server (stubs/pgx-server): reading and writing graphs in the text file
 * formats of the graph configs.
 */
package oracle.pgx.stubserver;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.AbstractFileGraphConfig;
import oracle.pgx.config.FileGraphStoringConfig;
import oracle.pgx.config.Format;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphPropertyConfig;

/**
 * The text formats of {@link Format}:
 * <ul>
 * <li>EDGE_LIST: one or more files; {@code <id> * [labels] [vertex props]} declares a vertex,
 * {@code <src> <dst> [label] [edge props]} is an edge (vertices it names are added if not declared);</li>
 * <li>TWO_TABLES and CSV: vertex files with {@code <id> [labels] [vertex props]} and edge files with
 * {@code <src> <dst> [label] [edge props]}.</li>
 * </ul>
 * The label columns are there only when the config loads labels; several vertex labels are separated by
 * {@code ;}, as are the components of vector values. Property columns follow the order of the config's
 * properties; a missing or empty column takes the property's default. Edge ids are the edges' positions
 * in the files, from 0. Empty lines and lines starting with {@code #} are skipped; CSV fields may be
 * double-quoted.
 */
final class GraphFiles {
  static final String LABEL_SEPARATOR = ";";

  private GraphFiles() {
  }

  static AbstractFileGraphConfig fileConfig(GraphConfig config) {
    // Binary PGB configs and configs that are not file-based are rejected here, whereas the real
    // graph server also loads and stores PGB files and graphs from non-file sources.
    if (!(config instanceof AbstractFileGraphConfig) || config.getFormat() == Format.PGB) {
      throw new UnsupportedOperationException("the stand-in reads and writes only the text formats edge_list, "
          + "two_tables and csv, not " + config.getFormat());
    }
    return (AbstractFileGraphConfig) config;
  }

  /** Reads the graph a config describes. */
  static GraphData load(GraphConfig config, String name) {
    AbstractFileGraphConfig cfg = fileConfig(config);
    IdType idType = cfg.getVertexIdType() == null ? IdType.LONG : cfg.getVertexIdType();
    GraphData g = new GraphData(name, idType);
    g.config = config;
    List<GraphPropertyConfig> vprops = props(cfg.getVertexProps());
    List<GraphPropertyConfig> eprops = props(cfg.getEdgeProps());
    addColumns(g, EntityType.VERTEX, vprops);
    addColumns(g, EntityType.EDGE, eprops);
    if (cfg.isVertexLabelsLoadingEnabled()) {
      g.vertexLabels = new ArrayList<>();
    }
    if (cfg.isEdgeLabelLoadingEnabled()) {
      g.edgeLabels = new ArrayList<>();
    }
    String separator = cfg.getSeparator();
    Set<Object> declared = new java.util.HashSet<>();
    if (cfg.getFormat().hasVerticesAndEdgesSeparatedFileFormat()) {
      for (String uri : cfg.getVertexUris()) {
        forEachLine(uri, separator, (cols, where) -> readVertex(g, cols, 1, vprops, declared));
      }
      for (String uri : cfg.getEdgeUris()) {
        forEachLine(uri, separator, (cols, where) -> readEdge(g, cols, eprops, where, false));
      }
    } else {
      for (String uri : cfg.getUris()) {
        forEachLine(uri, separator, (cols, where) -> {
          if (cols.size() >= 2 && cols.get(1).equals("*")) {
            readVertex(g, cols, 2, vprops, declared);
          } else {
            readEdge(g, cols, eprops, where, true);
          }
        });
      }
    }
    return g;
  }

  private static List<GraphPropertyConfig> props(List<GraphPropertyConfig> props) {
    return props == null ? Collections.emptyList() : props;
  }

  private static void addColumns(GraphData g, EntityType type, List<GraphPropertyConfig> props) {
    for (GraphPropertyConfig p : props) {
      Object dflt;
      try {
        dflt = p.getDefault() == null ? Column.zeroOf(p.getType(), p.getDimension())
            : Values.coerce(p.getDefault(), p.getType(), p.getDimension(), g.vertexIdType);
      } catch (IOException e) {
        throw new IllegalArgumentException("bad default of property " + p.getName() + ": " + e.getMessage());
      }
      g.props(type).put(p.getName(), new Column(p.getName(), type, p.getType(), p.getDimension(), dflt, false, 0));
    }
  }

  private interface LineReader {
    void read(List<String> columns, String where);
  }

  private static void forEachLine(String uri, String separator, LineReader reader) {
    Path path = path(uri);
    try (BufferedReader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      String line;
      int number = 0;
      while ((line = in.readLine()) != null) {
        number++;
        if ((number & 1023) == 0 && Thread.currentThread().isInterrupted()) {
          throw new java.util.concurrent.CancellationException("reading " + path + " was cancelled");
        }
        if (line.trim().isEmpty() || line.startsWith("#")) {
          continue;
        }
        String where = path + " line " + number;
        try {
          reader.read(split(line, separator), where);
        } catch (IllegalArgumentException | oracle.pgx.common.NotFoundException e) {
          throw new IllegalArgumentException(where + ": " + e.getMessage(), e);
        }
      }
    } catch (NoSuchFileException e) {
      throw new IllegalArgumentException("graph file " + path + " does not exist");
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot read graph file " + path + ": " + e.getMessage());
    }
  }

  static Path path(String uri) {
    if (uri == null || uri.isEmpty()) {
      throw new IllegalArgumentException("no file given");
    }
    if (uri.startsWith("file:")) {
      return Paths.get(URI.create(uri));
    }
    return Paths.get(uri);
  }

  /** Splits a line at any separator character; runs of blanks count once when all separators are blanks. */
  static List<String> split(String line, String separator) {
    boolean blanks = separator.trim().isEmpty();
    List<String> cols = new ArrayList<>();
    StringBuilder cur = new StringBuilder();
    boolean quoted = false;
    boolean wasQuoted = false;
    for (int i = 0; i < line.length(); i++) {
      char ch = line.charAt(i);
      if (quoted) {
        if (ch == '"') {
          if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
            cur.append('"');
            i++;
          } else {
            quoted = false;
          }
        } else {
          cur.append(ch);
        }
      } else if (ch == '"' && cur.length() == 0 && !blanks) {
        quoted = true;
        wasQuoted = true;
      } else if (separator.indexOf(ch) >= 0) {
        if (!blanks || cur.length() > 0 || wasQuoted) {
          cols.add(cur.toString());
        }
        cur.setLength(0);
        wasQuoted = false;
      } else {
        cur.append(ch);
      }
    }
    if (!blanks || cur.length() > 0 || wasQuoted) {
      cols.add(cur.toString());
    }
    return cols;
  }

  private static void readVertex(GraphData g, List<String> cols, int firstCol, List<GraphPropertyConfig> props,
      Set<Object> declared) {
    Object key = Values.vertexKey(cols.get(0), g.vertexIdType);
    if (!declared.add(key)) {
      throw new IllegalArgumentException("vertex " + key + " is declared twice");
    }
    Integer index = g.vertexIndexOrNull(key);
    if (index == null) {
      index = g.addVertex(key);
    }
    int col = firstCol;
    if (g.vertexLabels != null) {
      String labels = col < cols.size() ? cols.get(col) : "";
      col++;
      Set<String> set = g.vertexLabels.get(index);
      for (String l : labels.split(LABEL_SEPARATOR)) {
        if (!l.isEmpty()) {
          set.add(l);
        }
      }
    }
    readProps(g, EntityType.VERTEX, index, cols, col, props);
  }

  private static void readEdge(GraphData g, List<String> cols, List<GraphPropertyConfig> props, String where,
      boolean addVertices) {
    if (cols.size() < 2) {
      throw new IllegalArgumentException("an edge needs a source and a destination");
    }
    int[] ends = new int[2];
    for (int i = 0; i < 2; i++) {
      Object key = Values.vertexKey(cols.get(i), g.vertexIdType);
      Integer index = g.vertexIndexOrNull(key);
      if (index == null) {
        if (!addVertices) {
          throw new IllegalArgumentException("edge names vertex " + key + ", which the vertex files do not declare");
        }
        index = g.addVertex(key);
      }
      ends[i] = index;
    }
    int e = g.addEdge(g.numEdges(), ends[0], ends[1]);
    int col = 2;
    if (g.edgeLabels != null) {
      String label = col < cols.size() ? cols.get(col) : "";
      g.edgeLabels.set(e, label.isEmpty() ? null : label);
      col++;
    }
    readProps(g, EntityType.EDGE, e, cols, col, props);
  }

  private static void readProps(GraphData g, EntityType type, int index, List<String> cols, int firstCol,
      List<GraphPropertyConfig> props) {
    for (int p = 0; p < props.size(); p++) {
      int col = firstCol + p;
      if (col < cols.size() && !cols.get(col).isEmpty()) {
        GraphPropertyConfig pc = props.get(p);
        Column column = g.props(type).get(pc.getName());
        try {
          column.set(index, Values.parse(cols.get(col), pc.getType(), pc.getDimension(), g.vertexIdType));
        } catch (IllegalArgumentException e) {
          throw new IllegalArgumentException("property " + pc.getName() + ": " + e.getMessage());
        }
      }
    }
  }

  /**
   * Writes a graph as the config describes: the files named by its storing config (base path, partitions,
   * extensions), else its uris. Only the config's properties are written, in its order.
   */
  static void store(GraphData g, GraphConfig config, boolean overwrite) throws IOException {
    AbstractFileGraphConfig cfg = fileConfig(config);
    FileGraphStoringConfig storing = cfg.getStoring();
    Character sepChar = storing.isEmpty() ? null : storing.getSeparator();
    String separator = sepChar != null ? sepChar.toString() : cfg.getSeparator().substring(0, 1);
    boolean separated = cfg.getFormat().hasVerticesAndEdgesSeparatedFileFormat();
    List<Path> vertexFiles;
    List<Path> edgeFiles;
    if (storing.isEmpty()) {
      vertexFiles = Collections.singletonList(path(separated ? cfg.getVertexUris().get(0) : cfg.getUris().get(0)));
      edgeFiles = separated ? Collections.singletonList(path(cfg.getEdgeUris().get(0))) : vertexFiles;
    } else {
      String base = storing.getBasePath() != null ? storing.getBasePath() : removeExtension(cfg.getUris().get(0));
      vertexFiles = partitioned(base, storing, storing.getVertexExtension());
      edgeFiles = separated ? partitioned(base, storing, storing.getEdgeExtension()) : vertexFiles;
    }
    for (Path p : new LinkedHashSet<>(concat(vertexFiles, edgeFiles))) {
      if (Files.exists(p) && !overwrite) {
        throw new IllegalArgumentException("file " + p + " exists and overwriting is not allowed");
      }
    }
    List<Column> vcols = columns(g, EntityType.VERTEX, props(cfg.getVertexProps()));
    List<Column> ecols = columns(g, EntityType.EDGE, props(cfg.getEdgeProps()));
    boolean vlabels = cfg.isVertexLabelsLoadingEnabled() && g.vertexLabels != null;
    boolean elabels = cfg.isEdgeLabelLoadingEnabled() && g.edgeLabels != null;

    List<List<String>> vertexLines = new ArrayList<>();
    for (int v = 0; v < g.numVertices(); v++) {
      List<String> cols = new ArrayList<>();
      cols.add(String.valueOf(g.vertexKeys.get(v)));
      if (!separated) {
        cols.add("*");
      }
      if (cfg.isVertexLabelsLoadingEnabled()) {
        cols.add(vlabels ? String.join(LABEL_SEPARATOR, g.vertexLabels.get(v)) : "");
      }
      for (Column c : vcols) {
        cols.add(Values.format(c.get(v)));
      }
      vertexLines.add(cols);
    }
    List<List<String>> edgeLines = new ArrayList<>();
    for (int e = 0; e < g.numEdges(); e++) {
      List<String> cols = new ArrayList<>();
      cols.add(String.valueOf(g.vertexKeys.get(g.src.get(e))));
      cols.add(String.valueOf(g.vertexKeys.get(g.dst.get(e))));
      if (cfg.isEdgeLabelLoadingEnabled()) {
        String l = elabels ? g.edgeLabels.get(e) : null;
        cols.add(l == null ? "" : l);
      }
      for (Column c : ecols) {
        cols.add(Values.format(c.get(e)));
      }
      edgeLines.add(cols);
    }
    if (separated) {
      write(vertexFiles, vertexLines, separator, cfg.getFormat());
      write(edgeFiles, edgeLines, separator, cfg.getFormat());
    } else {
      // vertices first, so that an edge never comes before the vertex declaration it needs
      write(vertexFiles, concat(vertexLines, edgeLines), separator, cfg.getFormat());
    }
  }

  private static <T> List<T> concat(List<T> a, List<T> b) {
    List<T> all = new ArrayList<>(a);
    all.addAll(b);
    return all;
  }

  private static List<Column> columns(GraphData g, EntityType type, List<GraphPropertyConfig> props) {
    List<Column> cols = new ArrayList<>();
    for (GraphPropertyConfig p : props) {
      cols.add(g.property(type, p.getName()));
    }
    return cols;
  }

  private static List<Path> partitioned(String base, FileGraphStoringConfig storing, String extension) {
    int n = Math.max(1, storing.getNumPartitions());
    if (n == 1) {
      return Collections.singletonList(path(base + "." + extension));
    }
    List<Path> files = new ArrayList<>();
    for (int i = 0; i < n; i++) {
      files.add(path(base + "_" + (i + storing.getInitialPartitionIndex()) + "." + extension));
    }
    return files;
  }

  private static String removeExtension(String uri) {
    int slash = Math.max(uri.lastIndexOf('/'), uri.lastIndexOf('\\'));
    int dot = uri.lastIndexOf('.');
    return dot > slash ? uri.substring(0, dot) : uri;
  }

  /** Writes the lines split into contiguous parts, one per file. */
  private static void write(List<Path> files, List<List<String>> lines, String separator, Format format)
      throws IOException {
    int n = files.size();
    int per = (lines.size() + n - 1) / Math.max(1, n);
    for (int f = 0; f < n; f++) {
      Path p = files.get(f);
      if (p.getParent() != null) {
        Files.createDirectories(p.getParent());
      }
      try (BufferedWriter out = Files.newBufferedWriter(p, StandardCharsets.UTF_8)) {
        for (int i = f * per; i < Math.min(lines.size(), (f + 1) * per); i++) {
          List<String> cols = lines.get(i);
          StringBuilder sb = new StringBuilder();
          for (int c = 0; c < cols.size(); c++) {
            if (c > 0) {
              sb.append(separator);
            }
            sb.append(quote(cols.get(c), separator, format));
          }
          out.write(sb.toString());
          out.newLine();
        }
      }
    }
  }

  private static String quote(String value, String separator, Format format) {
    boolean needs = value.contains(separator) || value.contains("\"");
    if (!needs) {
      return value;
    }
    if (format != Format.CSV && separator.trim().isEmpty()) {
      throw new IllegalArgumentException("value '" + value + "' holds the separator; store it as csv instead");
    }
    return "\"" + value.replace("\"", "\"\"") + "\"";
  }

  /** Guesses a config for graph files: the format from the extension, the id type and property types from the data. */
  static String describe(List<String> vertexFiles, List<String> edgeFiles, Format format) throws IOException {
    boolean separated = edgeFiles != null && !edgeFiles.isEmpty();
    if (format == null) {
      format = vertexFiles.get(0).toLowerCase().endsWith(".csv") ? Format.CSV : separated ? Format.TWO_TABLES : Format.EDGE_LIST;
    }
    String separator = format == Format.CSV ? "," : "\t ";
    List<List<String>> vertexRows = new ArrayList<>();
    List<List<String>> edgeRows = new ArrayList<>();
    if (separated) {
      for (String u : vertexFiles) {
        forEachLine(u, separator, (cols, where) -> vertexRows.add(cols));
      }
      for (String u : edgeFiles) {
        forEachLine(u, separator, (cols, where) -> edgeRows.add(cols));
      }
    } else {
      for (String u : vertexFiles) {
        forEachLine(u, separator, (cols, where) -> {
          if (cols.size() >= 2 && cols.get(1).equals("*")) {
            cols.remove(1);
            vertexRows.add(cols);
          } else {
            edgeRows.add(cols);
          }
        });
      }
    }
    boolean numericIds = true;
    for (List<String> r : vertexRows) {
      numericIds &= guess(Collections.singletonList(r.get(0))) != PropertyType.STRING;
    }
    for (List<String> r : edgeRows) {
      numericIds &= guess(Arrays.asList(r.get(0), r.get(1))) != PropertyType.STRING;
    }
    StringBuilder json = new StringBuilder("{\"format\":\"").append(format.name().toLowerCase()).append('"');
    if (separated) {
      json.append(",\"vertex_uris\":").append(oracle.pgx.common.util.JsonUtil.toJson(vertexFiles));
      json.append(",\"edge_uris\":").append(oracle.pgx.common.util.JsonUtil.toJson(edgeFiles));
    } else {
      json.append(",\"uris\":").append(oracle.pgx.common.util.JsonUtil.toJson(vertexFiles));
    }
    json.append(",\"vertex_id_type\":\"").append(numericIds ? "long" : "string").append('"');
    json.append(",\"vertex_props\":").append(guessProps(vertexRows, 1, "vertex_prop"));
    json.append(",\"edge_props\":").append(guessProps(edgeRows, 2, "edge_prop"));
    return json.append('}').toString();
  }

  private static String guessProps(List<List<String>> rows, int first, String prefix) {
    int width = 0;
    for (List<String> r : rows) {
      width = Math.max(width, r.size());
    }
    StringBuilder sb = new StringBuilder("[");
    for (int c = first; c < width; c++) {
      List<String> values = new ArrayList<>();
      for (List<String> r : rows) {
        if (c < r.size() && !r.get(c).isEmpty()) {
          values.add(r.get(c));
        }
      }
      if (c > first) {
        sb.append(',');
      }
      sb.append("{\"name\":\"").append(prefix).append(c - first).append("\",\"type\":\"")
          .append(guess(values).toKey()).append("\"}");
    }
    return sb.append(']').toString();
  }

  /** The narrowest of long, double, boolean and string that reads all values. */
  private static PropertyType guess(List<String> values) {
    PropertyType[] order = {PropertyType.LONG, PropertyType.DOUBLE, PropertyType.BOOLEAN};
    for (PropertyType t : order) {
      boolean all = !values.isEmpty();
      for (String v : values) {
        try {
          t.parse(v);
        } catch (Exception e) {
          all = false;
          break;
        }
      }
      if (all) {
        return t;
      }
    }
    return PropertyType.STRING;
  }
}
