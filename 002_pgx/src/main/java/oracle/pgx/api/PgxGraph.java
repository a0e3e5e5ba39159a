package oracle.pgx.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import oracle.pgx.api.filter.EdgeFilter;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.filter.VertexFilter;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.Edge;
import oracle.pgx.api.internal.Graph;
import oracle.pgx.api.internal.PgqlResultSetImpl;
import oracle.pgx.api.internal.PgxPreparedStatementImpl;
import oracle.pgx.api.internal.Vertex;
import oracle.pgx.common.Self;
import oracle.pgx.common.mutations.EdgeStrategy;
import oracle.pgx.common.mutations.HeterogenizeStrategy;
import oracle.pgx.common.mutations.MutationStrategy;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ConversionHelper;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.AbstractFileGraphConfig;
import oracle.pgx.config.FileGraphConfig;
import oracle.pgx.config.FileGraphConfigBuilder;
import oracle.pgx.config.FileGraphStoringConfig;
import oracle.pgx.config.FileGraphStoringConfigBuilder;
import oracle.pgx.config.Format;
import oracle.pgx.config.GraphBuilderConfig;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphConfigBuilder;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.PatternMatchingSemantic;
import oracle.pgx.config.TwoTablesTextGraphConfig;
import oracle.pgx.config.TwoTablesTextGraphConfigBuilder;
import oracle.pgx.config.internal.PgqlOption;

import org.apache.commons.io.FilenameUtils;

/**
 * Client-side handle to one graph in a session. Each call sends the current graph name and the
 * session ID to the core; the name and the metadata are the only state that changes after
 * construction.
 */
public class PgxGraph extends PgxManagedObject implements Cloneable {

  public enum SortOrder {
    ASCENDING,
    DESCENDING
  }

  public enum Degree {
    IN,
    OUT
  }

  public enum Mode {
    CREATE_COPY,
    MUTATE_IN_PLACE
  }

  public enum SelfEdges {
    KEEP_SELF_EDGES,
    REMOVE_SELF_EDGES
  }

  public enum MultiEdges {
    KEEP_MULTI_EDGES,
    REMOVE_MULTI_EDGES
  }

  public enum TrivialVertices {
    KEEP_TRIVIAL_VERTICES,
    REMOVE_TRIVIAL_VERTICES
  }

  public enum Retention {
    KEEP_GRAPH,
    DESTROY_IF_NOT_USED
  }

  /**
   * Null is passed as the new graph name wherever an overload takes no name.
   */
  private static final String GENERATE_NAME = null;

  private final ServerInstance instance;
  private final PgxSession session;
  private final String sessionId;
  private final Core core;
  /**
   * Held in an AtomicReference because renameAsync replaces it after creation. Every server call
   * reads the current name at the moment it is issued.
   */
  private final AtomicReference<String> graphName;
  private final boolean transientFlag;
  /**
   * Replaced by toPgxGraph after in-place mutations. All count, config and timestamp getters read
   * this cached snapshot and make no server call.
   */
  private final AtomicReference<GraphMetaData> metaData;

  /**
   * Session, core and session ID are captured once. A graph handle stays bound to the session that
   * created it.
   */
  PgxGraph(PgxSession session, Graph gr) {
    super();
    this.instance = session.getServerInstance();
    this.session = session;
    this.core = session.getCore();
    this.sessionId = session.getId();
    this.graphName = new AtomicReference<>(gr.getGraphName());
    this.transientFlag = gr.isTransient();
    this.metaData = new AtomicReference<>(gr.getMetaData());
  }

  GraphMetaData getMetaData() {
    return this.metaData.get();
  }

  /**
   * Called by toPgxGraph after an in-place mutation, so the cached counts and config match the
   * mutated graph.
   */
  void setMetaData(GraphMetaData metaData) {
    this.metaData.set(metaData);
  }

  /**
   * Returns the PGX server instance associated to this graph.
   */
  public ServerInstance getPgxInstance() {
    return this.instance;
  }

  /**
   * Returns the session in which this graph has been loaded.
   */
  public PgxSession getSession() {
    return this.session;
  }

  /**
   * Returns the name of this graph.
   */
  @Override
  public String getName() {
    return this.graphName.get();
  }

  /**
   * Returns whether this graph is transient or not.
   */
  public boolean isTransient() {
    return this.transientFlag;
  }

  /**
   * Returns the number of vertices of this graph.
   */
  public long getNumVertices() {
    // Reads the cached metadata, so the value reflects the last snapshot, not a live count.
    return metaData.get().getNumVertices();
  }

  /**
   * Returns the number of edges of this graph.
   */
  public long getNumEdges() {
    return metaData.get().getNumEdges();
  }

  /**
   * Returns the memory occupation of this graph.
   */
  public long getMemoryMb() {
    return metaData.get().getMemoryMb();
  }

  /**
   * Returns the data source version of this graph.
   *
   * @return data source version
   */
  public String getDataSourceVersion() {
    return metaData.get().getDataSourceVersion();
  }

  /**
   * Returns the config used to load this graph.
   */
  public GraphConfig getConfig() {
    // May return null. The label checks above fall back to the server in that case.
    return metaData.get().getConfig();
  }

  /**
   * Returns the timestamp at which creation of this graph was requested in PGX.
   */
  public long getCreationRequestTimestamp() {
    return metaData.get().getCreationRequestTimestamp();
  }

  /**
   * Returns the timestamp at which creation of this graph was completed in PGX, i.e. when it
   * was loaded.
   */
  public long getCreationTimestamp() {
    return metaData.get().getCreationTimestamp();
  }

  /**
   * Returns the ID type of the vertices of this graph.
   */
  public IdType getVertexIdType() {
    return metaData.get().getVertexIdType();
  }

  /**
   * Creates an empty GraphChangeSet with auto-generated edge IDs.
   *
   * @param <ID> changeset ID type
   * @return empty changeset that can be used to specify and perform a set of changes on this graph
   */
  @SuppressWarnings("unchecked")
  public <ID extends Comparable<ID>> GraphChangeSet<ID> createChangeSet() {
    // Only the edge ID strategy is set here. The vertex ID strategy stays at whatever
    // GraphChangeSetImpl starts with.
    GraphChangeSet graphChangeSet = new GraphChangeSetImpl<ID>(this);
    graphChangeSet
        .setConfigParameter(GraphBuilderConfig.Field.EDGE_ID_GENERATION_STRATEGY, IdGenerationStrategy.AUTO_GENERATED);
    return graphChangeSet;
  }

  /**
   * Creates an empty GraphChangeSet with the specified ID generation strategies.
   *
   * @param <ID> changeset ID type
   * @return empty changeset that can be used to specify and perform a set of changes on this graph
   */
  @SuppressWarnings("unchecked")
  public <ID extends Comparable<ID>> GraphChangeSet<ID> createChangeSet(IdGenerationStrategy vertexIdGenerationStrategy,
      IdGenerationStrategy edgeIdGenerationStrategy) {
    // Both strategies are set explicitly and override the changeset's initial values.
    GraphChangeSet graphChangeSet = new GraphChangeSetImpl<ID>(this);
    graphChangeSet.setConfigParameter(GraphBuilderConfig.Field.VERTEX_ID_GENERATION_STRATEGY, vertexIdGenerationStrategy);
    graphChangeSet.setConfigParameter(GraphBuilderConfig.Field.EDGE_ID_GENERATION_STRATEGY, edgeIdGenerationStrategy);
    return graphChangeSet;
  }

  /**
   * Gets the vertex with the specified ID if it exists.
   *
   * @param <ID> vertex ID type
   * @param id vertex ID
   * @return the vertex object for the given key or null if it does not exist
   */
  @SuppressWarnings("unchecked")
  public <ID> PgxFuture<PgxVertex<ID>> getVertexAsync(ID id) {
    // The null check has to come before the type check, because id.getClass() would throw
    // NullPointerException on null.
    if (id == null) {
      return PgxFuture
          .exceptionallyCompletedFuture(
              new IllegalArgumentException(ErrorMessages.getMessage("NODE_KEY_NULL")));
    }
    // The ID class must match the graph's ID type exactly; instanceof is not used and no widening
    // happens. An Integer passed to a graph with long IDs is rejected here, which is why getVertex
    // and hasVertex convert Integer to Long before calling in. When the ID type is unknown (null),
    // this check is skipped.
    if (getVertexIdType() != null && id.getClass() != getVertexIdType().getTypeClass()) {
      return PgxFuture.exceptionallyCompletedFuture(
          new IllegalArgumentException(ErrorMessages.getMessage("NODE_ID_UNEXPECTED_TYPE",
              getVertexIdType().getTypeClass(), id.getClass())));
    }
    // The wrapper is built from the key returned by the server, not from the id argument.
    return core.<ID, Vertex<ID>>getEntity(sessionId, graphName.get(), EntityType.VERTEX, getVertexIdType(), id)
        .thenApply(vertex -> new PgxVertex<>(this, vertex.getKey()));
  }

  /**
   * Returns {@code true} if the given vertex exists in this graph.
   *
   * @param <ID> vertex ID type
   * @param id vertex ID
   * @return {@code true} if the vertex exists in this graph
   */
  public <ID> PgxFuture<Boolean> hasVertexAsync(ID id) {
    // The id goes to the core as is; unlike getVertexAsync, there is no null or type check on the
    // client side.
    return core.exists(sessionId, graphName.get(), EntityType.VERTEX, getVertexIdType(), id);
  }

  /**
   * Gets the edge object for the given edge ID if it exists.
   *
   * @param id edge ID
   * @return the edge object for the given edge id or null if it does not exist
   */
  public PgxFuture<PgxEdge> getEdgeAsync(long id) {
    return core.<Long, Edge>getEntity(sessionId, graphName.get(), EntityType.EDGE, IdType.LONG, id)
        .thenApply(edge -> new PgxEdge(this, edge.getKey()));
  }

  /**
   * Returns {@code true} if the given edge exists in this graph.
   *
   * @param id edge ID
   * @return {@code true} if the edge exists in this graph
   */
  public PgxFuture<Boolean> hasEdgeAsync(long id) {
    return core.exists(sessionId, graphName.get(), EntityType.EDGE, IdType.LONG, id);
  }

  /**
   * @deprecated Use {@link #getRandomVertexAsync} instead.
   */
  @Deprecated
  @SuppressWarnings("unchecked")
  public <ID> PgxFuture<PgxVertex<ID>> pickRandomVertexAsync() {
    return getRandomVertexAsync();
  }

  /**
   * Returns a randomly selected vertex.
   *
   * @param <ID> vertex ID type
   * @return a random vertex
   */
  @SuppressWarnings("unchecked")
  public <ID> PgxFuture<PgxVertex<ID>> getRandomVertexAsync() {
    return core.<ID, Vertex<ID>>getRandomEntity(sessionId, graphName.get(), EntityType.VERTEX)
        .thenApply(vertex -> new PgxVertex<>(this, vertex.getKey()));
  }

  /**
   * Returns a randomly selected edge.
   *
   * @return a random edge
   */
  public PgxFuture<PgxEdge> getRandomEdgeAsync() {
    return core.<Long, Edge>getRandomEntity(sessionId, graphName.get(), EntityType.EDGE)
        .thenApply(edge -> new PgxEdge(this, edge.getKey()));
  }

