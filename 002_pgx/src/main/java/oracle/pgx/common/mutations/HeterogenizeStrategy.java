/*
 * Holds the settings for splitting a graph into vertex and edge tables: label-to-table maps,
 * property-drop maps, default table names, and flags for label histograms, degree caches and edge
 * keys. The mutation part of MutationStrategy is fixed here. createDefaultStrategy fills every
 * setting with the marker constants, so code that reads the strategy can tell the automatic
 * choices from caller input by reference.
 */
package oracle.pgx.common.mutations;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * How a graph is split into vertex and edge tables (heterogenized). The constants below are markers compared by
 * identity: "derive the table names from the labels" and "drop no property".
 */
public class HeterogenizeStrategy extends MutationStrategy {

  /**
   * Each call to Collections.unmodifiableMap returns a new wrapper, so these three empty maps are
   * distinct objects that a reference check can tell apart from any other empty map a caller
   * passes.
   */
  public static final Map<Set<String>, String> VERTEX_LABELS_TO_TABLE_AUTO = Collections.unmodifiableMap(new HashMap<>());
  public static final Map<String, String> EDGE_LABEL_TO_TABLE_AUTO = Collections.unmodifiableMap(new HashMap<>());
  public static final Map<String, Object> DO_NOT_DROP_PROPERTIES = Collections.unmodifiableMap(new HashMap<>());
  /**
   * new String gives an instance distinct from the interned literal, so a reference check does not
   * take a caller's equal text for the marker.
   */
  public static final String DEFAULT_TABLE_NAME_AUTO_LABEL_BASED = new String("<label based>");

  private final Map<Set<String>, String> vertexLabelsToTableNameMap;
  private final Map<String, String> edgeLabelToTableNameMap;
  private final Map<String, Object> vertexPropsToDropIfDefault;
  private final Map<String, Object> edgePropsToDropIfDefault;
  private final String defaultVertexTableName;
  private final String defaultEdgeTableName;
  private final boolean generateLabelHistogram;
  private final boolean generateDegreeCaches;
  private final boolean preserveEdgeKeys;

  public HeterogenizeStrategy(String newGraphName, Collection<String> keptVertexProperties,
      Collection<String> keptEdgeProperties, Map<Set<String>, String> vertexLabelsToTableNameMap,
      Map<String, String> edgeLabelToTableNameMap, Map<String, Object> vertexPropsToDropIfDefault,
      Map<String, Object> edgePropsToDropIfDefault, String defaultVertexTableName, String defaultEdgeTableName,
      boolean generateLabelHistogram, boolean generateDegreeCaches, boolean preserveEdgeKeys) {
    // Heterogenizing always copies the graph under newGraphName, keeps vertices without edges, and
    // keeps every multi-edge and self-edge.
    super(keptVertexProperties, keptEdgeProperties, false, newGraphName, false,
        new EdgeStrategy.KeepMultiEdgesStrategy(false));
    // The maps are stored as given, without copying, so the marker constants keep their identity.
    this.vertexLabelsToTableNameMap = vertexLabelsToTableNameMap;
    this.edgeLabelToTableNameMap = edgeLabelToTableNameMap;
    this.vertexPropsToDropIfDefault = vertexPropsToDropIfDefault;
    this.edgePropsToDropIfDefault = edgePropsToDropIfDefault;
    this.defaultVertexTableName = defaultVertexTableName;
    this.defaultEdgeTableName = defaultEdgeTableName;
    this.generateLabelHistogram = generateLabelHistogram;
    this.generateDegreeCaches = generateDegreeCaches;
    this.preserveEdgeKeys = preserveEdgeKeys;
  }

  /**
   * @return the strategy that keeps all properties and derives the tables from the labels
   */
  public static HeterogenizeStrategy createDefaultStrategy(String newGraphName) {
    return new HeterogenizeStrategy(newGraphName, null, null, VERTEX_LABELS_TO_TABLE_AUTO, EDGE_LABEL_TO_TABLE_AUTO,
        DO_NOT_DROP_PROPERTIES, DO_NOT_DROP_PROPERTIES, DEFAULT_TABLE_NAME_AUTO_LABEL_BASED,
        DEFAULT_TABLE_NAME_AUTO_LABEL_BASED, true, true, true);
  }
}
