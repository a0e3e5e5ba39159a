/*
 * Presents a Graph as a model with one vertex table and one edge table. Each name, age, metadata,
 * property and label accessor hands off to the wrapped Graph: vertex-side calls go to its main
 * vertex table and edge-side calls to its main edge table. The no-argument and three-argument
 * constructors build a new Graph and install a vertex table keyed "V" and an edge table keyed "E".
 * The constructor taking a Graph stores that instance without adding tables, so changes made
 * through this wrapper are visible to every other holder of it.
 */
package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.pgx.api.GraphMetaData;
import oracle.pgx.common.Link;
import oracle.pgx.common.Self;
import oracle.pgx.common.util.PrettyPrint;

/**
 * Graph-related result.
 */
public class HomogeneousGraph extends Self {

  // the actual wrapped Graph
  private Graph graph;

  /**
   * A new map and table are built on each call, so two graphs created this way never hold the same
   * table instance.
   */
  private static Map<String, VertexTable> getForgedVertexTables(final boolean transientFlag) {
    final Map<String, VertexTable> forgedVertexTables = new HashMap<>();
    forgedVertexTables.put("V", new VertexTable("V", transientFlag));
    return forgedVertexTables;
  }

  private static Map<String, EdgeTable> getForgedEdgeTables(final boolean transientFlag) {
    final Map<String, EdgeTable> forgedEdgeTables = new HashMap<>();
    // The edge table passes "V", the key of the forged vertex table, for both of its table
    // references.
    forgedEdgeTables.put("E", new EdgeTable("E", "V", "V", transientFlag));
    return forgedEdgeTables;
  }

  /**
   * Empty constructor
   */
  public HomogeneousGraph() {
    this.graph = new Graph();
    // Here the forged tables are always transient, whatever transient state the default Graph
    // constructor sets.
    this.graph.setVertexTables(getForgedVertexTables(true));
    this.graph.setEdgeTables(getForgedEdgeTables(true));
  }

  /**
   * Exposes the homogeneous data model by wrapping the given Graph.
   *
   * @param simpleGraph
   *          simple graph
   */
  public HomogeneousGraph(final Graph simpleGraph) {
    // No tables are forged here; the main-table accessors below act on whatever tables simpleGraph
    // already holds.
    this.graph = simpleGraph;
  }

  /**
   * Creates a graph with a single vertex table and a single edge table.
   *
   * @param graphName
   *          name of the graph
   * @param metaData
   *          graph meta data
   * @param transientFlag
   *          transient flag
   */
  public HomogeneousGraph(final String graphName, final GraphMetaData metaData,
      final boolean transientFlag) {
    this.graph = new Graph(graphName, metaData, transientFlag, null);
    // The forged tables are created with the same transientFlag as the Graph itself.
    this.graph.setVertexTables(getForgedVertexTables(transientFlag));
    this.graph.setEdgeTables(getForgedEdgeTables(transientFlag));
  }

  /**
   * JSON serialization won't contain this graph, so JsonIgnore this.
   *
   * @return the wrapped Graph
   */
  @JsonIgnore
  public Graph getResult() {
    // Returns the stored instance itself, so changes made through it show up in every accessor of
    // this wrapper.
    return graph;
  }

  public long getAgeMs() {
    return graph.getAgeMs();
  }

  public void setAgeMs(final long ageMs) {
    graph.setAgeMs(ageMs);
  }

  public boolean isTransient() {
    return graph.isTransient();
  }

  public void setTransient(final boolean transientFlag) {
    graph.setTransient(transientFlag);
  }

  public String getGraphName() {
    return graph.getGraphName();
  }

  public void setGraphName(final String graphName) {
    graph.setGraphName(graphName);
  }

  public GraphMetaData getMetaData() {
    return graph.getMetaData();
  }

  public void setMetaData(final GraphMetaData metaData) {
    graph.setMetaData(metaData);
  }

  @Override
  public String toString() {
    return PrettyPrint.prettify(this);
  }

  public Map<String, Property> getNodeProperties() {
    // Node properties are the vertex properties of the main vertex table; the setter and adder
    // below write to that same table.
    return graph.getMainVertexTable().getVertexProperties();
  }

  public void setNodeProperties(final Map<String, Property> nodeProps) {
    graph.getMainVertexTable().setVertexProperties(nodeProps);
  }

  public void addNodeProperty(final String name, final Property property) {
    graph.getMainVertexTable().addVertexProperty(name, property);
  }

  /**
   * Excluded from JSON output, so serialization carries the edge property map but not this name
   * set.
   */
  @JsonIgnore
  public Set<String> getEdgePropertyNames() {
    return graph.getMainEdgeTable().getEdgePropertyNames();
  }

  public Map<String, Property> getEdgeProperties() {
    return graph.getMainEdgeTable().getEdgeProperties();
  }

  public void setEdgeProperties(final Map<String, Property> edgeProps) {
    graph.getMainEdgeTable().setEdgeProperties(edgeProps);
  }

  public void addEdgeProperty(final String name, final Property property) {
    graph.getMainEdgeTable().addEdgeProperty(name, property);
  }

  public Property getVertexLabels() {
    return graph.getMainVertexTable().getVertexLabels();
  }

  public void setVertexLabels(final Property property) {
    graph.getMainVertexTable().setVertexLabels(property);
  }

  public Property getEdgeLabel() {
    return graph.getMainEdgeTable().getEdgeLabel();
  }

  public void setEdgeLabel(final Property property) {
    graph.getMainEdgeTable().setEdgeLabel(property);
  }

  @Override
  public List<Link> getLinks() {
    // Links come only from the wrapped Graph; this wrapper adds none of its own.
    return graph.getLinks();
  }

  @Override
  public String getId() {
    // The id is the graph name, so a later setGraphName call also changes the id.
    return graph.getGraphName();
  }
}
