/*
 * Stand-in for the graph server (stubs/pgx-server): reading and writing frames as CSV and PGB files.
 */
package oracle.pgx.stubserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.FileGraphStoringConfig;
import oracle.pgx.config.FileTableConfig;
import oracle.pgx.config.Format;
import oracle.pgx.config.GraphPropertyConfig;

/**
 * CSV: one row per line, cells split by the separator (quotes as in the graph loader), vector cells with
 * {@code ;} between their values; a first line that names the columns is a header and is skipped. Stored
 * CSV files start with such a header.
 *
 * <p>PGB (the stand-in's own plain binary layout, big endian): the magic {@code PGBF}, the column count,
 * per column its name, type key (UTF) and dimension (int), the row count (long), then row by row each cell
 * as a presence byte followed by its value (boolean, int, long, float or double for those types, else the
 * value's text as UTF; a vector as its values one after the other).</p>
 */
final class FrameFiles {
  private static final int PGB_MAGIC = 0x50474246;

  private FrameFiles() {
  }

  /** Reads the files a table config names into a new frame. */
  static FrameData load(FileTableConfig config, String uid) {
    List<String> uris = config.getUris();
    if (uris == null || uris.isEmpty()) {
      throw new IllegalArgumentException("no frame file given");
    }
    FrameData f = new FrameData(uid);
    List<GraphPropertyConfig> props = config.getProps() == null ? new ArrayList<>() : config.getProps();
    for (GraphPropertyConfig p : props) {
      f.add(new FrameData.Col(p.getName(), p.getType(), p.getDimension()));
    }
    if (config.getFormat() == Format.PGB) {
      for (String uri : uris) {
        readPgb(f, GraphFiles.path(uri), !props.isEmpty());
      }
      return f;
    }
    if (config.getFormat() != Format.CSV) {
      throw new IllegalArgumentException("frames are read from csv or pgb files, not " + config.getFormat());
    }
    if (props.isEmpty()) {
      throw new IllegalArgumentException("the columns of a csv frame must be given");
    }
    for (String uri : uris) {
      readCsv(f, props, GraphFiles.path(uri), config.getSeparator());
    }
    return f;
  }

