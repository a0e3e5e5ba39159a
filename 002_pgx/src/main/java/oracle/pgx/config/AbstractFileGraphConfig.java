package oracle.pgx.config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Config of a graph read from files.
 *
 * <p>Formats with vertices and edges in separate files need {@code vertex_uris} and {@code edge_uris}; the other
 * formats need {@code uris} (or {@code vertex_uris}, which take their place).</p>
 */
public abstract class AbstractFileGraphConfig extends GraphConfig {

  protected AbstractFileGraphConfig(Map<Field, Object> values, Set<Field> defaults) {
    super(values, defaults);
  }

  @Override
  protected void validate() {
    super.validate();
    Format format = getFormat();
    if (format.hasVerticesAndEdgesSeparatedFileFormat()) {
      if (getVertexUris().isEmpty() || getEdgeUris().isEmpty()) {
        throw new IllegalArgumentException("format " + format + " needs vertex_uris and edge_uris");
      }
    } else if (getUris().isEmpty()) {
      throw new IllegalArgumentException("format " + format + " needs uris");
    }
  }

  /**
   * @return the storing config; an empty one if the config sets none
   */
  public FileGraphStoringConfig getStoring() {
    FileGraphStoringConfig storing = (FileGraphStoringConfig) getValues().get(Field.STORING);
    return storing == null ? FileGraphStoringConfig.empty() : storing;
  }

  /**
   * @return the column separator characters: the configured ones, else {@code ","} for CSV and a tab or space for the
   *     other text formats
   */
  public String getSeparator() {
    String separator = (String) getValues().get(Field.SEPARATOR);
    if (separator != null) {
      return separator;
    }
    return getFormat().defaultSeparator();
  }

  /**
   * @return the files of a single-file format: {@code vertex_uris} if set (a stored graph's new location), else
   *     {@code uris}
   */
  public List<String> getUris() {
    List<String> vertexUris = getVertexUris();
    return vertexUris.isEmpty() ? list(Field.URIS) : vertexUris;
  }

  public List<String> getVertexUris() {
    return list(Field.VERTEX_URIS);
  }

  public List<String> getEdgeUris() {
    return list(Field.EDGE_URIS);
  }

  @SuppressWarnings("unchecked")
  private List<String> list(Field field) {
    List<String> list = (List<String>) getValues().get(field);
    return list == null ? Collections.emptyList() : list;
  }
}