  /**
   * Returns whether vertex labels are available in this graph.
   */
  public PgxFuture<Boolean> hasVertexLabelsAsync() {
    // A known config answers without a server round trip. Only when the config is null does this
    // ask the server whether a label property exists.
    GraphConfig config = getConfig();
    if (config != null) {
      return PgxFuture.completedFuture(config.isVertexLabelsLoadingEnabled());
    }
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> gr.getVertexLabels() != null);
  }

  /**
   * Returns the vertex label object of this graph.
   *
   * @param <ID> vertex ID type
   * @return the vertex label object of this graph; the future fails if the graph has no vertex labels.
   */
  @SuppressWarnings("unchecked")
  public <ID> PgxFuture<VertexLabels<ID>> getVertexLabelsAsync() {
    // The exception is thrown inside thenApply, so it completes the future exceptionally. The
    // blocking getVertexLabels then throws a CompletionException wrapping it.
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> {
      oracle.pgx.api.internal.Property pr = gr.getVertexLabels();
      if (pr == null) {
        throw new IllegalStateException(ErrorMessages.getMessage("VERTEX_LABELS_NOT_EXIST"));
      }
      return new VertexLabels<ID>(this, pr);
    });
  }

  /**
   * Returns whether there is an edge label available for this graph.
   */
  public PgxFuture<Boolean> hasEdgeLabelAsync() {
    // Same shortcut as hasVertexLabelsAsync: the config answers first, and the server is asked
    // only when there is no config.
    GraphConfig config = getConfig();
    if (config != null) {
      return PgxFuture.completedFuture(config.isEdgeLabelLoadingEnabled());
    }
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> gr.getEdgeLabel() != null);
  }

  /**
   * Returns the edge label object of this graph.
   *
   * @return the edge label of this graph; the future fails if the graph has no edge label.
   */
  public PgxFuture<EdgeLabel> getEdgeLabelAsync() {
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> {
      oracle.pgx.api.internal.Property pr = gr.getEdgeLabel();
      if (pr == null) {
        throw new IllegalStateException(ErrorMessages.getMessage("EDGE_LABEL_NOT_EXISTS"));
      }
      return new EdgeLabel(this, pr);
    });
  }

  /**
   * Returns the set of vertex properties currently in memory.
   *
   * @return the set of vertex properties in this graph currently in memory.
   */
  public PgxFuture<Set<VertexProperty<?, ?>>> getVertexPropertiesAsync() {
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> {
      Set<VertexProperty<?, ?>> set = new HashSet<>();
      // Each call builds a new set of new wrappers. Wrappers from different calls are separate
      // objects.
      for (oracle.pgx.api.internal.Property pr : gr.getVertexProperties().values()) {
        set.add(new VertexProperty<>(this, pr));
      }
      return set;
    });
  }

  /**
   * Returns the set of edge properties currently in memory.
   *
   * @return set of edge properties in this graph currently in memory.
   */
  public PgxFuture<Set<EdgeProperty<?>>> getEdgePropertiesAsync() {
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> {
      Set<EdgeProperty<?>> set = new HashSet<>();
      for (oracle.pgx.api.internal.Property pr : gr.getEdgeProperties().values()) {
        set.add(new EdgeProperty<>(this, pr));
      }
      return set;
    });
  }

  /**
   * Returns the vertex property object for the given property name.
   *
   * @param <ID> vertex ID type
   * @param <V> vertex property value type
   * @param name property name
   * @return the property object for the given name if it exists, {@code null} otherwise.
   */
  @SuppressWarnings("unchecked")
  public <ID, V> PgxFuture<VertexProperty<ID, V>> getVertexPropertyAsync(String name) {
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> {
      oracle.pgx.api.internal.Property pr = gr.getVertexProperty(name);
      if (pr == null) {
        // A missing property completes the future normally with null instead of failing.
        // getOrCreatePropertyAsync and destroyPropertyIfExists rely on this null.
        return null;
      }
      return new VertexProperty<ID, V>(this, pr);
    });
  }

  /**
   * Returns the edge property object for the given property name.
   *
   * @param <V> edge property value type
   * @param name property name
   * @return the edge property for the given name if it exists, {@code null} otherwise.
   */
  public <V> PgxFuture<EdgeProperty<V>> getEdgePropertyAsync(String name) {
    return core.getGraphResult(sessionId, graphName.get()).thenApply(gr -> {
      oracle.pgx.api.internal.Property pr = gr.getEdgeProperty(name);
      if (pr == null) {
        return null;
      }
      return new EdgeProperty<V>(this, pr);
    });
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The file is placed under the path and name indicated under {@code targetPath}. File formats
   * with vertices and edges separated are not supported by this method.
   *
   * @param targetFormat store format of the resulting file
   * @param targetPath target file on the file system
   * @return future of the resulting graph's config. This config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetPath) {
    return storeAsync(targetFormat, targetPath, false);
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The file is placed under the path and name indicated under {@code targetPath}. File formats
   * with vertices and edges separated are not supported by this method.
   *
   * @param targetFormat store format of the resulting file
   * @param targetPath target file on the file system
   * @param overwrite should the graph be overwritten if it already exists
   * @return future of the resulting graph's config. This config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetPath, boolean overwrite) {
    return storeAsync(targetFormat, targetPath, VertexProperty.ALL, EdgeProperty.ALL, overwrite);
  }

  /**
   * Stores this graph with the given vertex and edge properties to the file system.
   *
   * <p>
   * The file is placed under the path and name indicated under {@code targetPath}. File formats
   * with vertices and edges separated are not supported by this method.
   *
   * @param targetFormat store format of the resulting file
   * @param targetPath target file on the file system
   * @param vertexProps vertex properties to be stored
   * @param edgeProps edge properties to be stored
   * @param overwrite should the graph be overwritten if it already exists
   * @return future of the resulting graph's config. This config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetPath,
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, boolean overwrite) {
    // A null storing config takes the single-file path. The private storeAsync rejects formats
    // that keep vertices and edges in separate files in that case.
    return storeAsync(targetFormat, targetPath, null, vertexProps, edgeProps, overwrite);
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The files are placed under the path indicated by {@code targetBasePath}; with more than one
   * partition, {@code "_i"} is appended to the base path, where {@code i} is the partition index.
   *
   * @param targetFormat store format of the resulting files
   * @param targetBasePath target file base path on the file system
   * @param numPartitions desired number of partitions
   * @return future of the resulting graph's config. This config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetBasePath, int numPartitions) {
    return storeAsync(targetFormat, targetBasePath, numPartitions, false);
  }
  
  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The files are placed under the path indicated by {@code targetBasePath}; with more than one
   * partition, {@code "_i"} is appended to the base path, where {@code i} is the partition index.
   *
   * @param targetFormat store format of the resulting files
   * @param targetBasePath target file base path on the file system
   * @param numPartitions desired number of partitions
   * @param overwrite should the graph be overwritten if it already exists
   * @return future of the resulting graph's config. This config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetBasePath, int numPartitions,
      boolean overwrite) {
    return storeAsync(targetFormat, targetBasePath, numPartitions, VertexProperty.ALL, EdgeProperty.ALL, overwrite);
  }

  /**
   * Stores this graph with the given vertex and edge properties to the file system.
   *
   * <p>
   * The files are placed under the path indicated by {@code targetBasePath}; with more than one
   * partition, {@code "_i"} is appended to the base path, where {@code i} is the partition index.
   *
   * @param targetFormat store format of the resulting files
   * @param targetBasePath target file base path on the file system
   * @param numPartitions desired number of partitions
   * @param vertexProps vertex properties to be stored
   * @param edgeProps edge properties to be stored
   * @param overwrite should the graph be overwritten if it already exists
   * @return future of the resulting graph's config. This config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetBasePath, int numPartitions,
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, boolean overwrite) {
    // Wraps the base path and partition count in a storing config. The same base path is also
    // handed on as the vertex URI, so the two always agree.
    FileGraphStoringConfig storingConfig = new FileGraphStoringConfigBuilder(targetBasePath)
        .setNumPartitions(numPartitions)
        .build();
    return storeAsync(targetFormat, targetBasePath, storingConfig, vertexProps, edgeProps, overwrite);
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * @param targetFormat store format of the resulting files
   * @param storingConfig {@link FileGraphStoringConfig} used to configure the storing process
   * @return graph config of the resulting files. This graph config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, FileGraphStoringConfig storingConfig) {
    return storeAsync(targetFormat, storingConfig, false);
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * @param targetFormat store format of the resulting files
   * @param storingConfig {@link FileGraphStoringConfig} used to configure the storing process
   * @param overwrite should the graph be overwritten if it already exists
   * @return graph config of the resulting files. This graph config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, FileGraphStoringConfig storingConfig,
      boolean overwrite) {
    return storeAsync(targetFormat, storingConfig, VertexProperty.ALL, EdgeProperty.ALL, overwrite);
  }

  /**
   * Stores this graph with the given vertex and edge properties to the file system.
   *
   * @param targetFormat store format of the resulting files
   * @param storingConfig {@link FileGraphStoringConfig} used to configure the storing process
   * @param vertexProps vertex properties to be stored
   * @param edgeProps edge properties to be stored
   * @param overwrite should the graph be overwritten if it already exists
   * @return graph config of the resulting files. This graph config can be used to reload the stored graph.
   */
  public PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, FileGraphStoringConfig storingConfig,
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, boolean overwrite) {
    return storeAsync(targetFormat, storingConfig.getBasePath(), storingConfig, vertexProps, edgeProps, overwrite);
  }

  /**
   * Stores this graph with all its vertex and edge properties.
   *
   * @param targetConfig {@link GraphConfig} used to configure the storing process
   * @param overwrite should the graph be overwritten if it already exists
   * @return graph config of the stored graph. This graph config can be used to reload the stored graph.
   */
  public PgxFuture<GraphConfig> storeAsync(GraphConfig targetConfig, boolean overwrite) {
    // After the server has stored the graph, this works out a config that can reload what was
    // written. The input config itself is returned when it carries no storing configuration, or
    // when it is neither a FileGraphConfig nor a TwoTablesTextGraphConfig.
    return core.storeGraphWithProperties(sessionId, graphName.get(), targetConfig, overwrite).thenApply(arg -> {
      // without a storing configuration, return the configuration that was passed as an argument
      if (targetConfig instanceof AbstractFileGraphConfig) {
        if (((AbstractFileGraphConfig) targetConfig).getStoring().isEmpty()) {
          return targetConfig;
        }
      }

      // If FileGraphConfig we construct the updated graph config
      if (targetConfig instanceof FileGraphConfig) {
        FileGraphConfig fileGraphConfig = (FileGraphConfig) targetConfig;
        return new FileGraphConfigBuilder()
            .copyFrom(fileGraphConfig)
            .setVertexUris(constructPartitionedVertexUris(fileGraphConfig))
            .setEdgeUris(constructPartitionedEdgeUris(fileGraphConfig))
            .setSeparator(getStoringSeparator(fileGraphConfig))
            .build();
      } else if (targetConfig instanceof TwoTablesTextGraphConfig) {
        TwoTablesTextGraphConfig tttGraphConfig = (TwoTablesTextGraphConfig) targetConfig;
        return new TwoTablesTextGraphConfigBuilder()
            .copyFrom(tttGraphConfig)
            .setVertexUris(constructPartitionedVertexUris(tttGraphConfig))
            .setEdgeUris(constructPartitionedEdgeUris(tttGraphConfig))
            .setSeparator(getStoringSeparator(tttGraphConfig))
            .build();
      }
      return targetConfig;
    });
  }

  /**
   * Get the separator used while storing the graph to disk
   *
   * @param graphConfig the used graph config
   * @return the separator used to store the graph on disk
   */
  private String getStoringSeparator(AbstractFileGraphConfig graphConfig) {
    // A separator set in the storing config wins over the graph config's own separator. Without
    // one, the reload config keeps the original separator.
    Character separator = graphConfig.getStoring().getSeparator();
    return separator == null ? graphConfig.getSeparator() : separator.toString();
  }

  /**
   * Constructs a set of partitioned uris based on a base path and the vertex file extension.
   *
   * @param graphConfig the graph config used to construct the uris.
   * @return the partitioned vertex uris.
   */
  private List<String> constructPartitionedVertexUris(AbstractFileGraphConfig graphConfig) {
    String fileExtension = "." + graphConfig.getStoring().getVertexExtension();
    return constructPartitionedUris(fileExtension, graphConfig);
  }

  /**
   * Constructs a set of partitioned uris based on a base path and the edge file extension.
   *
   * @param graphConfig the graph config used to construct the uris.
   * @return the partitioned edge uris.
   */
  private List<String> constructPartitionedEdgeUris(AbstractFileGraphConfig graphConfig) {
    String fileExtension = "." + graphConfig.getStoring().getEdgeExtension();
    return constructPartitionedUris(fileExtension, graphConfig);
  }

  /**
   * Constructs a set of partitioned uris based on a base path and a given file extension.
   * Without a base path, the first uri of the config without its extension is used.
   *
   * @param fileExtension the file extension {@code ".extension"}.
   * @param graphConfig the graph config used to construct the uris.
   * @return the partitioned uris.
   */
  private List<String> constructPartitionedUris(String fileExtension, AbstractFileGraphConfig graphConfig) {
    // Builds one URI per partition from the storing config. For example, base path "/data/g",
    // numPartitions 3, initialPartitionIndex 1 and fileExtension ".csv" give "/data/g_1.csv",
    // "/data/g_2.csv" and "/data/g_3.csv". The suffix is the loop index plus the initial index, so
    // numbering starts at initialPartitionIndex rather than 0.
    FileGraphStoringConfig storingConfig = graphConfig.getStoring();
    int numPartitions = storingConfig.getNumPartitions();
    int initialPartitionIndex = storingConfig.getInitialPartitionIndex();
    String basePath = storingConfig.getBasePath();
    // With no base path, the first URI of the config minus its extension is used, so "/in/g.adj"
    // becomes "/in/g". This throws if the config has no URIs at all.
    basePath = basePath == null ? FilenameUtils.removeExtension(graphConfig.getUris().get(0)) : basePath;

    // A single partition gets no "_i" suffix and ignores initialPartitionIndex, so base "/data/g"
    // with ".csv" gives just "/data/g.csv". Any other count goes through the loop: 0 yields an
    // empty list, and a negative count makes the ArrayList constructor throw
    // IllegalArgumentException.
    if (numPartitions == 1) {
      return Collections.singletonList(basePath + fileExtension);
    } else {
      List<String> uris = new ArrayList<>(numPartitions);
      for (int partitionIndex = 0; partitionIndex < numPartitions; partitionIndex++) {
        uris.add(basePath + "_" + (partitionIndex + initialPartitionIndex) + fileExtension);
      }
      return uris;
    }
  }

  /**
   * Every rejection here is returned as an exceptionally completed future, not thrown, so callers
   * see it only when they get or join. The checks run in order: undirected graphs first, then
   * non-file formats, then separated formats without a storing config. Overloads that pass a null
   * storingConfig therefore cannot store vertices and edges to separate files.
   */
  private PgxFuture<FileGraphConfig> storeAsync(Format targetFormat, String targetPath,
      FileGraphStoringConfig storingConfig, Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, boolean overwrite) {
    if (!isDirected()) {
      return PgxFuture
          .exceptionallyCompletedFuture(
              new IllegalStateException(ErrorMessages.getMessage("STORING_OF_UNDIRECTED_NOT_SUPPORTED")));
    }

    if (!targetFormat.isFileFormat()) {
      return PgxFuture.exceptionallyCompletedFuture(
          new IllegalArgumentException(ErrorMessages.getMessage("EXPECTED_FILE_FORMAT", targetFormat)));
    }

    if (targetFormat.hasVerticesAndEdgesSeparatedFormat() && storingConfig == null) {
      return PgxFuture
          .exceptionallyCompletedFuture(new IllegalArgumentException(
              ErrorMessages.getMessage("EXPECTED_COMBINED_VERTICES_AND_EDGES_FORMAT_SHORT", targetFormat)));
    }

    // The graph lookup is requested before the property lists are resolved, so the two server
    // calls can be in flight together. Both results are joined by the thenCombine chain below.
    final PgxFuture<Graph> graphResultPromise = core.getGraphResult(sessionId, graphName.get());

    final PgxFuture<? extends Collection<VertexProperty<?, ?>>> vertexPropsPromise;
    // Identity comparison against the ALL sentinel. Only that exact instance expands to every
    // property currently in memory. Any other collection, even one holding the same properties, is
    // stored as given.
    if (vertexProps == VertexProperty.ALL) {
      vertexPropsPromise = getVertexPropertiesAsync();
    } else {
      vertexPropsPromise = PgxFuture.completedFuture(vertexProps);
    }

    final PgxFuture<? extends Collection<EdgeProperty<?>>> edgePropsPromise;
    if (edgeProps == EdgeProperty.ALL) {
      edgePropsPromise = getEdgePropertiesAsync();
    } else {
      edgePropsPromise = PgxFuture.completedFuture(edgeProps);
    }

    return vertexPropsPromise.thenCombine(edgePropsPromise, (vertexProperties, edgeProperties) -> {
      FileGraphConfigBuilder builder = GraphConfigBuilder.forFileFormat(targetFormat);
      builder.setVertexIdType(getVertexIdType());
      // The target path is written as the only vertex URI of the new config. When the store runs
      // with a non-empty storing config, storeAsync(GraphConfig, boolean) replaces these URIs with
      // the partitioned ones.
      builder.setVertexUris(new String[]{ targetPath });
      builder.setStoringConfig(storingConfig);
      for (VertexProperty<?, ?> p : vertexProperties) {
        // Properties are declared with a null default value. The set of properties declared here
        // decides which columns are written.
        builder.addVertexProperty(p.getName(), p.getType(), null);
      }
      for (EdgeProperty<?> p : edgeProperties) {
        builder.addEdgeProperty(p.getName(), p.getType(), null);
      }

      // formats with separate vertex and edge files need an edge uri entry
      if (targetFormat.hasVerticesAndEdgesSeparatedFileFormat()) {
        // This empty edge URI entry is a placeholder. With a non-empty storing config, the edge
        // URIs are rebuilt after the store from the base path and the edge extension.
        builder.setEdgeUris(new String[]{ "" });
      }

      return builder;
    }).thenCombine(graphResultPromise, (builder, graph) -> {
      // Label loading is switched on only when the in-memory graph really has labels. That way the
      // returned config reloads labels exactly when they were present at store time.
      if (graph.getVertexLabels() != null) {
        builder.setLoadVertexLabels(true);
      }
      if (graph.getEdgeLabel() != null) {
        builder.setLoadEdgeLabel(true);
      }

      return builder;
    }).thenCompose(builder -> storeAsync(builder.build(), overwrite)).thenApply(graphConfig -> {
      assert (graphConfig.isFileFormat());
      return (FileGraphConfig) graphConfig;
    });
  }

  @Override
  PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    // Plain destruction uses DESTROY_IF_NOT_USED.
    return destroyAsync(ignoreNotFound, Retention.DESTROY_IF_NOT_USED);
  }

  @SuppressWarnings("WeakerAccess")
  PgxFuture<Void> destroyAsync(boolean ignoreNotFound, Retention retention) {
    return core.destroyGraphWithProperties(sessionId, graphName.get(), ignoreNotFound, retention);
  }

  public PgxFuture<Void> destroyVertexPropertyIfExistsAsync(String name) {
    return destroyPropertyIfExists(() -> getVertexPropertyAsync(name));
  }

  public PgxFuture<Void> destroyEdgePropertyIfExistsAsync(String name) {
    return destroyPropertyIfExists(() -> getEdgePropertyAsync(name));
  }

  /**
   * The getter is a Supplier so the lookup starts only when this method runs. A null property
   * completes with null, so destroying a name that does not exist counts as success.
   */
  private PgxFuture<Void> destroyPropertyIfExists(Supplier<PgxFuture<? extends Property<?, ?, ?>>> getter) {
    return getter.get().thenCompose(property -> {
      if (property != null) {
        return property.destroyAsync();
      }
      return PgxFuture.completedFuture(null);
    });
  }

  /**
   * Returns a boolean indicating if the graph is fresh (<code>true</code>) or not (<code>false</code>).
   */
  public boolean isFresh() throws ExecutionException, InterruptedException {
    return isFreshAsync().get();
  }

  public PgxFuture<Boolean> isFreshAsync() {
    return core.isFresh(sessionId, graphName.get());
  }

  public <T> PgxFuture<Scalar<T>> createScalarAsync(PropertyType type, String newScalarName) {
    return core.createScalar(sessionId, graphName.get(), type, newScalarName)
        .thenApply(self -> new Scalar<>(this, self.getId(), type));
  }

  public <T> PgxFuture<Scalar<T>> createScalarAsync(PropertyType type) {
    return createScalarAsync(type, null);
  }

  public <T> PgxFuture<Scalar<PgxVect<T>>> createVectorScalarAsync(PropertyType type, int dimension,
      String newScalarName) {
    // Dimension 0 is accepted. Only negative values are rejected, before any server call.
    if (dimension < 0) {
      return PgxFuture.exceptionallyCompletedFuture(
          new IllegalArgumentException(ErrorMessages.getMessage("INVALID_SCALAR_DIMENSION")));
    }
    return core.createScalar(sessionId, graphName.get(), type, dimension, newScalarName)
        .thenApply(self -> new Scalar<>(this, self.getId(), type, dimension));
  }

  public <T> PgxFuture<Scalar<PgxVect<T>>> createVectorScalarAsync(PropertyType type, int dimension) {
    return createVectorScalarAsync(type, dimension, null);
  }

  public <ID, V> PgxFuture<VertexProperty<ID, V>> createVertexPropertyAsync(PropertyType type) {
    return createVertexPropertyAsync(type, null);
  }

  public <ID, V> PgxFuture<VertexProperty<ID, V>> createVertexPropertyAsync(PropertyType type, String name) {
    // Dimension 0 marks a scalar property. hardName is false on every public path except the
    // overloads that take it explicitly.
    return createVertexPropertyAsync(type, 0, name, false);
  }

  public <ID, V> PgxFuture<VertexProperty<ID, PgxVect<V>>> createVertexVectorPropertyAsync(PropertyType type,
      int dimension) {
    return createVertexVectorPropertyAsync(type, dimension, null);
  }

  public <ID, V> PgxFuture<VertexProperty<ID, PgxVect<V>>> createVertexVectorPropertyAsync(PropertyType type,
      int dimension, String name) {
    return createVertexPropertyAsync(type, dimension, name, false);
  }

  <ID, V> PgxFuture<VertexProperty<ID, V>> createVertexPropertyAsync(PropertyType type, int dimension,
      String propertyName, boolean hardName) {
    // Negative dimensions fail locally. Scalar properties use dimension 0.
    if (dimension < 0) {
      return PgxFuture.exceptionallyCompletedFuture(
          new IllegalArgumentException(ErrorMessages.getMessage("INVALID_PROPERTY_DIMENSION")));
    }
    return core.createProperty(sessionId, graphName.get(), EntityType.VERTEX, type, dimension, propertyName, hardName)
        .thenApply(pr -> new VertexProperty<>(this, pr));
  }

  public <ID, V> PgxFuture<VertexProperty<ID, V>> getOrCreateVertexPropertyAsync(PropertyType type, String name) {
    return getOrCreatePropertyAsync(
        () -> getVertexPropertyAsync(name),
        () -> createVertexPropertyAsync(type, name),
        type,
        0);
  }

  /**
   * The lookup and the creation are two separate server calls. The creator runs only when the
   * getter returns null, which depends on the property getters completing with null, not failing,
   * for a missing name.
   */
  private <ID, K extends PgxEntity<ID>, V, P extends Property<ID, K, V>> PgxFuture<P> getOrCreatePropertyAsync(
      Supplier<PgxFuture<P>> propertyGetter, Supplier<PgxFuture<P>> propertyCreator, PropertyType type, int dimension) {
    return propertyGetter.get()
        .thenCompose(property -> {
          if (property != null) {
            return toFuture(property, type, dimension);
          }
          return propertyCreator.get();
        });
  }

  /**
   * An existing property is reused only if its type matches exactly. For vector properties the
   * dimension must match as well, while scalar properties skip the dimension check. A type
   * mismatch is reported even when the dimensions also differ.
   */
  private static <ID, K extends PgxEntity<ID>, V, P extends Property<ID, K, V>> PgxFuture<P> toFuture(P property,
      PropertyType type, int dimension) {
    if (property.getType() == type) {
      if (property.isVectorProperty() && property.getDimension() != dimension) {
        String message = ErrorMessages.getMessage("PROPERTY_EXISTS_DIFFERENT_DIMENSION",
            property.getEntityType(),
            property.getName(),
            property.getDimension(),
            dimension);
        return createIllegalArgumentFuture(message);
      }
      return PgxFuture.completedFuture(property);
    }
    String message = ErrorMessages.getMessage("PROPERTY_EXISTS_DIFFERENT_TYPE",
        property.getEntityType(),
        property.getName(),
        property.getType(),
        type);
    return createIllegalArgumentFuture(message);
  }

  private static <T> PgxFuture<T> createIllegalArgumentFuture(String message) {
    return PgxFuture.exceptionallyCompletedFuture(new IllegalArgumentException(message));
  }

  public <ID, V> PgxFuture<VertexProperty<ID, PgxVect<V>>> getOrCreateVertexVectorPropertyAsync(PropertyType type,
      int dimension, String name) {
    return getOrCreatePropertyAsync(
        () -> getVertexPropertyAsync(name),
        () -> createVertexVectorPropertyAsync(type, dimension, name),
        type,
        dimension);
  }

  public <V> PgxFuture<EdgeProperty<V>> createEdgePropertyAsync(PropertyType type) {
    return createEdgePropertyAsync(type, null);
  }

  public <V> PgxFuture<EdgeProperty<V>> createEdgePropertyAsync(PropertyType type, String name) {
    return createEdgePropertyAsync(type, 0, name, false);
  }

  public <V> PgxFuture<EdgeProperty<PgxVect<V>>> createEdgeVectorPropertyAsync(PropertyType type, int dimension) {
    return createEdgeVectorPropertyAsync(type, dimension, null);
  }

  public <V> PgxFuture<EdgeProperty<PgxVect<V>>> createEdgeVectorPropertyAsync(PropertyType type, int dimension,
      String name) {
    return createEdgePropertyAsync(type, dimension, name, false);
  }

  <V> PgxFuture<EdgeProperty<V>> createEdgePropertyAsync(PropertyType type, int dimension, String propertyName,
      boolean hardName) {
    // Same local dimension check as createVertexPropertyAsync.
    if (dimension < 0) {
      return PgxFuture.exceptionallyCompletedFuture(
          new IllegalArgumentException(ErrorMessages.getMessage("INVALID_PROPERTY_DIMENSION")));
    }
    return core.createProperty(sessionId, graphName.get(), EntityType.EDGE, type, dimension, propertyName, hardName)
        .thenApply(pr -> new EdgeProperty<V>(this, pr));
  }

  public <V> PgxFuture<EdgeProperty<PgxVect<V>>> getOrCreateEdgeVectorPropertyAsync(PropertyType type, int dimension,
      String name) {
    return getOrCreatePropertyAsync(
        () -> getEdgePropertyAsync(name),
        () -> createEdgeVectorPropertyAsync(type, dimension, name),
        type,
        dimension);
  }

  public <V> PgxFuture<EdgeProperty<V>> getOrCreateEdgePropertyAsync(PropertyType type, String name) {
    return getOrCreatePropertyAsync(() -> getEdgePropertyAsync(name),
        () -> createEdgePropertyAsync(type, name),
        type,
        0);
  }

  /**
   * Unlike getOrCreateEdgeVectorPropertyAsync, this returns an existing property of that name
   * without comparing its type or dimension.
   */
  public <V> PgxFuture<EdgeProperty<PgxVect<V>>> getOrCreateEdgeVertexPropertyAsync(PropertyType type, int dimension,
      String name) {
    return this.<PgxVect<V>>getEdgePropertyAsync(name)
        .thenCompose(ep -> {
          if (ep != null) {
            return PgxFuture.completedFuture(ep);
          }
          return createEdgeVectorPropertyAsync(type, dimension, name);
        });
  }

  @SuppressWarnings("unchecked")
  public <E> PgxFuture<VertexSequence<E>> createVertexSequenceAsync() {
    return createVertexSequenceAsync(null);
  }

  @SuppressWarnings("unchecked")
  public <E> PgxFuture<VertexSequence<E>> createVertexSequenceAsync(String name) {
    return createCollection(CollectionType.SEQUENCE, EntityType.VERTEX, name)
        .thenApply(collectionName -> new VertexSequence<>(this, collectionName));
  }

  @SuppressWarnings("unchecked")
  public <E> PgxFuture<VertexSet<E>> getVerticesAsync(VertexFilter filter) {
    return getVerticesAsync(filter, null);
  }

  @SuppressWarnings("unchecked")
  public <E> PgxFuture<VertexSet<E>> getVerticesAsync(VertexFilter filter, String name) {
    return createCollectionFromFilter(CollectionType.SET, filter, name)
        .thenApply(collectionName -> new VertexSet<>(this, collectionName));
  }

  public <E> PgxFuture<VertexSet<E>> getVerticesAsync() {
    // The filter expression "true" matches every vertex, so this returns a set of all vertices.
    return getVerticesAsync(new VertexFilter("true"));
  }

  @SuppressWarnings("unchecked")
  public <E> PgxFuture<VertexSet<E>> createVertexSetAsync() {
    return createVertexSetAsync(null);
  }

  @SuppressWarnings("unchecked")
  public <E> PgxFuture<VertexSet<E>> createVertexSetAsync(String name) {
    return createCollection(CollectionType.SET, EntityType.VERTEX, name)
        .thenApply(collectionName -> new VertexSet<>(this, collectionName));
  }

  public PgxFuture<EdgeSequence> createEdgeSequenceAsync() {
    return createEdgeSequenceAsync(null);
  }

  public PgxFuture<EdgeSequence> createEdgeSequenceAsync(String name) {
    return createCollection(CollectionType.SEQUENCE, EntityType.EDGE, name)
        .thenApply(collectionName -> new EdgeSequence(this, collectionName));
  }

  public PgxFuture<EdgeSet> createEdgeSetAsync() {
    return createEdgeSetAsync(null);
  }

  public PgxFuture<EdgeSet> createEdgeSetAsync(String name) {
    return createCollection(CollectionType.SET, EntityType.EDGE, name)
        .thenApply(collectionName -> new EdgeSet(this, collectionName));
  }

  public <E> PgxFuture<EdgeSet> getEdgesAsync(EdgeFilter filter) {
    // No collection name is passed, so the name is always left to the core.
    return createCollectionFromFilter(CollectionType.SET, filter, null)
        .thenApply(string -> new EdgeSet(this, string));
  }

  public PgxFuture<EdgeSet> getEdgesAsync() {
    // The "true" filter selects every edge.
    return getEdgesAsync(new EdgeFilter("true"));
  }

  private PgxFuture<String> createCollection(
      CollectionType type, EntityType elementType, String newCollectionName) {
    // Only the collection name comes back. The caller wraps it in the matching collection type.
    return core.createCollection(sessionId, graphName.get(), type, elementType, newCollectionName)
        .thenApply(Self::getId);
  }

  private PgxFuture<String> createCollectionFromFilter(CollectionType type, GraphFilter graphFilter,
      String newCollectionName) {
    return core
        .createCollectionFromFilter(sessionId, graphName.get(), type, graphFilter, newCollectionName).thenApply(
            Self::getId);
  }

  public <K, V> PgxFuture<PgxMap<K, V>> createMapAsync(PropertyType keyType, PropertyType valType) {
    return createMapAsync(keyType, valType, null);
  }

  @SuppressWarnings("unchecked")
  public <K, V> PgxFuture<PgxMap<K, V>> createMapAsync(PropertyType keyType, PropertyType valType,
      String mapName) {
    return core.createMap(sessionId, graphName.get(), keyType, valType, mapName)
        .thenApply(self -> new PgxMap<>(this, keyType, valType, self.getId()));
  }

  public PgxFuture<PgxGraph> sortByDegreeAsync() {
    // Defaults to a copy sorted by in-degree in descending order, with a null name.
    return sortByDegreeAsync(GENERATE_NAME);
  }

  public PgxFuture<PgxGraph> sortByDegreeAsync(String newGraphName) {
    return sortByDegreeAsync(SortOrder.DESCENDING, Degree.IN, Mode.CREATE_COPY, newGraphName);
  }

  public PgxFuture<PgxGraph> sortByDegreeAsync(SortOrder sortOrder, Degree degree, Mode mode,
      String newGraphName) {
    return sortByDegreeAsync(VertexProperty.ALL, EdgeProperty.ALL, sortOrder, degree, mode,
        newGraphName);
  }

  public PgxFuture<PgxGraph> sortByDegreeAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, SortOrder sortOrder, Degree degree, Mode mode,
      String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);
    // The enums map to booleans by equality, so a null sortOrder means descending, a null degree
    // means in-degree and a null mode means a copy.
    final boolean ascending = sortOrder == SortOrder.ASCENDING;
    final boolean useOutDegree = degree == Degree.OUT;
    final boolean inPlace = mode == Mode.MUTATE_IN_PLACE;

    final PgxFuture<Graph> result = core
        .sortByDegree(sessionId, graphName.get(), vertexPropNames, edgePropNames, ascending,
            useOutDegree, inPlace, newGraphName);
    return toPgxGraph(result, inPlace);
  }

  public PgxFuture<PgxGraph> transposeAsync() {
    return transposeAsync(GENERATE_NAME);
  }

  public PgxFuture<PgxGraph> transposeAsync(Mode mode) {
    return transposeAsync(mode, GENERATE_NAME);
  }

  public PgxFuture<PgxGraph> transposeAsync(String newGraphName) {
    return transposeAsync(Mode.CREATE_COPY, newGraphName);
  }

  public PgxFuture<PgxGraph> transposeAsync(Mode mode, String newGraphName) {
    return transposeAsync(VertexProperty.ALL, EdgeProperty.ALL, null, mode, newGraphName);
  }

  /**
   * Transposes this graph.
   *
   * @param vertexProps Vertex properties to copy
   * @param edgeProps Edge properties to copy
   * @param edgeLabelMapping Mapping from existing edge labels to ones in new graph, use {@code null} to copy w/o label change
   * @param mode Mode of operation
   * @param newGraphName Name of the newly created graph in case Mode == Mode.CREATE_COPY
   *
   * @return the transposed graph; with Mode.MUTATE_IN_PLACE this graph itself.
   */
  @SuppressWarnings("SameParameterValue")
  public PgxFuture<PgxGraph> transposeAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, Map<String, String> edgeLabelMapping, Mode mode, String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);
    final boolean inPlace = mode == Mode.MUTATE_IN_PLACE;
    // Trivial vertices are kept, and the default edge handler is built with multi-edge and
    // self-edge removal both off. A null edgeLabelMapping copies labels without change.
    final MutationStrategy mutationStrategy = new MutationStrategy(vertexPropNames, edgePropNames, inPlace,
        newGraphName, false, EdgeStrategy.getDefaultMultiEdgeHandler(false, false), edgeLabelMapping);
    return transposeAsync(mutationStrategy);
  }

  PgxFuture<PgxGraph> transposeAsync(MutationStrategy mutationStrategy) {
    final PgxFuture<Graph> result = core.createTransposedGraph(sessionId, graphName.get(), mutationStrategy);
    return toPgxGraph(result, mutationStrategy.isInPlace());
  }

  public PgxGraph undirect(MutationStrategy mutationStrategy) throws ExecutionException, InterruptedException {
    return undirectAsync(mutationStrategy).get();
  }

  public PgxFuture<PgxGraph> undirectAsync() {
    return undirectAsync(GENERATE_NAME);
  }

  public PgxFuture<PgxGraph> undirectAsync(String newGraphName) {
    // Defaults keep multi-edges and self-edges and create a copy.
    return undirectAsync(MultiEdges.KEEP_MULTI_EDGES, SelfEdges.KEEP_SELF_EDGES, Mode.CREATE_COPY, newGraphName);
  }

  public PgxFuture<PgxGraph> undirectAsync(MultiEdges multiEdges, SelfEdges selfEdges, Mode mode,
      String newGraphName) {
    return undirectAsync(VertexProperty.ALL, EdgeProperty.ALL, multiEdges, selfEdges, mode, newGraphName);
  }

  /**
   * Undirect the current graph.
   *
   * This will pass in a newly created mutation strategy based on
   * the `multiEdges`, `selfEdges`, `mode` and `newGraphName` parameter.
   *
   * @param vertexProps vertex properties to copy
   * @param edgeProps edge properties to copy
   * @param multiEdges whether to keep multi edges or not
   * @param selfEdges whether to keep self edges or not
   * @param mode mode of operation
   * @param newGraphName name of the newly created graph in case mode == Mode.CREATE_COPY
   * @return the undirected output graph
   */
  public PgxFuture<PgxGraph> undirectAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, MultiEdges multiEdges, SelfEdges selfEdges,
      Mode mode, String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);
    // As in sortByDegreeAsync, null multiEdges, selfEdges or mode fall back to keeping edges and
    // making a copy.
    final boolean noMultiEdges = multiEdges == MultiEdges.REMOVE_MULTI_EDGES;
    final boolean noSelfEdges = selfEdges == SelfEdges.REMOVE_SELF_EDGES;
    final boolean inPlace = mode == Mode.MUTATE_IN_PLACE;
    final MutationStrategy mutationStrategy = new MutationStrategy(vertexPropNames, edgePropNames, inPlace, newGraphName,
        false, EdgeStrategy.getDefaultMultiEdgeHandler(noMultiEdges, noSelfEdges));
    return undirectAsync(mutationStrategy);
  }

  /**
   * Undirect the current graph according to the strategy provided.
   *
   * @param mutationStrategy strategy of mutation
   * @return the undirected output graph
   */
  public PgxFuture<PgxGraph> undirectAsync(MutationStrategy mutationStrategy) {
    final PgxFuture<Graph> result = core.createUndirectedGraph(sessionId, graphName.get(), mutationStrategy);
    return toPgxGraph(result, mutationStrategy.isInPlace());
  }

  private PgxFuture<PgxGraph> heterogenizeAsync() {
    return heterogenizeAsync(GENERATE_NAME);
  }

  /**
   * Heterogenize the current graph according to the given strategy.
   *
   * @param heterogenizeStrategy The strategy to use to create the heterogenized graph
   * @return The heterogenized output graph
   */
  private PgxFuture<PgxGraph> heterogenizeAsync(HeterogenizeStrategy heterogenizeStrategy) {
    final PgxFuture<Graph> result = core.createHeterogeneousGraph(sessionId, graphName.get(), heterogenizeStrategy);
    return toPgxGraph(result, heterogenizeStrategy.isInPlace());
  }

  /**
   * Heterogenize the current graph with the default strategy.
   *
   * This method calls {@link PgxGraph#heterogenizeAsync(HeterogenizeStrategy)}
   *
   * @param newGraphName Name of the newly created graph
   * @return The heterogenized output graph
   */
  private PgxFuture<PgxGraph> heterogenizeAsync(String newGraphName) {
    return heterogenizeAsync(HeterogenizeStrategy.createDefaultStrategy(newGraphName));
  }

  public PgxFuture<PgxGraph> simplifyAsync() {
    return simplifyAsync(GENERATE_NAME);
  }

  public PgxFuture<PgxGraph> simplifyAsync(String newGraphName) {
    // Defaults remove multi-edges, self-edges and trivial vertices and create a copy.
    return simplifyAsync(MultiEdges.REMOVE_MULTI_EDGES, SelfEdges.REMOVE_SELF_EDGES,
        TrivialVertices.REMOVE_TRIVIAL_VERTICES, Mode.CREATE_COPY, newGraphName);
  }

  public PgxFuture<PgxGraph> simplifyAsync(MultiEdges multiEdges, SelfEdges selfEdges,
      TrivialVertices trivialVertices, Mode mode, String newGraphName) {
    return simplifyAsync(VertexProperty.ALL, EdgeProperty.ALL, multiEdges, selfEdges,
        trivialVertices, mode, newGraphName);
  }

  /**
   * Package-level access to the inherited getNames for callers outside this class.
   */
  Collection<String> getPropNames(Collection<? extends PgxManagedObject> properties) {
    return getNames(properties);
  }

  /**
   * Simplify this graph in a customizable manner.
   *
   * @return the simplified graph
   */
  public PgxFuture<PgxGraph> simplifyAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, MultiEdges multiEdges, SelfEdges selfEdges,
      TrivialVertices trivialVertices, Mode mode, String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);
    // Null enum arguments fall back to keeping multi-edges, self-edges and trivial vertices and to
    // making a copy.
    final boolean noMultiEdges = multiEdges == MultiEdges.REMOVE_MULTI_EDGES;
    final boolean noSelfEdges = selfEdges == SelfEdges.REMOVE_SELF_EDGES;
    final boolean noTrivialVertices = trivialVertices == TrivialVertices.REMOVE_TRIVIAL_VERTICES;
    final boolean inPlace = mode == Mode.MUTATE_IN_PLACE;

    return simplifyAsync(new MutationStrategy(vertexPropNames, edgePropNames, inPlace, newGraphName,
        noTrivialVertices,
        EdgeStrategy.getDefaultMultiEdgeHandler(noMultiEdges, noSelfEdges)));
  }

  /**
   * Simplify this graph based on a mutation strategy.
   *
   * @param mutationStrategy strategy of mutation
   * @return the simplified graph
   */
  public PgxFuture<PgxGraph> simplifyAsync(MutationStrategy mutationStrategy) {
    final PgxFuture<Graph> result = core.simplifyGraph(sessionId, graphName.get(), mutationStrategy);
    return toPgxGraph(result, mutationStrategy.isInPlace());
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromLeftSetAsync(VertexSet<?> vertexSet) {
    return bipartiteSubGraphFromLeftSetAsync(vertexSet, null);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromLeftSetAsync(VertexSet<?> vertexSet,
      String newGraphName) {
    return bipartiteSubGraphFromLeftSetAsync(VertexProperty.ALL, EdgeProperty.ALL, vertexSet, newGraphName);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromLeftSetAsync(
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, VertexSet<?> vertexSet,
      String newGraphName) {
    return bipartiteSubGraphFromLeftSetAsync(vertexProps, edgeProps, vertexSet, newGraphName, null);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromLeftSetAsync(
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, VertexSet<?> vertexSet,
      String newGraphName, String isLeftPropName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);
    // getName() reads the same current name as graphName.get().
    final PgxFuture<Graph> result =
        core.createBipartiteSubgraphFromLeftSet(sessionId, getName(), vertexPropNames, edgePropNames,
            vertexSet.getName(), newGraphName, isLeftPropName);
    return toBipartiteGraph(result);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromInDegreeAsync() {
    return bipartiteSubGraphFromInDegreeAsync(null);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromInDegreeAsync(String newGraphName) {
    return bipartiteSubGraphFromInDegreeAsync(VertexProperty.ALL, EdgeProperty.ALL, newGraphName);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromInDegreeAsync(
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, String newGraphName) {
    // Defaults to a null isLeft name and no in-place mutation.
    return bipartiteSubGraphFromInDegreeAsync(vertexProps, edgeProps, newGraphName, null, false);
  }

  public PgxFuture<BipartiteGraph> bipartiteSubGraphFromInDegreeAsync(
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, String newGraphName,
      String isLeftPropName, boolean inPlace) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);
    final PgxFuture<Graph> result = core.createBipartiteSubgraphFromInDegree(sessionId, getName(), vertexPropNames,
        edgePropNames, newGraphName, isLeftPropName, inPlace);
    return toBipartiteGraph(result);
  }

  /**
   * The isLeft property name is taken from the first key of the result's vertex property map. This
   * relies on that property coming first in iteration order. The asserts that check it exists and
   * is BOOLEAN run only when assertions are enabled.
   */
  private PgxFuture<BipartiteGraph> toBipartiteGraph(PgxFuture<Graph> result) {
    return result.thenApply(g -> {
      assert g.getVertexProperties().size() > 0;
      String isLeftName = g.getVertexProperties().keySet().iterator().next();
      assert isLeftName != null;
      assert g.getVertexProperties().get(isLeftName) != null;
      assert g.getVertexProperties().get(isLeftName).getType() == PropertyType.BOOLEAN;
      return new BipartiteGraph(session, g, isLeftName);
    });
  }

  /**
   * The check runs as a builtin algorithm over the graph and property names, not over client-side
   * data.
   */
  public <ID> PgxFuture<Boolean> isBipartiteGraphAsync(VertexProperty<ID, Boolean> isLeft) {
    return session.createAnalyst().getBuiltinAlgorithms().pgxBuiltinS10BipartiteCheck(sessionId, getName(),
        isLeft.getName());
  }

  public PgxFuture<PgxGraph> sparsifyAsync(double e) {
    return sparsifyAsync(e, null);
  }

  public PgxFuture<PgxGraph> sparsifyAsync(double e, String newGraphName) {
    return sparsifyAsync(VertexProperty.ALL, EdgeProperty.ALL, e, newGraphName);
  }

  public PgxFuture<PgxGraph> sparsifyAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, double e, String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);

    final PgxFuture<Graph> result = core
        .createSparsifiedSubgraph(sessionId, graphName.get(), vertexPropNames, edgePropNames, e, newGraphName);
    // Always produces a copy, never mutates in place.
    return toPgxGraph(result);
  }

  /**
   * Builds a new graph including only the entities specified in the filter.
   *
   * @param graphFilter Filter specifying the entities to keep
   * @return Computed graph
   */
  public PgxFuture<PgxGraph> filterAsync(GraphFilter graphFilter) {
    return filterAsync(graphFilter, null);
  }

  /**
   * Builds a new graph including only the entities specified in {@code graphFilter}.
   *
   * @param graphFilter Filter specifying the entities to keep
   * @param newGraphName Name of new graph
   * @return Computed graph
   */
  public PgxFuture<PgxGraph> filterAsync(GraphFilter graphFilter, String newGraphName) {
    return filterAsync(VertexProperty.ALL, EdgeProperty.ALL, graphFilter, newGraphName);
  }

  /**
   * Builds a new graph including only the entities specified in {@code graphFilter}.
   *
   * @param graphFilter Filter specifying the entities to keep
   * @param newGraphName Name of new graph
   * @param vertexProps Vertex properties to copy
   * @param edgeProps Edge properties to copy
   * @return Computed graph
   */
  public PgxFuture<PgxGraph> filterAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, GraphFilter graphFilter, String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);

    final PgxFuture<Graph> result = core
        .createSubgraphFromFilter(sessionId, graphName.get(), vertexPropNames, edgePropNames, graphFilter, newGraphName);
    // Always produces a copy. The filter decides which vertices and edges the new graph keeps.
    return toPgxGraph(result);
  }

  public PgxFuture<PgxGraph> cloneAsync() {
    return cloneAsync(null);
  }

  public PgxFuture<PgxGraph> cloneAsync(String newGraphName) {
    return cloneAsync(VertexProperty.ALL, EdgeProperty.ALL, newGraphName);
  }

  public PgxFuture<PgxGraph> cloneAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, String newGraphName) {
    final Collection<String> vertexPropNames = getNames(vertexProps);
    final Collection<String> edgePropNames = getNames(edgeProps);

    final PgxFuture<Graph> result =
        core.cloneGraph(sessionId, graphName.get(), vertexPropNames, edgePropNames, newGraphName);
    // Always produces a new graph through toPgxGraph(result), never this object.
    return toPgxGraph(result);
  }

  /**
   * An in-place mutation swaps in the new metadata and returns this same object, so every existing
   * reference to it sees the new counts and config. A copy gets a fresh wrapper bound to the same
   * session, and this object stays unchanged.
   */
  private PgxFuture<PgxGraph> toPgxGraph(PgxFuture<Graph> result, boolean inPlace) {
    return result.thenApply(graph -> {
      if (inPlace) {
        setMetaData(graph.getMetaData());
        return this;
      } else {
        return new PgxGraph(session, graph);
      }
    });
  }

  private PgxFuture<PgxGraph> toPgxGraph(PgxFuture<Graph> result) {
    return toPgxGraph(result, false);
  }

  public <ID> PgxFuture<PgxPath<ID>> createPathAsync(PgxVertex<ID> src, PgxVertex<ID> dst, EdgeProperty<Double> cost,
      VertexProperty<ID, PgxVertex<ID>> parent, VertexProperty<ID, PgxEdge> parentEdge) {
    // A null cost is passed on as a null name. parent and parentEdge must not be null, because
    // their names are read here.
    final String costName = cost == null ? null : cost.getName();

    return core
        .getPathProxy(sessionId, graphName.get(), src.getId(), dst.getId(), costName, parent.getName(),
            parentEdge.getName()).thenApply(proxy -> new PgxPath<>(this, proxy));
  }

  public <ID> PgxFuture<PgxPath<ID>> createPathAsync(VertexSequence<ID> nodeSequence, EdgeSequence edgeSequence) {
    return core.getPathProxy(sessionId, graphName.get(), nodeSequence.getName(), edgeSequence.getName())
        .thenApply(proxy -> new PgxPath<>(this, proxy));
  }

  public <ID> PgxFuture<AllPaths<ID>> createAllPathsAsync(PgxVertex<ID> src, EdgeProperty<Double> cost,
      VertexProperty<ID, Double> dist, VertexProperty<ID, PgxVertex<ID>> parent,
      VertexProperty<ID, PgxEdge> parentEdge) {
    // Only cost may be null here. dist, parent and parentEdge are read by name.
    final String costName = cost == null ? null : cost.getName();

    return core
        .getAllPathsProxy(sessionId, graphName.get(), src.getId(), costName, dist.getName(), parent.getName(),
            parentEdge.getName()).thenApply(proxy -> new AllPaths<>(this, src, proxy));
  }

  public <ID> PgxFuture<Partition<ID>> createComponentsAsync(VertexProperty<ID, Long> components,
      long numComponents) {
    return core.getComponentsProxy(sessionId, graphName.get(), components.getName(), numComponents)
        .thenApply(proxy -> new Partition<>(this, proxy));
  }

  /**
   * @deprecated Use {@link #queryPgqlAsync(String)} instead.
   */
  @Deprecated
  public PgxFuture<PgqlResultSet> queryPgqlAsync(String pgqlString,
      PatternMatchingSemantic patternMatchingSemantic) {
    // A null semantic leaves the option list null, and the private overload then fills in
    // defaults.
    List<PgqlOption> pgqlOptions = null;
    if (patternMatchingSemantic != null) {
      pgqlOptions = Collections
          .singletonList(new PgqlOption.PgqlPatternMatchingSemanticOption(patternMatchingSemantic));
    }
    return queryPgqlAsync(pgqlString, pgqlOptions);
  }

  private PgxFuture<PgqlResultSet> queryPgqlAsync(String pgqlString, List<PgqlOption> pgqlOptions) {
    // Options the caller did not give are filled with client defaults, so null or partial lists
    // are accepted. The query is linked with cancelOn to the promise, which thenComplete finishes
    // with the wrapped result set.
    pgqlOptions = PgqlOption.getClientPgqlOptionsWithDefaults(pgqlOptions);
    PgxFuture<PgqlResultSet> promise = new PgxFuture<>();
    return core.queryPgql(sessionId, graphName.get(), pgqlString, pgqlOptions)
        .cancelOn(promise)
        .thenApply(resultSet -> new PgqlResultSetImpl(core, this, resultSet))
        .thenComplete(promise);
  }

  public PgxFuture<PgqlResultSet> queryPgqlAsync(String pgqlString) {
    // Uses the session's pattern matching semantic. If that is null, only default options apply.
    return queryPgqlAsync(pgqlString, session.getPatternMatchingSemantic());
  }

  public PgxFuture<PgxPreparedStatement> preparePgqlAsync(String pgqlString) {
    return core.preparePgql(sessionId, graphName.get(), pgqlString)
        .thenApply(preparedStatement -> new PgxPreparedStatementImpl(core, this, preparedStatement));
  }

  public PgxFuture<Operation> explainPgqlAsync(String pgqlString) {
    // Same cancelOn and thenComplete linkage as queryPgqlAsync, with no result wrapping.
    PgxFuture<Operation> promise = new PgxFuture<>();
    return core.explainPgql(sessionId, graphName.get(), pgqlString)
        .cancelOn(promise)
        .thenComplete(promise);
  }

  public <ID, V> PgxFuture<VertexProperty<ID, PgxVect<V>>> combineVertexPropertiesIntoVectorPropertyAsync(
      List<VertexProperty<ID, V>> vertexPropertyList) {
    return combineVertexPropertiesIntoVectorPropertyAsync(vertexPropertyList, null);
  }

  public <ID, V> PgxFuture<VertexProperty<ID, PgxVect<V>>> combineVertexPropertiesIntoVectorPropertyAsync(
      List<VertexProperty<ID, V>> vertexPropertyList, final String name) {
    return core.combine(sessionId, graphName.get(), EntityType.VERTEX, getPropertyNames(vertexPropertyList), name)
        .thenApply(pr -> new VertexProperty<>(this, pr));
  }

  public <E> PgxFuture<EdgeProperty<PgxVect<E>>> combineEdgePropertiesIntoVectorPropertyAsync(
      List<EdgeProperty<E>> edgePropertyList) {
    return combineEdgePropertiesIntoVectorPropertyAsync(edgePropertyList, null);
  }

  public <E> PgxFuture<EdgeProperty<PgxVect<E>>> combineEdgePropertiesIntoVectorPropertyAsync(
      List<EdgeProperty<E>> edgePropertyList, String name) {
    return core.combine(sessionId, graphName.get(), EntityType.EDGE, getPropertyNames(edgePropertyList), name)
        .thenApply(pr -> new EdgeProperty<>(this, pr));
  }

  /**
   * Names keep list order. An empty list gives an empty name list that is still sent to the core.
   */
  private <E extends Property> List<String> getPropertyNames(List<E> propertyList) {
    List<String> names = new ArrayList<>();
    for (E property : propertyList) {
      names.add(property.getName());
    }
    return names;
  }

  public PgxFuture<Map<String, PgxCollection<? extends PgxEntity<?>, ?>>> getCollectionsAsync() {
    // Collectors.toMap throws IllegalStateException if two collections report the same name.
    return core.getCollections(sessionId, graphName.get()).thenApply(infos ->
        infos.stream()
            .map(info -> PgxCollection.createFromNameAndTypes(this, info.name, info.entityType, info.collectionType))
            .collect(Collectors.toMap(PgxCollection::getName, Function.identity())));
  }

  public PgxFuture<Void> renameAsync(String newGraphName) {
    // The local name changes only after the server rename has succeeded, so a failed rename keeps
    // the old name. Calls issued before that completion still use the old name.
    return core.renameGraph(sessionId, graphName.get(), newGraphName).thenAccept(arg -> this.graphName.set(newGraphName));
  }

  public PgxFuture<Void> publishAsync() {
    // Publishes the graph with the NONE property sentinels, so no properties are published with
    // it.
    return publishAsync(VertexProperty.NONE, EdgeProperty.NONE);
  }

  public PgxFuture<Void> publishAsync(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps) {
    Collection<String> vertexPropNames = getNames(vertexProps);
    Collection<String> edgePropNames = getNames(edgeProps);
    return core.publish(sessionId, graphName.get(), vertexPropNames, edgePropNames);
  }

  public PgxFuture<Boolean> isPublishedAsync() {
    return core.isPublished(sessionId, graphName.get());
  }

  @Override
  public String toString() {
    // Built only from the cached name and metadata. It makes no server call.
    return toString(entry("name", getName()), entry("N", getNumVertices()), entry("E", getNumEdges()),
        entry("created", getCreationTimestamp()));
  }

  /**
   * @deprecated Use {@link #getRandomVertex()} instead.
   */
  @Deprecated
  @SuppressWarnings("unchecked")
  public <ID>PgxVertex<ID> pickRandomVertex() {
    return getRandomVertex();
  }

  /**
   * Returns a randomly selected vertex.
   *
   * @param <ID> vertex ID type
   * @return a random vertex
   */
  @SuppressWarnings("unchecked")
  public <ID>PgxVertex<ID>  getRandomVertex() {
    // join throws an unchecked CompletionException, while the get-based wrappers in this class
    // throw the checked ExecutionException and InterruptedException.
    return this.<ID>getRandomVertexAsync().join();
  }

  /**
   * Returns a randomly selected edge.
   *
   * @return a random edge
   */
  public PgxEdge getRandomEdge() {
    return getRandomEdgeAsync().join();
  }

  /**
   * Returns whether vertex labels are available in this graph.
   */
  public boolean hasVertexLabels() {
    return hasVertexLabelsAsync().join();
  }

  /**
   * Returns the vertex label object of this graph.
   *
   * @param <ID> vertex ID type
   * @return the vertex label object of this graph; fails if the graph has no vertex labels.
   */
  @SuppressWarnings("unchecked")
  public <ID> VertexLabels<ID> getVertexLabels() {
    return (VertexLabels<ID>) getVertexLabelsAsync().join();
  }

  /**
   * Returns the edge label object of this graph.
   *
   * @return the edge label of this graph; fails if the graph has no edge label.
   */
  public EdgeLabel getEdgeLabel() {
    return getEdgeLabelAsync().join();
  }

  /**
   * Returns whether there is an edge label available for this graph.
   */
  public boolean hasEdgeLabel() {
    return hasEdgeLabelAsync().join();
  }

  /**
   * Returns the set of vertex properties currently in memory.
   *
   * @return the set of vertex properties in this graph currently in memory.
   */
  public Set<VertexProperty<?, ?>> getVertexProperties() {
    return getVertexPropertiesAsync().join();
  }

  /**
   * Returns the set of edge properties currently in memory.
   *
   * @return set of edge properties in this graph currently in memory.
   */
  public Set<EdgeProperty<?>> getEdgeProperties() {
    return getEdgePropertiesAsync().join();
  }

  /**
   * Returns the vertex property object for the given property name.
   *
   * @param <ID> vertex ID type
   * @param <V> vertex property value type
   * @param name property name
   * @return the property object for the given name if it exists, {@code null} otherwise.
   */
  @SuppressWarnings("unchecked")
  public <ID, V> VertexProperty<ID, V> getVertexProperty(String name) {
    return (VertexProperty<ID, V>) getVertexPropertyAsync(name).join();
  }

  /**
   * Returns the edge property object for the given property name.
   *
   * @param <V> edge property value type
   * @param name property name
   * @return the edge property for the given name if it exists, {@code null} otherwise.
   */
  public <V> EdgeProperty<V> getEdgeProperty(String name) {
    return this.<V>getEdgePropertyAsync(name).join();
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The file is placed under the path and name indicated under {@code targetPath}. File formats
   * with vertices and edges separated are not supported by this method.
   *
   * @param targetFormat store format of the resulting file
   * @param targetPath target file on the file system
   * @return the resulting graph's config. This config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, String targetPath)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, targetPath).get();
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The file is placed under the path and name indicated under {@code targetPath}. File formats
   * with vertices and edges separated are not supported by this method.
   *
   * @param targetFormat store format of the resulting file
   * @param targetPath target file on the file system
   * @param overwrite should the graph be overwritten if it already exists
   * @return the resulting graph's config. This config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, String targetPath, boolean overwrite)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, targetPath, overwrite).get();
  }

  /**
   * Stores this graph with the given vertex and edge properties to the file system.
   *
   * <p>
   * The file is placed under the path and name indicated under {@code targetPath}. File formats
   * with vertices and edges separated are not supported by this method.
   *
   * @param targetFormat store format of the resulting file
   * @param targetPath target file on the file system
   * @param vertexProps vertex properties to be stored
   * @param edgeProps edge properties to be stored
   * @param overwrite should the graph be overwritten if it already exists
   * @return the resulting graph's config. This config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, String targetPath,
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, boolean overwrite)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, targetPath, vertexProps, edgeProps, overwrite).get();
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The files are placed under the path indicated by {@code targetBasePath}; with more than one
   * partition, {@code "_i"} is appended to the base path, where {@code i} is the partition index.
   *
   * @param targetFormat store format of the resulting files
   * @param targetBasePath target file base path on the file system
   * @param numPartitions desired number of partitions
   * @return the resulting graph's config. This config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, String targetBasePath, int numPartitions)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, targetBasePath, numPartitions).get();
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * <p>
   * The files are placed under the path indicated by {@code targetBasePath}; with more than one
   * partition, {@code "_i"} is appended to the base path, where {@code i} is the partition index.
   *
   * @param targetFormat store format of the resulting files
   * @param targetBasePath target file base path on the file system
   * @param numPartitions desired number of partitions
   * @param overwrite should the graph be overwritten if it already exists
   * @return the resulting graph's config. This config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, String targetBasePath, int numPartitions, boolean overwrite)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, targetBasePath, numPartitions, overwrite).get();
  }

  /**
   * Stores this graph with the given vertex and edge properties to the file system.
   *
   * <p>
   * The files are placed under the path indicated by {@code targetBasePath}; with more than one
   * partition, {@code "_i"} is appended to the base path, where {@code i} is the partition index.
   *
   * @param targetFormat store format of the resulting files
   * @param targetBasePath target file base path on the file system
   * @param numPartitions desired number of partitions
   * @param vertexProps vertex properties to be stored
   * @param edgeProps edge properties to be stored
   * @param overwrite should the graph be overwritten if it already exists
   * @return the resulting graph's config. This config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, String targetBasePath, int numPartitions,
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, boolean overwrite)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, targetBasePath, numPartitions, vertexProps, edgeProps, overwrite).get();
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * @param targetFormat store format of the resulting files
   * @param storingConfig {@link FileGraphStoringConfig} used to configure the storing process
   * @return graph config of the resulting files. This graph config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, FileGraphStoringConfig storingConfig)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, storingConfig).get();
  }

  /**
   * Stores this graph with all its vertex and edge properties to the file system.
   *
   * @param targetFormat store format of the resulting files
   * @param storingConfig {@link FileGraphStoringConfig} used to configure the storing process
   * @param overwrite should the graph be overwritten if it already exists
   * @return graph config of the resulting files. This graph config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, FileGraphStoringConfig storingConfig, boolean overwrite)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, storingConfig, overwrite).get();
  }

  /**
   * Stores this graph with the given vertex and edge properties to the file system.
   *
   * @param targetFormat store format of the resulting files
   * @param storingConfig {@link FileGraphStoringConfig} used to configure the storing process
   * @param vertexProps vertex properties to be stored
   * @param edgeProps edge properties to be stored
   * @param overwrite should the graph be overwritten if it already exists
   * @return graph config of the resulting files. This graph config can be used to reload the stored graph.
   */
  public FileGraphConfig store(Format targetFormat, FileGraphStoringConfig storingConfig,
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps, boolean overwrite)
      throws ExecutionException, InterruptedException {
    return storeAsync(targetFormat, storingConfig, vertexProps, edgeProps, overwrite).get();
  }

  /**
   * Stores this graph with all its vertex and edge properties.
   *
   * @param targetConfig {@link GraphConfig} used to configure the storing process
   * @param overwrite should the graph be overwritten if it already exists
   * @return graph config of the stored graph. This graph config can be used to reload the stored graph.
   */
  public GraphConfig store(GraphConfig targetConfig, boolean overwrite) throws ExecutionException, InterruptedException {
    return storeAsync(targetConfig, overwrite).get();
  }

  public <T> Scalar<T> createScalar(PropertyType type, String newScalarName) {
    return this.<T>createScalarAsync(type, newScalarName).join();
  }

  public <T> Scalar<T> createScalar(PropertyType type) {
    return this.<T>createScalarAsync(type).join();
  }

  public <T> Scalar<PgxVect<T>> createVectorScalar(PropertyType type, int dimension, String newScalarName) {
    return this.<T>createVectorScalarAsync(type, dimension, newScalarName).join();
  }

  public <T> Scalar<PgxVect<T>> createVectorScalar(PropertyType type, int dimension) {
    return this.<T>createVectorScalarAsync(type, dimension).join();
  }

  public <ID, V> VertexProperty<ID, V> createVertexProperty(PropertyType type) {
    return this.<ID, V>createVertexPropertyAsync(type).join();
  }

  public <ID, V> VertexProperty<ID, V> createVertexProperty(PropertyType type, String name) {
    return this.<ID, V>createVertexPropertyAsync(type, name).join();
  }

  public <ID, V> VertexProperty<ID, V> getOrCreateVertexProperty(PropertyType type, String name) {
    return this.<ID, V>getOrCreateVertexPropertyAsync(type, name).join();
  }

  public <ID, V> VertexProperty<ID, V> createVertexProperty(PropertyType type, int dimension, String name,
      boolean hardName) {
    return this.<ID, V>createVertexPropertyAsync(type, dimension, name, hardName).join();
  }

  public <ID, V> VertexProperty<ID, PgxVect<V>> createVertexVectorProperty(PropertyType type, int dimension,
      String name) {
    return this.<ID, V>createVertexVectorPropertyAsync(type, dimension, name).join();
  }

  public <ID, V> VertexProperty<ID, PgxVect<V>> getOrCreateVertexVectorProperty(PropertyType type, int dimension,
      String name) {
    return this.<ID, V>getOrCreateVertexVectorPropertyAsync(type, dimension, name).join();
  }

  public <ID, V> VertexProperty<ID, PgxVect<V>> createVertexVectorProperty(PropertyType type, int dimension) {
    return this.<ID, V>createVertexVectorPropertyAsync(type, dimension).join();
  }

  public <V> EdgeProperty<V> createEdgeProperty(PropertyType type) {
    return this.<V>createEdgePropertyAsync(type).join();
  }

  public <V> EdgeProperty<V> createEdgeProperty(PropertyType type, String name) {
    return this.<V>createEdgePropertyAsync(type, name).join();
  }

  public <V> EdgeProperty<V> getOrCreateEdgeProperty(PropertyType type, String name) {
    return this.<V>getOrCreateEdgePropertyAsync(type, name).join();
  }

  public <V> EdgeProperty<V> createEdgeProperty(PropertyType type, int dimension, String name, boolean hardName) {
    return this.<V>createEdgePropertyAsync(type, dimension, name, hardName).join();
  }

  public <V> EdgeProperty<PgxVect<V>> createEdgeVectorProperty(PropertyType type, int dimension, String name) {
    return this.<V>createEdgeVectorPropertyAsync(type, dimension, name).join();
  }

  public <V> EdgeProperty<PgxVect<V>> getOrCreateEdgeVectorProperty(PropertyType type, int dimension, String name) {
    return this.<V>getOrCreateEdgeVectorPropertyAsync(type, dimension, name).join();
  }

  public <V> EdgeProperty<PgxVect<V>> createEdgeVectorProperty(PropertyType type, int dimension) {
    return this.<V>createEdgeVectorPropertyAsync(type, dimension).join();
  }

  public <E> VertexSequence<E> createVertexSequence() {
    return this.<E>createVertexSequenceAsync().join();
  }

  public <E> VertexSequence<E> createVertexSequence(String name) {
    return this.<E>createVertexSequenceAsync(name).join();
  }

  public <E> VertexSet<E> createVertexSet() {
    return this.<E>createVertexSetAsync().join();
  }

  public <E> VertexSet<E> createVertexSet(String name) {
    return this.<E>createVertexSetAsync(name).join();
  }

  public EdgeSequence createEdgeSequence() {
    return createEdgeSequenceAsync().join();
  }

  public EdgeSequence createEdgeSequence(String name) {
    return createEdgeSequenceAsync(name).join();
  }

  public EdgeSet createEdgeSet() {
    return createEdgeSetAsync().join();
  }

  public EdgeSet createEdgeSet(String name) {
    return createEdgeSetAsync(name).join();
  }

  public <K, V> PgxMap<K, V> createMap(PropertyType keyType, PropertyType valType) {
    return this.<K, V>createMapAsync(keyType, valType).join();
  }

  public <K, V> PgxMap<K, V> createMap(PropertyType keyType, PropertyType valType, String mapName) {
    return this.<K, V>createMapAsync(keyType, valType, mapName).join();
  }

  public PgxGraph sortByDegree() throws ExecutionException, InterruptedException {
    return sortByDegreeAsync().get();
  }

  public PgxGraph sortByDegree(String newGraphName) throws ExecutionException, InterruptedException {
    return sortByDegreeAsync(newGraphName).get();
  }

  public PgxGraph sortByDegree(SortOrder sortOrder, Degree degree, Mode mode, String newGraphName)
      throws ExecutionException, InterruptedException {
    return sortByDegreeAsync(sortOrder, degree, mode, newGraphName).get();
  }

  public PgxGraph sortByDegree(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      SortOrder sortOrder, Degree degree, Mode mode, String newGraphName)
      throws ExecutionException, InterruptedException {
    return sortByDegreeAsync(vertexProps, edgeProps, sortOrder, degree, mode, newGraphName).get();
  }

  public PgxGraph transpose(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      Map<String, String> edgeLabelMapping, Mode mode, String newGraphName)
      throws ExecutionException, InterruptedException {
    return transposeAsync(vertexProps, edgeProps, edgeLabelMapping, mode, newGraphName).get();
  }

  public PgxGraph transpose(Mode mode, String newGraphName) throws ExecutionException, InterruptedException {
    return transposeAsync(mode, newGraphName).get();
  }

  public PgxGraph transpose(String newGraphName) throws ExecutionException, InterruptedException {
    return transposeAsync(newGraphName).get();
  }

  public PgxGraph transpose(Mode mode) throws ExecutionException, InterruptedException {
    return transposeAsync(mode).get();
  }

  public PgxGraph transpose() throws ExecutionException, InterruptedException {
    return transposeAsync().get();
  }

  PgxGraph transpose(MutationStrategy mutationStrategy) throws ExecutionException, InterruptedException {
    return transposeAsync(mutationStrategy).get();
  }

  public PgxGraph undirect() throws ExecutionException, InterruptedException {
    return undirectAsync().get();
  }

  /**
   * Read from the cached metadata. Storing fails early when this is false.
   */
  public boolean isDirected() {
    return metaData.get().isDirected();
  }

  public PgxGraph undirect(String newGraphName) throws ExecutionException, InterruptedException {
    return undirectAsync(newGraphName).get();
  }

  public PgxGraph undirect(MultiEdges multiEdges, SelfEdges selfEdges, Mode mode, String newGraphName)
      throws ExecutionException, InterruptedException {
    return undirectAsync(multiEdges, selfEdges, mode, newGraphName).get();
  }

  public PgxGraph undirect(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      MultiEdges multiEdges, SelfEdges selfEdges, TrivialVertices trivialVertices, Mode mode, String newGraphName)
      throws ExecutionException, InterruptedException {
    return undirectAsync(vertexProps, edgeProps, multiEdges, selfEdges, mode, newGraphName).get();
  }

  private PgxGraph heterogenize() throws ExecutionException, InterruptedException {
    return heterogenize(GENERATE_NAME);
  }

  private PgxGraph heterogenize(String newGraphName) throws ExecutionException, InterruptedException {
    return heterogenizeAsync(newGraphName).get();
  }

  private PgxGraph heterogenize(HeterogenizeStrategy heterogenizeStrategy)
      throws ExecutionException, InterruptedException {
    return heterogenizeAsync(heterogenizeStrategy).get();
  }

  private HeterogenizeStrategyBuilder createHeterogenizeStrategyBuilder()
      throws ExecutionException, InterruptedException {
    return new HeterogenizeStrategyBuilder(this);
  }

  /**
   * Create instance of merging strategy builder.
   *
   * For this graph, create and return instance of a default merging strategy builder.
   *
   * @return The new MergingStrategyBuilder instance
   */
  public MergingStrategyBuilder createMergingStrategyBuilder() throws ExecutionException, InterruptedException {
    // Builder bound to this graph, for strategies passed to the mutation methods.
    return new MergingStrategyBuilder(this);
  }

  /**
   * Create instance of picking strategy builder.
   *
   * For this graph, create and return instance of a default picking strategy builder.
   *
   * @return The new PickingStrategyBuilder instance
   */
  public PickingStrategyBuilder createPickingStrategyBuilder() throws ExecutionException, InterruptedException {
    return new PickingStrategyBuilder(this);
  }

  /**
   * Simplify this graph.
   *
   * This method calls {@link PgxGraph#simplifyAsync()}
   *
   * @see PgxGraph#simplify(MutationStrategy)
   * @return the simplified graph
   */
  public PgxGraph simplify() throws ExecutionException, InterruptedException {
    return simplifyAsync().get();
  }

  /**
   * Simplify this graph based on a mutation strategy.
   *
   * This method calls {@link PgxGraph#simplifyAsync(MutationStrategy)}.
   *
   * @see PgxGraph#simplify(Collection, Collection, PgxGraph.MultiEdges, PgxGraph.SelfEdges, PgxGraph.TrivialVertices, PgxGraph.Mode, String)
   * @return the simplified graph
   */
  public PgxGraph simplify(MutationStrategy mutationStrategy) throws ExecutionException, InterruptedException {
    return simplifyAsync(mutationStrategy).get();
  }

  /**
   * Simplify this graph.
   *
   * This method calls {@link PgxGraph#simplifyAsync(String)}
   *
   * @see PgxGraph#simplify(MutationStrategy)
   * @return the simplified graph
   */
  public PgxGraph simplify(String newGraphName) throws ExecutionException, InterruptedException {
    return simplifyAsync(newGraphName).get();
  }

  /**
   * Simplify this graph in a customizable manner.
   *
   * This method calls {@link PgxGraph#simplifyAsync(PgxGraph.MultiEdges, PgxGraph.SelfEdges, PgxGraph.TrivialVertices, PgxGraph.Mode, String)}
   *
   * @see PgxGraph#simplify(MutationStrategy)
   * @return the simplified graph
   */
  public PgxGraph simplify(MultiEdges multiEdges, SelfEdges selfEdges, TrivialVertices trivialVertices, Mode mode,
      String newGraphName) throws ExecutionException, InterruptedException {
    return simplifyAsync(multiEdges, selfEdges, trivialVertices, mode, newGraphName).get();
  }

  /**
   * Simplify this graph in a customizable manner.
   *
   * This method calls {@link PgxGraph#simplifyAsync(Collection, Collection, PgxGraph.MultiEdges, PgxGraph.SelfEdges, PgxGraph.TrivialVertices, PgxGraph.Mode, String)}
   *
   * @see PgxGraph#simplify(MutationStrategy)
   * @return the simplified graph
   */
  public PgxGraph simplify(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      MultiEdges multiEdges, SelfEdges selfEdges, TrivialVertices trivialVertices, Mode mode,
      String newGraphName) throws ExecutionException, InterruptedException {
    return simplifyAsync(vertexProps, edgeProps, multiEdges, selfEdges, trivialVertices, mode, newGraphName).get();
  }

  public BipartiteGraph bipartiteSubGraphFromLeftSet(VertexSet<?> vertexSet)
      throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromLeftSetAsync(vertexSet).get();
  }

  public BipartiteGraph bipartiteSubGraphFromLeftSet(VertexSet<?> vertexSet, String newGraphName)
      throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromLeftSetAsync(vertexSet, newGraphName).get();
  }

  /**
   * Create a bipartite subgraph from left set.
   *
   * <p>
   * A left set is a vertex set which contains the left vertices of a bipartite graph.
   *
   * @param vertexSet left set of the original bipartite graph
   * @param newGraphName name of the new bipartite subgraph
   */
  public BipartiteGraph bipartiteSubGraphFromLeftSet(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, VertexSet<?> vertexSet, String newGraphName)
      throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromLeftSetAsync(vertexProps, edgeProps, vertexSet, newGraphName).get();
  }

  /**
   * Create a bipartite subgraph from left set with a custom isLeft property name.
   *
   * <p>
   * A left set is a vertex set which contains the left vertices of a bipartite graph.
   *
   * @param vertexSet left set of the original bipartite graph
   * @param newGraphName name of the new bipartite subgraph
   * @param isLeftPropName name of the isLeft property
   */
  public BipartiteGraph bipartiteSubGraphFromLeftSet( Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, VertexSet<?> vertexSet, String newGraphName,
      String isLeftPropName) throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromLeftSetAsync(vertexProps, edgeProps, vertexSet, newGraphName, isLeftPropName).get();
  }

  public BipartiteGraph bipartiteSubGraphFromInDegree() throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromInDegreeAsync().get();
  }

  public BipartiteGraph bipartiteSubGraphFromInDegree(String newGraphName) throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromInDegreeAsync(newGraphName).get();
  }

  /**
   * Create a bipartite subgraph of this graph based on the in-degree of its vertices.
   *
   * <p>
   * A <tt>bipartite graph</tt> is a graph G = (V, E) in which V can be partitioned into two
   * sets V1 and V2 such that every edge in E connects a vertex in V1 to one in V2.
   *
   * @param newGraphName name of the subgraph to be generated
   * @return the new bipartite subgraph.
   */
  public BipartiteGraph bipartiteSubGraphFromInDegree(Collection<VertexProperty<?, ?>> vertexProps,
      Collection<EdgeProperty<?>> edgeProps, String newGraphName) throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromInDegreeAsync(vertexProps, edgeProps, newGraphName).get();
  }

  /**
   * Create a bipartite subgraph of this graph based on the in-degree of its vertices,
   * with a custom isLeft property name.
   *
   * <p>
   * A <tt>bipartite graph</tt> is a graph G = (V, E) in which V can be partitioned into two
   * sets V1 and V2 such that every edge in E connects a vertex in V1 to one in V2.
   *
   * @param newGraphName name of the subgraph to be generated
   * @param isLeftPropName name of the isLeft property
   * @return the new bipartite subgraph.
   */
  public BipartiteGraph bipartiteSubGraphFromInDegree(
      Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      String newGraphName, String isLeftPropName, boolean inPlace) throws ExecutionException, InterruptedException {
    return bipartiteSubGraphFromInDegreeAsync(vertexProps, edgeProps, newGraphName, isLeftPropName, inPlace).get();
  }

  /**
   * Check whether a graph is bipartite or not, by examining its isLeft property.
   *
   * @param isLeft the boolean node property indicating a bipartite graph
   * @return whether the current graph is bipartite or not
   */
  public Boolean isBipartiteGraph(VertexProperty<?, Boolean> isLeft)
      throws ExecutionException, InterruptedException {
    return isBipartiteGraphAsync(isLeft).get();
  }

  /**
   * Create a cost-dependent sparsification of the current graph.
   *
   * @param sparsifier A value determining how drastic the sparsification is
   * @return the sparsified graph
   */
  public PgxGraph sparsify(double sparsifier) throws ExecutionException, InterruptedException {
    return sparsifyAsync(sparsifier).get();
  }

  /**
   * Create a cost-dependent sparsification of the current graph.
   *
   * @param sparsifier A value determining how drastic the sparsification is
   * @param newGraphName optional new name for the generated graph
   * @return the sparsified graph
   */
  public PgxGraph sparsify(double sparsifier, String newGraphName) throws ExecutionException, InterruptedException {
    return sparsifyAsync(sparsifier, newGraphName).get();
  }

  /**
   * Create a cost-dependent sparsification of the current graph.
   *
   * @param vertexProps vertex properties to copy
   * @param edgeProps edge properties to copy
   * @param sparsifier A value determining how drastic the sparsification is
   * @param newGraphName optional new name for the generated graph
   * @return the sparsified graph
   */
  public PgxGraph sparsify(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      double sparsifier, String newGraphName) throws ExecutionException, InterruptedException {
    return sparsifyAsync(vertexProps, edgeProps, sparsifier, newGraphName).get();
  }

  /**
   * Builds a new graph including only the entities specified in {@code graphFilter}.
   *
   * @param graphFilter Filter specifying the entities to keep
   * @return Computed graph
   */
  public PgxGraph filter(GraphFilter graphFilter) throws ExecutionException, InterruptedException {
    return filterAsync(graphFilter).get();
  }

  /**
   * Builds a new graph including only the entities specified in the filter.
   *
   * @param graphFilter Filter specifying the entities to keep
   * @param newGraphName Name of new graph
   * @return Computed graph
   */
  public PgxGraph filter(GraphFilter graphFilter, String newGraphName) throws ExecutionException, InterruptedException {
    return filterAsync(graphFilter, newGraphName).get();
  }

  /**
   * Builds a new graph including only the entities specified in {@code graphFilter}.
   *
   * @param graphFilter Filter specifying the entities to keep
   * @param newGraphName Name of new graph
   * @param vertexProps Vertex properties to copy
   * @param edgeProps Edge properties to copy
   * @return Computed graph
   */
  public PgxGraph filter(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      GraphFilter graphFilter, String newGraphName) throws ExecutionException, InterruptedException {
    return filterAsync(vertexProps, edgeProps, graphFilter, newGraphName).get();
  }

  /**
   * Does not call super.clone(). A new graph is created on the server under a null name and gets
   * its own wrapper.
   */
  @SuppressWarnings("MethodDoesntCallSuperMethod")
  @Override
  public PgxGraph clone() {
    return cloneAsync().join();
  }

  public PgxGraph clone(String newGraphName) {
    return cloneAsync(newGraphName).join();
  }

  public PgxGraph clone(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps,
      String newGraphName) {
    return cloneAsync(vertexProps, edgeProps, newGraphName).join();
  }

  public <ID> PgxPath<ID> createPath(PgxVertex<ID> src, PgxVertex<ID> dst, EdgeProperty<Double> cost,
      VertexProperty<ID, PgxVertex<ID>> parent, VertexProperty<ID, PgxEdge> parentEdge) {
    return createPathAsync(src, dst, cost, parent, parentEdge).join();
  }

  public <ID> AllPaths<ID> createAllPaths(PgxVertex<ID> src, EdgeProperty<Double> cost,
      VertexProperty<ID, Double> dist, VertexProperty<ID, PgxVertex<ID>> parent,
      VertexProperty<ID, PgxEdge> parentEdge) {
    return createAllPathsAsync(src, cost, dist, parent, parentEdge).join();
  }

  public <ID> Partition<ID> createComponents(VertexProperty<ID, Long> components, long numComponents) {
    return createComponentsAsync(components, numComponents).join();
  }

  public <E> VertexSet<E> getVertices(VertexFilter filter) throws InterruptedException, ExecutionException {
    return this.<E>getVerticesAsync(filter).get();
  }

  public <E> VertexSet<E> getVertices(VertexFilter filter, String name)
      throws InterruptedException, ExecutionException {
    return this.<E>getVerticesAsync(filter, name).get();
  }

  public <E> VertexSet<E> getVertices() {
    return this.<E>getVerticesAsync().join();
  }

  public EdgeSet getEdges(EdgeFilter filter) throws InterruptedException, ExecutionException {
    return getEdgesAsync(filter).get();
  }

  public EdgeSet getEdges() {
    return getEdgesAsync().join();
  }

  /**
   * Execute a PGQL query as a single unit of work.
   *
   * @param pgqlString query string
   * @return the result set of the query
   */
  public PgqlResultSet queryPgql(String pgqlString) throws ExecutionException, InterruptedException {
    return queryPgqlAsync(pgqlString).get();
  }

  /**
   * Execute a PGQL query as a single unit of work.
   *
   * @param pgqlString query string
   * @param patternMatchingSemantic pattern matching semantic used to query this graph
   * @return the result set of the query
   *
   * @deprecated Use {@link #queryPgql} instead.
   */
  @Deprecated
  public PgqlResultSet queryPgql(String pgqlString, PatternMatchingSemantic patternMatchingSemantic)
      throws ExecutionException, InterruptedException {
    return queryPgqlAsync(pgqlString, patternMatchingSemantic).get();
  }

  private PgqlResultSet queryPgql(String pgqlString, List<PgqlOption> pgqlOptions)
      throws ExecutionException, InterruptedException {
    return queryPgqlAsync(pgqlString, pgqlOptions).get();
  }

  /**
   * Prepare a query for later execution.
   *
   * @param pgqlString query string to prepare
   * @return PgxPreparedStatement which can be used to later execute the query
   */
  public PgxPreparedStatement preparePgql(String pgqlString) {
    return preparePgqlAsync(pgqlString).join();
  }

  public Operation explainPgql(String pgqlString) throws ExecutionException, InterruptedException {
    return explainPgqlAsync(pgqlString).get();
  }

  /**
   * Gets the vertex object for the given vertex ID if it exists.
   *
   * @param id vertex ID
   * @param <ID> vertex ID type
   * @return the vertex object for the given key or null if it does not exist
   */
  @SuppressWarnings("unchecked")
  public <ID> PgxVertex<ID> getVertex(ID id) {
    // Converts an Integer ID to Long where the graph's ID type calls for it. Without this step,
    // getVertexAsync's exact-class check would reject a plain int literal on a long-ID graph.
    id = (ID) ConversionHelper.tryCastIntegerToLong(id, getVertexIdType());
    return getVertexAsync(id).join();
  }

  /**
   * Gets the edge object for the given edge ID if it exists.
   *
   * @param id edge ID
   * @return the edge object for the given edge id or null if it does not exist
   */
  public PgxEdge getEdge(long id) {
    return getEdgeAsync(id).join();
  }

  /**
   * Returns {@code true} if the given vertex exists in this graph.
   *
   * @param id vertex ID
   * @param <ID> vertex ID type
   * @return {@code true} if the vertex exists in this graph
   */
  @SuppressWarnings("unchecked")
  public <ID> boolean hasVertex(ID id) {
    // Same Integer-to-Long conversion as getVertex, so int literals work with long-ID graphs.
    id = (ID) ConversionHelper.tryCastIntegerToLong(id, getVertexIdType());
    return this.hasVertexAsync(id).join();
  }

  /**
   * Returns {@code true} if the given edge exists in this graph.
   *
   * @param id edge ID
   * @return {@code true} if the edge exists in this graph
   */
  public boolean hasEdge(long id) {
    return hasEdgeAsync(id).join();
  }

  /**
   * Create a new vector property by combining the given vertex properties.
   *
   * @param vertexPropertyList list of vertex properties to combine into one vector vertex property.
   * @param <ID> vertex ID type
   * @param <V> vertex property value type
   * @return newly created vertex vector property whose vectors are combined from the given list
   */
  public <ID, V> VertexProperty<ID, PgxVect<V>> combineVertexPropertiesIntoVectorProperty(
      List<VertexProperty<ID, V>> vertexPropertyList) throws ExecutionException, InterruptedException {
    return combineVertexPropertiesIntoVectorPropertyAsync(vertexPropertyList).get();
  }

  /**
   * Create a new vector property by combining the given vertex properties.
   *
   * @param vertexPropertyList list of vertex properties to combine into one vector vertex property.
   * @param name name of the combined resulting vertex property
   * @param <ID> vertex ID type
   * @param <V> vertex property value type
   * @return newly created vertex vector property whose vectors are combined from the given list
   */
  public <ID, V> VertexProperty<ID, PgxVect<V>> combineVertexPropertiesIntoVectorProperty(
      List<VertexProperty<ID, V>> vertexPropertyList, final String name)
      throws ExecutionException, InterruptedException {
    return combineVertexPropertiesIntoVectorPropertyAsync(vertexPropertyList, name).get();
  }

  /**
   * Create a new vector property by combining the given edge properties.
   *
   * @param edgePropertyList list of edge properties to combine into one vector edge property.
   * @param <E> edge property value type
   * @return newly created edge vector property whose vectors are combined from the given list
   */
  public <E> EdgeProperty<PgxVect<E>> combineEdgePropertiesIntoVectorProperty(
      List<EdgeProperty<E>> edgePropertyList) throws ExecutionException, InterruptedException {
    return combineEdgePropertiesIntoVectorPropertyAsync(edgePropertyList).get();
  }

  /**
   * Create a new vector property by combining the given edge properties.
   *
   * @param edgePropertyList list of edge properties to combine into one vector edge property.
   * @param name name of the combined resulting edge property
   * @param <E> edge property value type
   * @return newly created edge vector property whose vectors are combined from the given list
   */
  public <E> EdgeProperty<PgxVect<E>> combineEdgePropertiesIntoVectorProperty(
      List<EdgeProperty<E>> edgePropertyList, String name)
      throws ExecutionException, InterruptedException {
    return combineEdgePropertiesIntoVectorPropertyAsync(edgePropertyList, name).get();
  }

  /**
   * Get all the collections associated to this graph and their name.
   *
   * @return map of collections with their respective name as key
   */
  public Map<String, PgxCollection<? extends PgxEntity<?>, ?>> getCollections() {
    return getCollectionsAsync().join();
  }

  /**
   * Publish this graph together with the given properties.
   */
  public void publish(Collection<VertexProperty<?, ?>> vertexProps, Collection<EdgeProperty<?>> edgeProps) {
    publishAsync(vertexProps, edgeProps).join();
  }

  /**
   * Rename this graph.
   */
  public void rename(String newGraphName) {
    renameAsync(newGraphName).join();
  }

  /**
   * Publish this graph without any of its properties.
   */
  public void publish() {
    publishAsync().join();
  }

  /**
   * Checks whether this graph is published.
   *
   * @return whether the graph is published
   */
  public boolean isPublished() {
    return isPublishedAsync().join();
  }

  /**
   * Destroy this graph in PGX.
   *
   * A graph instance which has been destroyed can no longer be used.
   */
  public void destroy(Retention retention) {
    // ignoreNotFound is false, so destroying a graph the server does not know about fails.
    destroyAsync(false, retention).join();
  }

  /**
   * Destroys the vertex property with name {@code name} contained in this graph if it exists.
   *
   * @param name vertex property name
   */
  public void destroyVertexPropertyIfExists(String name) {
    destroyVertexPropertyIfExistsAsync(name).join();
  }

  /**
   * Destroys the edge property with name {@code name} contained in this graph if it exists.
   *
   * @param name edge property name
   */
  public void destroyEdgePropertyIfExists(String name) {
    destroyEdgePropertyIfExistsAsync(name).join();
  }
}
