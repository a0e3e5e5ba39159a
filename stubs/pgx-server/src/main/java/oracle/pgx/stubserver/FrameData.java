/*
 * Stand-in for the graph server (stubs/pgx-server): a frame (a table of typed columns) held in memory.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import oracle.pgx.api.internal.FrameColumnMetaData;
import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.common.types.PropertyType;

/**
 * Named, typed columns of equal length; a vector column holds lists of {@code dimension} values.
 */
final class FrameData {

  /** One column of a frame. */
  static final class Col {
    final String name;
    final PropertyType type;
    /** 0 for scalar values, else the vector length */
    final int dimension;
    final List<Object> values;

    Col(String name, PropertyType type, int dimension, List<Object> values) {
      this.name = name;
      this.type = type;
      this.dimension = dimension;
      this.values = values;
    }

    Col(String name, PropertyType type, int dimension) {
      this(name, type, dimension, new ArrayList<>());
    }
  }

  /** the frame's id (and name) on the wire */
  final String uid;
  final List<Col> columns = new ArrayList<>();

  FrameData(String uid) {
    this.uid = uid;
  }

  int rows() {
    return columns.isEmpty() ? 0 : columns.get(0).values.size();
  }

  Col column(String name) {
    for (Col c : columns) {
      if (c.name.equals(name)) {
        return c;
      }
    }
    throw new IllegalArgumentException("frame " + uid + " has no column " + name);
  }

  Col add(Col c) {
    for (Col other : columns) {
      if (other.name.equals(c.name)) {
        throw new IllegalArgumentException("frame " + uid + " already has a column " + c.name);
      }
    }
    columns.add(c);
    return c;
  }

  /** A frame with the rows from (inclusive) to to (exclusive) of this one, under another uid. */
  FrameData rows(String newUid, int from, int to) {
    FrameData f = new FrameData(newUid);
    for (Col c : columns) {
      f.columns.add(new Col(c.name, c.type, c.dimension, new ArrayList<>(c.values.subList(from, to))));
    }
    return f;
  }

  /** The client's view: uid and the columns in order, with their links. */
  FrameMetaData metaData(URI baseUri) {
    FrameMetaData md = new FrameMetaData();
    md.setId(uid);
    md.setFrameUid(uid);
    LinkedHashMap<String, FrameColumnMetaData> cols = new LinkedHashMap<>();
    for (Col c : columns) {
      cols.put(c.name, new FrameColumnMetaData(baseUri, uid, c.name, c.type, c.dimension));
    }
    md.setColumnMetaDataMap(cols);
    md.injectLinks(baseUri);
    return md;
  }

  /**
   * The rows from..from+n as an ASCII table: a header with the column names, one line per row, each line
   * ended by the given separator. Truncated cells keep their first 20 characters.
   */
  String print(long from, long n, boolean truncate, String lineSeparator) {
    int first = (int) Math.max(0, Math.min(from, rows()));
    int last = (int) Math.max(first, Math.min((long) rows(), first + Math.max(0, n)));
    List<String[]> lines = new ArrayList<>();
    String[] header = new String[columns.size()];
    for (int i = 0; i < header.length; i++) {
      header[i] = columns.get(i).name;
    }
    lines.add(header);
    for (int r = first; r < last; r++) {
      String[] cells = new String[columns.size()];
      for (int i = 0; i < cells.length; i++) {
        Object v = columns.get(i).values.get(r);
        String s = v == null ? "null" : Values.format(v);
        if (truncate && s.length() > 20) {
          s = s.substring(0, 17) + "...";
        }
        cells[i] = s;
      }
      lines.add(cells);
    }
    int[] width = new int[columns.size()];
    for (String[] l : lines) {
      for (int i = 0; i < l.length; i++) {
        width[i] = Math.max(width[i], l[i].length());
      }
    }
    StringBuilder rule = new StringBuilder("+");
    for (int w : width) {
      rule.append("-".repeat(w + 2)).append('+');
    }
    StringBuilder sb = new StringBuilder();
    sb.append(rule).append(lineSeparator);
    for (int k = 0; k < lines.size(); k++) {
      sb.append('|');
      String[] l = lines.get(k);
      for (int i = 0; i < l.length; i++) {
        sb.append(' ').append(l[i]).append(" ".repeat(width[i] - l[i].length())).append(" |");
      }
      sb.append(lineSeparator);
      if (k == 0) {
        sb.append(rule).append(lineSeparator);
      }
    }
    sb.append(rule).append(lineSeparator);
    return sb.toString();
  }
}
