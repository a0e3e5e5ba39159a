/*
 * Describes graph data stored in files, in one of two groups: plain file paths, or separate vertex
 * and edge file paths. Each public constructor fills one group and sets the other to empty lists.
 * The Jackson constructor reads both groups and the format from JSON. Every list goes through
 * copy, so the object never holds null lists or the caller's own list instances.
 */
package oracle.pgx.loaders.location;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.pgx.config.Format;

/**
 * Graph data in files: either the files of a single-file format, or vertex files and edge files. The format may be
 * null (to be detected).
 */
public class FileGraphLocation implements GraphLocation {

  private final List<String> filePaths;
  private final List<String> vertexFilePaths;
  private final List<String> edgeFilePaths;
  private final Format format;

  /**
   * For single-file formats, vertexFilePaths and edgeFilePaths end up as empty lists, not null.
   */
  public FileGraphLocation(List<String> filePaths, Format format) {
    this(filePaths, Collections.emptyList(), Collections.emptyList(), format);
  }

  public FileGraphLocation(List<String> vertexFilePaths, List<String> edgeFilePaths, Format format) {
    this(Collections.emptyList(), vertexFilePaths, edgeFilePaths, format);
  }

  /**
   * Only this constructor can set all three lists at once. It is package-private, so outside the
   * package it is reached only through Jackson deserialization.
   */
  @JsonCreator
  FileGraphLocation(@JsonProperty("filePaths") List<String> filePaths,
      @JsonProperty("vertexFilePaths") List<String> vertexFilePaths,
      @JsonProperty("edgeFilePaths") List<String> edgeFilePaths, @JsonProperty("format") Format format) {
    this.filePaths = copy(filePaths);
    this.vertexFilePaths = copy(vertexFilePaths);
    this.edgeFilePaths = copy(edgeFilePaths);
    // format is stored as given, and null is allowed.
    this.format = format;
  }

  /**
   * Turns null into an empty list. Any other list is copied and wrapped as unmodifiable, so later
   * changes to the caller's list do not show here, and the getters' results throw
   * UnsupportedOperationException on modification.
   */
  private static List<String> copy(List<String> list) {
    return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
  }

  public List<String> getFilePaths() {
    return filePaths;
  }

  public List<String> getVertexFilePaths() {
    return vertexFilePaths;
  }

  public List<String> getEdgeFilePaths() {
    return edgeFilePaths;
  }

  public Format getFormat() {
    return format;
  }
}
