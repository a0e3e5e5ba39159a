/*
 * GraphMetaData is a mutable holder for descriptive facts about a loaded graph: vertex and edge
 * counts, memory size, data source version, the graph config, two millisecond timestamps, the id
 * types of vertices and edges, and whether the graph is directed. Jackson can fill it through its
 * setters, and the config setter is routed through a dedicated deserializer. A copy constructor
 * duplicates another instance field by field. Equality and hashing cover the same ten fields, so
 * two instances built from the same values compare equal and hash alike.
 */
package oracle.pgx.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import oracle.pgx.common.Self;
import oracle.pgx.common.pojo.GraphConfigDeserializer;
import oracle.pgx.common.types.IdType;
import oracle.pgx.config.GraphConfig;

public class GraphMetaData extends Self {

  private long numVertices;
  private long numEdges;
  private long memoryMb;
  private String dataSourceVersion;
  private GraphConfig config;
  private long creationRequestTimestamp;
  private long creationTimestamp;
  private IdType vertexIdType;
  private IdType edgeIdType;
  /**
   * Starts as true, so a graph counts as directed unless setDirected(false) is called; the
   * no-argument constructor keeps this default.
   */
  private boolean directed = true;

  /**
   * Copies every field from other and passes other's creation timestamp to the Self constructor;
   * the config object is shared by reference, not deep-copied.
   */
  public GraphMetaData(GraphMetaData other, URI baseUri) {
    super(other.getCreationTimestamp());
    this.config = other.getConfig();
    this.numVertices = other.getNumVertices();
    this.numEdges = other.getNumEdges();
    this.memoryMb = other.getMemoryMb();
    this.dataSourceVersion = other.getDataSourceVersion();
    // Reads the field directly because no other step of the copy goes through a setter or changes
    // it.
    this.creationRequestTimestamp = other.creationRequestTimestamp;
    this.creationTimestamp = other.getCreationTimestamp();
    this.vertexIdType = other.getVertexIdType();
    this.edgeIdType = other.getEdgeIdType();
    this.directed = other.isDirected();
  }

  /**
   * Leaves all counts and timestamps at 0 and all references null, ready for a deserializer or the
   * setters to fill in.
   */
  public GraphMetaData() {
  }

  public long getNumVertices() {
    return this.numVertices;
  }

  public void setNumVertices(long numVertices) {
    this.numVertices = numVertices;
  }

  public long getNumEdges() {
    return this.numEdges;
  }

  public void setNumEdges(long numEdges) {
    this.numEdges = numEdges;
  }

  public long getMemoryMb() {
    return this.memoryMb;
  }

  public void setMemoryMb(long memoryMb) {
    this.memoryMb = memoryMb;
  }

  public String getDataSourceVersion() {
    return this.dataSourceVersion;
  }

  public void setDataSourceVersion(String dataSourceVersion) {
    this.dataSourceVersion = dataSourceVersion;
  }

  public GraphConfig getConfig() {
    return this.config;
  }

  /**
   * Tells Jackson to build the GraphConfig with GraphConfigDeserializer instead of its default
   * bean mapping.
   */
  @JsonDeserialize(using=GraphConfigDeserializer.class)
  public void setConfig(GraphConfig config) {
    this.config = config;
  }

  public long getCreationRequestTimestamp() {
    return this.creationRequestTimestamp;
  }

  public void setCreationRequestTimestamp(long creationRequestTimestamp) {
    this.creationRequestTimestamp = creationRequestTimestamp;
  }

  public long getCreationTimestamp() {
    return this.creationTimestamp;
  }

  public void setCreationTimestamp(long creationTimestamp) {
    this.creationTimestamp = creationTimestamp;
  }

  public IdType getVertexIdType() {
    return this.vertexIdType;
  }

  public void setVertexIdType(IdType vertexIdType) {
    this.vertexIdType = vertexIdType;
  }

  public IdType getEdgeIdType() {
    return this.edgeIdType;
  }

  public boolean isDirected() {
    return this.directed;
  }

  public void setDirected(boolean directed) {
    this.directed = directed;
  }

  public void setEdgeIdType(IdType edgeIdType) {
    this.edgeIdType = edgeIdType;
  }

  @Override
  public String toString() {
    // A new formatter is made on each call because SimpleDateFormat is not thread-safe; it renders
    // epoch milliseconds in the JVM's default time zone, so a timestamp of 0 prints as 1970-01-01
    // 00:00:00.000 only when that zone is UTC.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    return "GraphMetaData [numVertices=" + numVertices +
            ", numEdges=" + numEdges +
            ", memoryMb=" + memoryMb +
            ", dataSourceVersion=" + dataSourceVersion +
            ", creationRequestTimestamp=" + creationRequestTimestamp + " (" + sdf.format(new Date(creationRequestTimestamp)) + ")" +
            ", creationTimestamp=" + creationTimestamp + " (" + sdf.format(new Date(creationTimestamp)) + ")" +
            ", vertexIdType=" + vertexIdType +
            ", edgeIdType=" + edgeIdType +
            ", directed=" + directed + "]";
  }

  @Override
  public int hashCode() {
    // Hashes exactly the fields that equals compares, which keeps equal objects' hash codes equal.
    return Objects.hash(
            config,
            creationRequestTimestamp,
            creationTimestamp,
            dataSourceVersion,
            edgeIdType,
            memoryMb,
            numEdges,
            numVertices,
            vertexIdType,
            directed);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // Requires the exact same runtime class, so an instance of a subclass never equals a plain
    // GraphMetaData.
    if (getClass() != obj.getClass()) {
      return false;
    }
    GraphMetaData other = (GraphMetaData) obj;
    // Null configs count as equal only to null; otherwise GraphConfig.equals decides.
    if (this.config == null) {
      if (other.config != null) {
        return false;
      }
    } else if (!this.config.equals(other.config)) {
      return false;
    }
    if (this.dataSourceVersion == null) {
      if (other.dataSourceVersion != null) {
        return false;
      }
    } else if (!this.dataSourceVersion.equals(other.dataSourceVersion)) {
      return false;
    }
    // The two id types are compared with ==, by identity, while the numbers, timestamps and
    // directed flag are compared by value.
    return edgeIdType == other.edgeIdType
            && memoryMb == other.memoryMb
            && numEdges == other.numEdges
            && numVertices == other.numVertices
            && vertexIdType == other.vertexIdType
            && creationTimestamp == other.creationTimestamp
            && creationRequestTimestamp == other.creationRequestTimestamp
            && directed == other.directed;
  }
}
