/*
 * HeterogenizeStrategyBuilder collects the options for a HeterogenizeStrategy through chained
 * setters and turns them into one in build(). Its base class reads the source graph's vertex and
 * edge property names when it is constructed, so by default every property is kept. The
 * label-to-table maps, the property-drop maps and the default table names start from
 * HeterogenizeStrategy constants, and three flags start as true. Each setter overwrites a single
 * field and returns this, so a later call to the same setter wins.
 */
package oracle.pgx.api;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import oracle.pgx.common.mutations.HeterogenizeStrategy;

/**
 * Builder for creating new {@link oracle.pgx.common.mutations.HeterogenizeStrategy}.
 */
public class HeterogenizeStrategyBuilder extends MutationStrategyBuilder<HeterogenizeStrategyBuilder> {

  /**
   * The four maps and two names below hold HeterogenizeStrategy constants until a setter replaces
   * them.
   */
  private Map<Set<String>, String> vertexLabelsToTableNameMap = HeterogenizeStrategy.VERTEX_LABELS_TO_TABLE_AUTO;
  private Map<String, String> edgeLabelToTableNameMap = HeterogenizeStrategy.EDGE_LABEL_TO_TABLE_AUTO;
  private Map<String, Object> vertexPropsToDropIfDefault = HeterogenizeStrategy.DO_NOT_DROP_PROPERTIES;
  private Map<String, Object> edgePropsToDropIfDefault = HeterogenizeStrategy.DO_NOT_DROP_PROPERTIES;
  private String defaultVertexTableName = HeterogenizeStrategy.DEFAULT_TABLE_NAME_AUTO_LABEL_BASED;
  private String defaultEdgeTableName = HeterogenizeStrategy.DEFAULT_TABLE_NAME_AUTO_LABEL_BASED;
  /**
   * The label histogram, the degree caches and the edge keys are all on unless turned off.
   */
  private boolean generateLabelHistogram = true;
  private boolean generateDegreeCaches = true;
  private boolean preserveEdgeKeys = true;

  /**
   * The super constructor queries the graph for its edge properties, vertex properties and edge
   * label, so it may block and can throw ExecutionException or InterruptedException.
   */
  public HeterogenizeStrategyBuilder(PgxGraph graph) throws ExecutionException, InterruptedException {
    super(graph);
  }

  @Override
  public HeterogenizeStrategyBuilder setNewGraphName(String name) {
    // Writes the inherited field directly and returns this, the same result as the base setter.
    this.newGraphName = name;
    return this;
  }

  public HeterogenizeStrategyBuilder setVertexLabelsToTableNameMap(Map<Set<String>, String> map) {
    // Keeps the caller's map object itself, so changing that map before build() changes the
    // strategy that is built.
    this.vertexLabelsToTableNameMap = map;
    return this;
  }

  public HeterogenizeStrategyBuilder setEdgeLabelToTableNameMap(Map<String, String> map) {
    this.edgeLabelToTableNameMap = map;
    return this;
  }

  public HeterogenizeStrategyBuilder setVertexPropsToDropIfDefault(Map<String, Object> map) {
    this.vertexPropsToDropIfDefault = map;
    return this;
  }

  public HeterogenizeStrategyBuilder setEdgePropsToDropIfDefault(Map<String, Object> map) {
    this.edgePropsToDropIfDefault = map;
    return this;
  }

  public HeterogenizeStrategyBuilder setDefaultVertexTableName(String name) {
    this.defaultVertexTableName = name;
    return this;
  }

  public HeterogenizeStrategyBuilder setDefaultEdgeTableName(String name) {
    this.defaultEdgeTableName = name;
    return this;
  }

  public HeterogenizeStrategyBuilder generateLabelHistogram(boolean doGenerateLabelHistogram) {
    this.generateLabelHistogram = doGenerateLabelHistogram;
    return this;
  }

  public HeterogenizeStrategyBuilder generateDegreeCaches(boolean doGenerateDegreeCaches) {
    this.generateDegreeCaches = doGenerateDegreeCaches;
    return this;
  }

  public HeterogenizeStrategyBuilder preserveEdgeKeys(boolean doPreserveEdgeKeys) {
    this.preserveEdgeKeys = doPreserveEdgeKeys;
    return this;
  }

  /**
   * Constructs a HeterogenizeStrategy object with the configurations specified in this builder.
   *
   * @return the HeterogenizeStrategy object
   */
  @Override
  public HeterogenizeStrategy build() {
    // Passes the kept property name lists from the base class and the fields set here; the base
    // flags for in-place copying, self-edges, multi-edges and trivial vertices are not arguments
    // of this constructor.
    return new HeterogenizeStrategy(
        newGraphName,
        keptVertexProperties,
        keptEdgeProperties,
        vertexLabelsToTableNameMap,
        edgeLabelToTableNameMap,
        vertexPropsToDropIfDefault,
        edgePropsToDropIfDefault,
        defaultVertexTableName,
        defaultEdgeTableName,
        generateLabelHistogram,
        generateDegreeCaches,
        preserveEdgeKeys);
  }
}
