package oracle.pgx.config;

/**
 * Graph (and table) formats.
 *
 * <ul>
 * <li>{@link #EDGE_LIST}: one text file; a line {@code <src> <dst> [edge props...]} is an edge, a line
 * {@code <id> * [vertex props...]} declares a vertex with its property values;</li>
 * <li>{@link #TWO_TABLES}: a vertex file ({@code <id> [props...]}) and an edge file ({@code <src> <dst> [props...]});
 * </li>
 * <li>{@link #CSV}: like {@link #TWO_TABLES} with comma separated columns;</li>
 * <li>{@link #PGB}: binary graph (or table) files, one file per graph.</li>
 * </ul>
 * <p>Columns are separated by the config's separator (a tab or space for the text formats unless set, a comma for
 * CSV); property columns follow the order of the declared properties; empty lines and lines starting with {@code #}
 * are skipped. Edge ids are the positions of the edges in file order, counted from 0.</p>
 */
public enum Format {
  EDGE_LIST(false),
  TWO_TABLES(true),
  CSV(true),
  PGB(false);

  private final boolean separated;

  Format(boolean separated) {
    this.separated = separated;
  }

  /**
   * @return true if graphs of this format are read from files
   */
  public boolean isFileFormat() {
    return true;
  }

  /**
   * @return true if this is a file format that keeps vertices and edges in separate files
   */
  public boolean hasVerticesAndEdgesSeparatedFileFormat() {
    return isFileFormat() && separated;
  }

  /**
   * @return true if this format keeps vertices and edges apart (separate files or tables)
   */
  public boolean hasVerticesAndEdgesSeparatedFormat() {
    return separated;
  }

  /**
   * @return the column separator characters of a config of this format that sets none: {@code ","} for CSV and a
   *     tab or space for the other text formats
   */
  public String defaultSeparator() {
    return this == CSV ? "," : "\t ";
  }
}
