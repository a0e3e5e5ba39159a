/*
 * Collects vertex and edge additions and resets for one session into a Changes object, then sends
 * them to the server core to produce a graph. Each add method first checks the configured ID
 * generation strategy, records the change, and returns a builder bound to this object for setting
 * properties. Configuration values stay in an enum map until buildAsync. buildAsync parses them
 * into a GraphBuilderConfig, uploads the change lists with addChanges, and only after that
 * completes calls buildGraph, wrapping the result in a PgxGraph. Objects made with the copy
 * constructor share the changes, name and config map with their base, so they all edit the same
 * pending state.
 */
package oracle.pgx.api;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.graphbuilder.EdgeBuilderImpl;
import oracle.pgx.api.graphbuilder.VertexBuilderImpl;
import oracle.pgx.api.internal.ApiObject;
import oracle.pgx.api.internal.Changes;
import oracle.pgx.api.internal.EdgeChanges;
import oracle.pgx.api.internal.VertexChanges;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ChangeTrackingMap;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.GraphBuilderConfig;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.OnAddExistingElement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphBuilderImpl<VID> extends ApiObject implements GraphBuilder<VID> {
  private static final Logger LOG = LoggerFactory.getLogger(GraphBuilderImpl.class);

  protected final PgxSession session;
  /**
   * Pending vertex and edge changes. assertSameGraphBuilder compares this reference, so only
   * builders sharing this exact object count as the same builder.
   */
  protected final Changes<VID> changes;

  /**
   * Random UUID that identifies this builder to the server core. It is passed to both addChanges
   * and buildGraph, so the build request refers to the changes uploaded under the same name.
   */
  protected final String graphBuilderName;
  /**
   * Holds only parameters set explicitly; getConfigParameter falls back to each field's default
   * for keys that are absent.
   */
  private final Map<GraphBuilderConfig.Field, Object> configValues;

  /**
   * Generates a unique name for a new graph builder.
   *
   * @return a randomly generated UUID-String
   */
  private static String createRandomGraphBuilderName() {
    return UUID.randomUUID().toString();
  }

  /**
   * Create a graph builder for the given session.
   *
   * @param session   the session used to build the graph
   * @param idType    the server representation of a vertex ID for this graph builder
   * @param intent    the intent for this graph builder
   */
  protected GraphBuilderImpl(PgxSession session, IdType idType, Changes.ChangesIntent intent) {
    this.session = session;
    this.changes = new Changes<>(idType, intent);
    this.graphBuilderName = createRandomGraphBuilderName();
    this.configValues = new EnumMap<>(GraphBuilderConfig.Field.class);
  }

  /**
   * Create a graph builder for the given session.
   *
   * @param session   the session used to build the graph
   * @param idType    the server representation of a vertex ID for this graph builder
   */
  GraphBuilderImpl(PgxSession session, IdType idType) {
    // Plain builders use the CREATE intent, while GraphChangeSetImpl passes MODIFY.
    this(session, idType, Changes.ChangesIntent.CREATE);
  }

  /**
   * "Copy constructor"
   *
   * @param base   base object to copy from
   */
  protected GraphBuilderImpl(GraphBuilderImpl<VID> base) {
    // All four fields take the base's references rather than copies, so changes recorded through
    // either object are visible through both, and assertSameGraphBuilder accepts mixing them.
    session = base.session;
    changes = base.changes;
    graphBuilderName = base.graphBuilderName;
    configValues = base.configValues;
  }

  private void assertIsValidIdCreationStrategy(
      GraphBuilderConfig.Field configField,
      IdGenerationStrategy validIdGenerationStrategy) {
    // getConfigParameter supplies the field default when nothing was set. For example, if the
    // vertex strategy is AUTO_GENERATED, addVertex(id) fails here because it requires USER_IDS.
    IdGenerationStrategy currentMode = (IdGenerationStrategy) getConfigParameter(configField);
    if (!currentMode.equals(validIdGenerationStrategy)) {
      throw new UnsupportedOperationException(
          ErrorMessages.getMessage("INVALID_ID_GENERATION_STRATEGY",
              currentMode, validIdGenerationStrategy));
    }
  }

  @Override
  public VertexBuilder<VID> addVertex(VID vertexId) {
    assertIsValidIdCreationStrategy(GraphBuilderConfig.Field.VERTEX_ID_GENERATION_STRATEGY,
        IdGenerationStrategy.USER_IDS);
    changes.addVertex(vertexId);
    return getVertexBuilder(vertexId);
  }

  @Override
  public VertexBuilder<VID> addVertex() {
    assertIsValidIdCreationStrategy(GraphBuilderConfig.Field.VERTEX_ID_GENERATION_STRATEGY,
        IdGenerationStrategy.AUTO_GENERATED);
    // The generated ID is fetched before the vertex is added, so the returned builder refers to
    // exactly the ID that was recorded.
    VID currentImplicitId = changes.getImplicitVertexId();
    changes.addVertex(currentImplicitId);
    return getVertexBuilder(currentImplicitId);
  }

  protected VertexBuilder<VID> getVertexBuilder(VID vertexId) {
    // The builder keeps a reference to this object, so its property calls land in the same
    // Changes; change sets override this method to return modifiers.
    return new VertexBuilderImpl<>(this, vertexId);
  }

  @Override
  public GraphBuilder<VID> resetVertex(VID vertexId) {
    changes.resetVertex(vertexId);
    return this;
  }

  @Override
  public GraphBuilder<VID> resetVertex(VertexBuilder<VID> vertex) {
    // Rejects a vertex builder belonging to another builder before its ID is used.
    assertSameGraphBuilder(this, vertex);
    return resetVertex(vertex.getId());
  }

  @Override
  public GraphBuilder<VID> resetEdge(long edgeId) {
    changes.resetEdge(edgeId);
    return this;
  }

  @Override
  public EdgeBuilder<VID> addEdge(long edgeId, VID srcVertex, VID dstVertex) {
    // The vertex check happens here and the edge check in the delegate. With USER_IDS vertices and
    // AUTO_GENERATED edges, addEdge(5, a, b) passes this check but fails the next one.
    assertIsValidIdCreationStrategy(GraphBuilderConfig.Field.VERTEX_ID_GENERATION_STRATEGY,
        IdGenerationStrategy.USER_IDS);
    return addEdgeWithoutVertexIdGenerationStrategyCheck(edgeId, srcVertex, dstVertex);
  }

  /**
   * Kept separate so change sets can skip the vertex-strategy check while the edge-ID strategy is
   * still enforced.
   */
  protected EdgeBuilder<VID> addEdgeWithoutVertexIdGenerationStrategyCheck(
      long edgeId,
      VID srcVertex,
      VID dstVertex) {
    assertIsValidIdCreationStrategy(GraphBuilderConfig.Field.EDGE_ID_GENERATION_STRATEGY,
        IdGenerationStrategy.USER_IDS);
    changes.addEdge(edgeId, srcVertex, dstVertex);
    return getEdgeBuilder(edgeId);
  }

  @Override
  public EdgeBuilder<VID> addEdge(VID srcVertex, VID dstVertex) {
    // Raw endpoint IDs require user vertex IDs even when edge IDs are generated.
    assertIsValidIdCreationStrategy(GraphBuilderConfig.Field.VERTEX_ID_GENERATION_STRATEGY,
        IdGenerationStrategy.USER_IDS);
    return addEdgeWithoutVertexIdGenerationStrategyCheck(srcVertex, dstVertex);
  }

  protected EdgeBuilder<VID> addEdgeWithoutVertexIdGenerationStrategyCheck(
      VID srcVertex,
      VID dstVertex) {
    assertIsValidIdCreationStrategy(GraphBuilderConfig.Field.EDGE_ID_GENERATION_STRATEGY,
        IdGenerationStrategy.AUTO_GENERATED);
    // As with vertices, the implicit ID is read first and then reused for both the change and the
    // returned builder.
    long currentImplicitId = changes.getImplicitEdgeId();
    changes.addEdge(currentImplicitId, srcVertex, dstVertex);
    return getEdgeBuilder(currentImplicitId);
  }

  protected EdgeBuilder<VID> getEdgeBuilder(long edgeId) {
    return new EdgeBuilderImpl<>(this, edgeId);
  }

  /**
   * Check if the given two graph builders are actually the same builder and compatible with each other, i.e. they are
   * created from the same source graph, if any.
   * @param builder1   the first graph builder
   * @param builder2   the second graph builder
   */
  @SuppressWarnings("unchecked")
  protected final void assertSameGraphBuilder(
      GraphBuilder<VID> builder1,
      GraphBuilder<VID> builder2) {
    // Both arguments must be GraphBuilderImpl instances. resetVertex and the addEdge overloads
    // pass vertex builders here, so any other implementation is rejected.
    if (!(builder1 instanceof GraphBuilderImpl)
        || !(builder2 instanceof GraphBuilderImpl)) {
      throw new IllegalArgumentException(
          ErrorMessages.getMessage("CHANGES_COME_FROM_TWO_DIFFERENT_GRAPH_BUILDERS"));
    }
    GraphBuilderImpl graphBuilder1 = (GraphBuilderImpl) builder1;
    GraphBuilderImpl graphBuilder2 = (GraphBuilderImpl) builder2;
    // Session and changes are compared by identity, and the names by value. getOldGraphName is
    // null here and the source graph's name in change sets, so builders for different source
    // graphs never match.
    if (graphBuilder1.session != graphBuilder2.session
        || graphBuilder1.changes != graphBuilder2.changes
        || !Objects.equals(graphBuilder1.graphBuilderName, graphBuilder2.graphBuilderName)
        || !Objects.equals(graphBuilder1.getOldGraphName(), graphBuilder2.getOldGraphName())) {
      throw new IllegalArgumentException(
          ErrorMessages.getMessage("CHANGES_COME_FROM_TWO_DIFFERENT_GRAPH_BUILDERS"));
    }
  }

  private void assertSameGraphBuilder(
      GraphBuilder originBuilder,
      VertexBuilder<VID> srcVertex,
      VertexBuilder<VID> dstVertex) {
    assertSameGraphBuilder(originBuilder, srcVertex);
    assertSameGraphBuilder(originBuilder, dstVertex);
  }

  /**
   * Only the overloads taking vertex builders require both endpoints to be known to Changes; the
   * raw-ID overloads skip this.
   */
  private void assertVerticesExist(VID srcVertexId, VID dstVertexId) {
    changes.assertVertexExists(srcVertexId);
    changes.assertVertexExists(dstVertexId);
  }

  @Override
  public EdgeBuilder<VID> addEdge(
      long edgeId,
      VertexBuilder<VID> srcVertex,
      VertexBuilder<VID> dstVertex) {
    // Ownership is checked first, then endpoint existence. The delegate is called directly, so
    // only the edge-ID strategy is checked, not the vertex one.
    assertSameGraphBuilder(this, srcVertex, dstVertex);
    VID srcVertexId = srcVertex.getId();
    VID dstVertexId = dstVertex.getId();
    assertVerticesExist(srcVertexId, dstVertexId);
    return addEdgeWithoutVertexIdGenerationStrategyCheck(edgeId, srcVertexId, dstVertexId);
  }

  @Override
  public EdgeBuilder<VID> addEdge(
      VertexBuilder<VID> srcVertex,
      VertexBuilder<VID> dstVertex) {
    assertSameGraphBuilder(this, srcVertex, dstVertex);
    VID srcVertexId = srcVertex.getId();
    VID dstVertexId = dstVertex.getId();
    assertVerticesExist(srcVertexId, dstVertexId);
    return addEdgeWithoutVertexIdGenerationStrategyCheck(srcVertexId, dstVertexId);
  }

  private GraphBuilderConfig createGraphBuilderConfig() {
    final Map<String, Object> rawMap = new HashMap<>();
    // Only explicitly set fields are passed on, keyed by their string form, which is the form the
    // parser reads.
    this.configValues.forEach((k, v) -> rawMap.put(k.toKey(), v));
    return GraphBuilderConfig.parse(rawMap, true, null);
  }

  @Override
  public final PgxFuture<PgxGraph> buildAsync(String newGraphName) {
    // Every input is read before the asynchronous chain starts, so the server calls use these
    // values rather than later state.
    final String sessionId = session.getId();
    final String oldGraphName = getOldGraphName();
    final IdType idType = changes.getIdType();
    final Map<String, PropertyType> vertexPropTypes = changes.getVertexPropTypes();
    final Map<String, PropertyType> edgePropTypes = changes.getEdgePropTypes();
    final OnAddExistingElement addExistingVertexPolicy = changes.getAddExistingVertexPolicy();
    final OnAddExistingElement addExistingEdgePolicy = changes.getAddExistingEdgePolicy();
    final List<ChangeTrackingMap.ChangeSetEntry<VID, VertexChanges>> vertexChanges = changes.getVertexChanges();
    final List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> edgeChanges = changes.getEdgeChanges();

    // The config is parsed at build time, so parameters set after elements were added still apply
    // to the build.
    final GraphBuilderConfig config = createGraphBuilderConfig();
    final IdGenerationStrategy vertexIdGenerationStrategy = config.getVertexIdGenerationStrategy();
    final IdGenerationStrategy edgeIdGenerationStrategy = config.getEdgeIdGenerationStrategy();
    LOG.debug("Parsed Graph Builder Config: {}", config);

    // thenCompose starts buildGraph only after the addChanges future completes. If the upload
    // fails, the returned future fails and buildGraph is never called.
    return session.getCore()
      .addChanges(
        sessionId,
        graphBuilderName,
        vertexChanges,
        edgeChanges,
        oldGraphName,
        addExistingVertexPolicy,
        addExistingEdgePolicy,
        vertexIdGenerationStrategy,
        edgeIdGenerationStrategy
      )
      .thenCompose(aVoid ->
        session.getCore().buildGraph(
          sessionId,
          oldGraphName,
          graphBuilderName,
          idType,
          vertexPropTypes,
          edgePropTypes,
          newGraphName,
          config
        ))
      .thenApply(graph -> {
        GraphMetaData metaData = graph.getMetaData();
        LOG.info(
          "Created a graph with {} vertices and {} edges. Vertex properties: {}. Edge properties: {}.",
          metaData.getNumVertices(),
          metaData.getNumEdges(),
          graph.getVertexPropertyNames(),
          graph.getEdgePropertyNames()
        );
        // The server graph is wrapped in a PgxGraph bound to this builder's session.
        return new PgxGraph(session, graph);
      });
  }

  /**
   * @return the original graph name, if the graph builder was created from another graph
   */
  protected String getOldGraphName() {
    // Null means the graph is built from the recorded changes alone; change sets return their
    // source graph's name.
    return null;
  }

  @Override
  public final PgxFuture<PgxGraph> buildAsync() {
    // A null name is passed unchanged to the server core.
    return buildAsync(null);
  }

  @Override
  public void setConfigParameter(final GraphBuilderConfig.Field parameter, final Object value) {
    // Null skips the type check and is stored as is. Otherwise the value must be an instance of
    // the field's declared type or a subclass, else IllegalArgumentException is thrown.
    if (value != null) {
      Class<?> valueClass = value.getClass();
      Class<?> expectedClass = parameter.getType();
      if (!expectedClass.isAssignableFrom(valueClass)) {
        throw new IllegalArgumentException(
            ErrorMessages.getMessage("UNEXPECTED_FIELD_TYPE",
                expectedClass, parameter.toKey(), valueClass));
      }
    }
    configValues.put(parameter, value);
  }

  @Override
  public Object getConfigParameter(final GraphBuilderConfig.Field parameter) {
    return configValues.getOrDefault(parameter, parameter.getDefaultVal());
  }

  /**
   * Build the graph by applying all changes in the given graph builder.
   *
   * @param newGraphName
   *  name for the new instance
   * @return
   *  the new graph instance
   * @throws ExecutionException
   *  if an error occurred during graph generation at the server
   * @throws InterruptedException
   *  if the thread waiting for the result of building the graph was interrupted.
   */
  @Override
  public final PgxGraph build(String newGraphName) throws ExecutionException, InterruptedException {
    // Blocks until the asynchronous build finishes; a server-side failure surfaces as
    // ExecutionException.
    return buildAsync(newGraphName).get();
  }

  @Override
  public final PgxGraph build() throws ExecutionException, InterruptedException {
    return buildAsync().get();
  }

  public final PgxSession getSession() {
    return session;
  }

  /**
   * Package-private access to the Changes object shared with copies.
   */
  final Changes<VID> getChanges() {
    return changes;
  }

  @Override
  public String toString() {
    return toString(
        entry("session", getSession().getId()),
        entry("vertexChanges", changes.getNumVertexChanges()),
        entry("edgeChanges", changes.getNumEdgeChanges()));
  }
}