  private static void readCsv(FrameData f, List<GraphPropertyConfig> props, Path path, String separator) {
    try (BufferedReader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
      String line;
      int number = 0;
      boolean first = true;
      while ((line = in.readLine()) != null) {
        number++;
        if (line.trim().isEmpty()) {
          continue;
        }
        List<String> cells = GraphFiles.split(line, separator);
        if (first && isHeader(cells, f)) {
          first = false;
          continue;
        }
        first = false;
        String where = path + " line " + number;
        if (cells.size() != props.size()) {
          throw new IllegalArgumentException(where + ": " + cells.size() + " values for " + props.size() + " columns");
        }
        for (int i = 0; i < cells.size(); i++) {
          GraphPropertyConfig p = props.get(i);
          String cell = cells.get(i);
          Object value;
          try {
            value = cell.isEmpty() && p.getType() != PropertyType.STRING ? p.getDefault()
                : Values.parse(cell, p.getType(), p.getDimension(), IdType.LONG);
          } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(where + ": " + e.getMessage(), e);
          }
          f.columns.get(i).values.add(value);
        }
      }
    } catch (NoSuchFileException e) {
      throw new IllegalArgumentException("frame file " + path + " does not exist");
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot read frame file " + path + ": " + e.getMessage());
    }
  }

  private static boolean isHeader(List<String> cells, FrameData f) {
    if (cells.size() != f.columns.size()) {
      return false;
    }
    for (int i = 0; i < cells.size(); i++) {
      if (!cells.get(i).trim().equals(f.columns.get(i).name)) {
        return false;
      }
    }
    return true;
  }

  private static void readPgb(FrameData f, Path path, boolean columnsGiven) {
    try (DataInputStream in = new DataInputStream(new BufferedInputStream(Files.newInputStream(path)))) {
      if (in.readInt() != PGB_MAGIC) {
        throw new IllegalArgumentException("frame file " + path + " is not a pgb file");
      }
      int n = in.readInt();
      List<FrameData.Col> cols = new ArrayList<>();
      for (int i = 0; i < n; i++) {
        cols.add(new FrameData.Col(in.readUTF(), PropertyType.fromKey(in.readUTF()), in.readInt()));
      }
      if (f.columns.isEmpty() && !columnsGiven) {
        f.columns.addAll(cols);
      }
      if (!sameColumns(f.columns, cols)) {
        throw new IllegalArgumentException("frame file " + path + " holds other columns than the frame");
      }
      long rows = in.readLong();
      for (long r = 0; r < rows; r++) {
        for (FrameData.Col c : f.columns) {
          c.values.add(in.readBoolean() ? readValue(in, c) : null);
        }
      }
    } catch (NoSuchFileException e) {
      throw new IllegalArgumentException("frame file " + path + " does not exist");
    } catch (EOFException e) {
      throw new IllegalArgumentException("frame file " + path + " ends early");
    } catch (IOException e) {
      throw new IllegalArgumentException("cannot read frame file " + path + ": " + e.getMessage());
    }
  }

  private static boolean sameColumns(List<FrameData.Col> a, List<FrameData.Col> b) {
    if (a.size() != b.size()) {
      return false;
    }
    for (int i = 0; i < a.size(); i++) {
      FrameData.Col x = a.get(i);
      FrameData.Col y = b.get(i);
      if (!x.name.equals(y.name) || x.type != y.type || x.dimension != y.dimension) {
        return false;
      }
    }
    return true;
  }

  private static Object readValue(DataInputStream in, FrameData.Col c) throws IOException {
    if (c.dimension == 0) {
      return readScalar(in, c.type);
    }
    List<Object> v = new ArrayList<>(c.dimension);
    for (int i = 0; i < c.dimension; i++) {
      v.add(readScalar(in, c.type));
    }
    return v;
  }

  private static Object readScalar(DataInputStream in, PropertyType type) throws IOException {
    switch (type) {
      case BOOLEAN:
        return in.readBoolean();
      case INTEGER:
        return in.readInt();
      case LONG:
      case EDGE:
        return in.readLong();
      case FLOAT:
        return in.readFloat();
      case DOUBLE:
        return in.readDouble();
      default:
        return Values.parse(in.readUTF(), type, 0, IdType.STRING);
    }
  }

  /** Writes the named columns of a frame to the files a table config names. */
  static void store(FrameData f, FileTableConfig config, boolean overwrite) throws IOException {
    List<FrameData.Col> cols = new ArrayList<>();
    List<GraphPropertyConfig> props = config.getProps() == null ? new ArrayList<>() : config.getProps();
    for (GraphPropertyConfig p : props) {
      cols.add(f.column(p.getName()));
    }
    if (props.isEmpty()) {
      cols.addAll(f.columns);
    }
    List<Path> files = files(config);
    for (Path p : files) {
      if (Files.exists(p) && !overwrite) {
        throw new IllegalArgumentException("file " + p + " exists and overwriting is not allowed");
      }
      if (p.getParent() != null) {
        Files.createDirectories(p.getParent());
      }
    }
    if (config.getFormat() == Format.PGB) {
      if (files.size() != 1) {
        throw new IllegalArgumentException("a pgb frame is stored to one file");
      }
      writePgb(cols, f.rows(), files.get(0));
      return;
    }
    FileGraphStoringConfig storing = config.getStoring();
    Character sep = storing == null || storing.isEmpty() ? null : storing.getSeparator();
    String separator = sep != null ? sep.toString() : config.getSeparator().substring(0, 1);
    int per = (f.rows() + files.size() - 1) / files.size();
    for (int k = 0; k < files.size(); k++) {
      try (BufferedWriter out = Files.newBufferedWriter(files.get(k), StandardCharsets.UTF_8)) {
        List<String> header = new ArrayList<>();
        for (FrameData.Col c : cols) {
          header.add(c.name);
        }
        writeLine(out, header, separator);
        for (int r = k * per; r < Math.min(f.rows(), (k + 1) * per); r++) {
          List<String> cells = new ArrayList<>();
          for (FrameData.Col c : cols) {
            cells.add(Values.format(c.values.get(r)));
          }
          writeLine(out, cells, separator);
        }
      }
    }
  }

  /** The files of a store: base_i.ext per partition when partitions are asked for, else the uris. */
  private static List<Path> files(FileTableConfig config) {
    List<Path> files = new ArrayList<>();
    FileGraphStoringConfig storing = config.getStoring();
    if (storing != null && !storing.isEmpty() && storing.getBasePath() != null) {
      int n = Math.max(1, storing.getNumPartitions());
      String ext = storing.getRowExtension() == null ? "csv" : storing.getRowExtension();
      for (int i = 0; i < n; i++) {
        String name = n == 1 ? storing.getBasePath() + "." + ext
            : storing.getBasePath() + "_" + (i + storing.getInitialPartitionIndex()) + "." + ext;
        files.add(GraphFiles.path(name));
      }
      return files;
    }
    if (config.getUris() == null || config.getUris().isEmpty()) {
      throw new IllegalArgumentException("no file to store the frame to");
    }
    for (String uri : config.getUris()) {
      files.add(GraphFiles.path(uri));
    }
    return files;
  }

  private static void writeLine(BufferedWriter out, List<String> cells, String separator) throws IOException {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < cells.size(); i++) {
      if (i > 0) {
        sb.append(separator);
      }
      String v = cells.get(i);
      sb.append(v.contains(separator) || v.contains("\"") ? "\"" + v.replace("\"", "\"\"") + "\"" : v);
    }
    out.write(sb.toString());
    out.newLine();
  }

  private static void writePgb(List<FrameData.Col> cols, int rows, Path file) throws IOException {
    try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(Files.newOutputStream(file)))) {
      out.writeInt(PGB_MAGIC);
      out.writeInt(cols.size());
      for (FrameData.Col c : cols) {
        out.writeUTF(c.name);
        out.writeUTF(c.type.toKey());
        out.writeInt(c.dimension);
      }
      out.writeLong(rows);
      for (int r = 0; r < rows; r++) {
        for (FrameData.Col c : cols) {
          Object v = c.values.get(r);
          out.writeBoolean(v != null);
          if (v == null) {
            continue;
          }
          if (c.dimension == 0) {
            writeScalar(out, c.type, v);
          } else {
            for (Object o : (List<?>) v) {
              writeScalar(out, c.type, o);
            }
          }
        }
      }
    }
  }

  private static void writeScalar(DataOutputStream out, PropertyType type, Object v) throws IOException {
    switch (type) {
      case BOOLEAN:
        out.writeBoolean((Boolean) v);
        break;
      case INTEGER:
        out.writeInt(((Number) v).intValue());
        break;
      case LONG:
      case EDGE:
        out.writeLong(((Number) v).longValue());
        break;
      case FLOAT:
        out.writeFloat(((Number) v).floatValue());
        break;
      case DOUBLE:
        out.writeDouble(((Number) v).doubleValue());
        break;
      default:
        out.writeUTF(Values.format(v));
    }
  }
}
