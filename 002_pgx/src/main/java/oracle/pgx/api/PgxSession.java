package oracle.pgx.api;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import oracle.pgx.api.beta.annotation.BetaApi;
import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.PgxGenericFrameReader;
import oracle.pgx.api.beta.frames.PgxGraphFromFramesCreator;
import oracle.pgx.api.executionenvironment.ExecutionEnvironment;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.PgqlResultSetImpl;
import oracle.pgx.api.internal.PgqlResultSetProxy;
import oracle.pgx.api.internal.PgxPreparedStatementImpl;
import oracle.pgx.common.ObjectHolder;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.Format;
import oracle.pgx.config.GraphBuilderConfig;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphConfigFactory;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.PatternMatchingSemantic;
import oracle.pgx.config.internal.PgqlOption;
import oracle.pgx.loaders.location.FileGraphLocation;
import oracle.pgx.loaders.location.GraphLocation;
import oracle.pgx.vfs.VirtualFileManager;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Session object to interact with PGX.
 * <p>
 * A session can be created by a {@link ServerInstance}, it gives access to the {@link PgxGraph} objects loaded by that session.
 * Multiple sessions can be created on a {@link ServerInstance}.
 * </p>
 * <p>
 * This class is also the entry point for the loading of graphs and creation of analysts.
 * </p>
 */
public class PgxSession extends PgxManagedObject {
    /**
     * Default logger
     */
    private static final Logger LOG = LoggerFactory.getLogger(PgxSession.class);

    private final VirtualFileManager vfm;

    private final ServerInstance instance;

    private final Core core;

    private final String source;

    private final String sessionId;

    /**
     * Holds seconds after conversion in the constructor, or null if no idle timeout was given.
     */
    private Long idleTimeoutSecs;

    /**
     * Holds seconds after conversion in the constructor, or null if no task timeout was given.
     */
    private Long taskTimeoutSecs;

    private PatternMatchingSemantic patternMatchingSemantic;


    PgxSession(ServerInstance instance, Core core, String sessionId, String source, Long idleTimeout, Long taskTimeout,
                TimeUnit unit) {
        this.instance = instance;
        this.source = source;
        this.core = core;
        this.sessionId = sessionId;

        // The unit is only needed when at least one timeout is given. The assert enforces that
        // only when assertions are enabled.
        if (idleTimeout != null || taskTimeout != null) {
            assert unit != null;
            if (idleTimeout != null) {
                // The conversion truncates: 1500 ms becomes 1 second and 999 ms becomes 0. A null
                // timeout stays null, which the getters report as "none given".
                this.idleTimeoutSecs = unit.toSeconds(idleTimeout);
            }
            if (taskTimeout != null) {
                this.taskTimeoutSecs = unit.toSeconds(taskTimeout);
            }
        }

        // The file manager is used to open program files by path in compileProgramAsync.
        this.vfm = VirtualFileManager.getInstance();
        // This starts unset. The getter returns null until the deprecated setter is called.
        this.patternMatchingSemantic = null;
    }

    /**
     * The core associated to this session
     *
     * @return The core associated to this session
     */
    Core getCore() {
        return this.core;
    }

    /**
     * Get the generated id of this session
     *
     * @return the generated id of this session
     */
    public String getId() {
        return this.sessionId;
    }

    /**
     * Get a string describing the endpoint to which this session is connected.
     * @return session endpoint description
     */
    public String getSource() {
        return source;
    }

    /**
     * Get the name of this Session, same as {@link #getId}.
     *
     * @return the id of this object
     */
    @Override
    public String getName() {
        // The session has no separate name, so anything keyed by name sees the session id.
        return getId();
    }

    /**
     * Get the idle session timeout (in seconds).
     *
     * @return timeout The timeout in seconds, or null if none was given.
     */
    public Long getIdleTimeout() {
        return idleTimeoutSecs;
    }

    /**
     * Get the task timeout (in seconds).
     *
     * @return timeout The timeout in seconds, or null if none was given.
     */
    public Long getTaskTimeout() {
        return taskTimeoutSecs;
    }

    /**
     * Get the pattern-matching semantic for this {@code PgxSession}.
     *
     * @return the pattern-matching semantic for this {@code PgxSession} if it was set previously, otherwise null
     */
    @Deprecated
    public PatternMatchingSemantic getPatternMatchingSemantic() {
        return patternMatchingSemantic;
    }
    /**
     * Sets the pattern-matching semantic for this {@code PgxSession}.
     *
     * @param patternMatchingSemantic the pattern-matching semantic to set, or null
     */
    @Deprecated
    public void setPatternMatchingSemantic(PatternMatchingSemantic patternMatchingSemantic) {
        this.patternMatchingSemantic = patternMatchingSemantic;
    }

    /**
     * Get the PgxInstance associated to this PgxSession
     *
     * @return PgxInstance object managing this session
     */
    public ServerInstance getServerInstance() {
        return this.instance;
    }

    /**
     * This is the entry point to create algorithms and execute PGX analysis
     *
     * @return analyst
     */
    public Analyst createAnalyst() {
        return new NamedArgumentAnalyst(this);
    }

    /**
     * Create an execution environment that is linked to sessions.
     *
     * @return a newly created execution environment
     */
    public ExecutionEnvironment getExecutionEnvironment() {
        return new ExecutionEnvironment(this, this.core);
    }


    /**
     * Create a new {@link PgxGenericFrameReader}
     *
     * @return PgxGenericFrameReader
     */
    @BetaApi
    public PgxGenericFrameReader readFrame() {
        return new PgxGenericFrameReader(this, this.core);
    }


    /**
     * Create a new {@link PgxGraphFromFramesCreator} for a {@link PgxGraph} with the given name in this session.
     *
     * @param graphName  the name of the graph which will be created
     * @return the created PgxGraphFromFramesCreator
     */
    @BetaApi
    public PgxGraphFromFramesCreator createGraphFromFrames(String graphName) {
        // Each graph result produced by the creator is wrapped as a PgxGraph owned by this
        // session.
        return new PgxGraphFromFramesCreator(this, this.core, graphName, gr -> new PgxGraph(this, gr));
    }


    /**
     * Create a new {@link PgxGraph} asynchronously with the given name in this session, using the vertex frame
     * as vertex table "V" and the edge frame as edge table "E" between vertices of "V".
     *
     * @param graphName  the name of the graph which will be created
     * @param vertexFrame  the previously created vertex frame
     * @param edgeFrame  the previously created edge frame
     * @return a new future which upon completion contains the created {@link PgxGraph}
     */
    @BetaApi
    public PgxFuture<PgxGraph> createGraphFromFramesAsync(String graphName, PgxFrame vertexFrame, PgxFrame edgeFrame) {
        // The vertex frame becomes table "V" and the edge frame becomes table "E", whose source
        // and destination tables are both "V".
        return createGraphFromFrames(graphName)
                .vertexTable("V", vertexFrame)
                .edgeTable("E", "V", "V", edgeFrame)
                .createAsync();
    }


    /**
     * Create a new {@link PgxGraph} synchronously with the given name in this session, using the vertex frame
     * as vertex table "V" and the edge frame as edge table "E" between vertices of "V".
     *
     * @param graphName  the name of the graph which will be created
     * @param vertexFrame  the previously created vertex frame
     * @param edgeFrame  the previously created edge frame
     * @return the created {@link PgxGraph}
     */
    @BetaApi
    public PgxGraph createGraphFromFrames(String graphName, PgxFrame vertexFrame, PgxFrame edgeFrame)
            throws InterruptedException, ExecutionException {
        // This blocks until the graph is built. Creation failures arrive as ExecutionException.
        return createGraphFromFramesAsync(graphName, vertexFrame, edgeFrame).get();
    }

    /**
     * Create a new builder of a DeepWalk model in this session.
     *
     * @return a new DeepWalkModelBuilder
     */
    @BetaApi
    public oracle.pgx.api.beta.mllib.DeepWalkModelBuilder createDeepWalkModelBuilder() {
        return newBetaObject(oracle.pgx.api.beta.mllib.DeepWalkModelBuilder.class, this, core);
    }

    /**
     * Create a new builder of a Pg2vec model in this session.
     *
     * @return a new Pg2vecModelBuilder
     */
    @BetaApi
    public oracle.pgx.api.beta.mllib.Pg2vecModelBuilder createPg2vecModelBuilder() {
        return newBetaObject(oracle.pgx.api.beta.mllib.Pg2vecModelBuilder.class, this, core);
    }

    /**
     * Load a DeepWalk model stored with {@code DeepWalkModel.store(path)}.
     *
     * @param path the path the model was stored to
     * @return the loaded model
     */
    @BetaApi
    public oracle.pgx.api.beta.mllib.DeepWalkModel loadDeepWalkModel(String path)
            throws InterruptedException, ExecutionException {
        return newBetaObject(oracle.pgx.api.beta.mllib.DeepWalkModel.class, this, core,
                core.loadDeepWalkModel(sessionId, path).get());
    }

    /**
     * Load a Pg2vec model stored with {@code Pg2vecModel.store(path)}.
     *
     * @param path the path the model was stored to
     * @return the loaded model
     */
    @BetaApi
    public oracle.pgx.api.beta.mllib.Pg2vecModel loadPg2vecModel(String path)
            throws InterruptedException, ExecutionException {
        return newBetaObject(oracle.pgx.api.beta.mllib.Pg2vecModel.class, this, core,
                core.loadPg2vecModel(sessionId, path).get());
    }

    /**
     * The ML builders and models have private (session, core[, metadata]) constructors; like
     * DeepWalkModelBuilder.build, the session reaches them by reflection.
     */
    private static <T> T newBetaObject(Class<T> type, Object... args) {
        Class<?>[] argTypes = {PgxSession.class, Core.class, null};
        try {
            if (args.length == 3) {
                argTypes[2] = args[2].getClass();
            }
            java.lang.reflect.Constructor<T> constructor =
                    type.getDeclaredConstructor(java.util.Arrays.copyOf(argTypes, args.length));
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("could not create " + type.getSimpleName(), e);
        }
    }


    /**
     * Get a graph builder with integer vertex ids.
     *
     * The graph builder start out empty, and the vertices and edges need to be added to it prior
     * to building the graph.
     *
     * @return a new graph builder
     * @deprecated use {@link #createGraphBuilder()} instead
     */
    @Deprecated
    public GraphBuilder<Integer> newGraphBuilder() {
        return newGraphBuilder(IdType.INTEGER);
    }

    /**
     * Get a graph builder with integer vertex ids and the given id generation strategies.
     *
     * The graph builder start out empty, and the vertices and edges need to be added to it prior
     * to building the graph.
     *
     * @return a new graph builder
     * @param vertexIdGenerationStrategy vertex id generation strategy
     * @param edgeIdGenerationStrategy edge id generation strategy
     */
    public GraphBuilder<Integer> createGraphBuilder(
            IdGenerationStrategy vertexIdGenerationStrategy,
            IdGenerationStrategy edgeIdGenerationStrategy
    ) {
        return createGraphBuilder(IdType.INTEGER, vertexIdGenerationStrategy, edgeIdGenerationStrategy);
    }

    /**
     * Get a graph builder of a given id type.
     *
     * The graph builder start out empty, and the vertices and edges need to be added to it prior
     * to building the graph.
     *
     * @param idType
     *              id type of the built graph
     * @param <ID>
     *              Id type of the graph vertices
     * @return a new graph builder
     * @deprecated use {@link #createGraphBuilder(IdType)} instead
     */
    @Deprecated
    public <ID extends Comparable<ID>> GraphBuilder<ID> newGraphBuilder(IdType idType) {
        // Neither id generation strategy is set here, so both keep the builder defaults, unlike
        // the createGraphBuilder variants.
        return new GraphBuilderImpl<>(this, idType);
    }

    /**
     * Get a graph builder of a given id type.
     *
     * The graph builder start out empty, and the vertices and edges need to be added to it prior
     * to building the graph.
     *
     * @param idType
     *              id type of the built graph
     * @param vertexIdGenerationStrategy vertex id generation strategy
     * @param edgeIdGenerationStrategy edge id generation strategy
     * @param <ID>
     *              Id type of the graph vertices
     * @return a new graph builder
     */
    public <ID extends Comparable<ID>> GraphBuilder<ID> createGraphBuilder(
            IdType idType,
            IdGenerationStrategy vertexIdGenerationStrategy,
            IdGenerationStrategy edgeIdGenerationStrategy
    ) {
        // Both strategies are set explicitly, overriding the defaults used by
        // createGraphBuilder(IdType).
        GraphBuilder<ID> graphBuilder = new GraphBuilderImpl<>(this, idType);
        graphBuilder.setConfigParameter(GraphBuilderConfig.Field.VERTEX_ID_GENERATION_STRATEGY, vertexIdGenerationStrategy);
        graphBuilder.setConfigParameter(GraphBuilderConfig.Field.EDGE_ID_GENERATION_STRATEGY, edgeIdGenerationStrategy);
        return graphBuilder;
    }

    /**
     * Get a graph builder with integer vertex ids.
     * By default, edge ids are automatically generated.
     *
     * @return a new graph builder
     */
    public GraphBuilder<Integer> createGraphBuilder() {
        return createGraphBuilder(IdType.INTEGER);
    }

    /**
     * Get a graph builder of a given id type.
     * By default, edge ids are automatically generated.
     *
     * @param idType id type of the built graph
     * @param <ID> Id type of the graph vertices
     * @return a new graph builder
     */
    public <ID extends Comparable<ID>> GraphBuilder<ID> createGraphBuilder(IdType idType) {
        GraphBuilder<ID> graphBuilder = new GraphBuilderImpl<>(this, idType);
        // Only the edge strategy is forced to AUTO_GENERATED. The vertex strategy keeps the
        // builder default.
        graphBuilder.setConfigParameter(GraphBuilderConfig.Field.EDGE_ID_GENERATION_STRATEGY, IdGenerationStrategy.AUTO_GENERATED);
        return graphBuilder;
    }


    @Override
    PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
        // The session is destroyed by id alone.
        return core.destroySession(getId());
    }


    /**
     * Asynchronically validate a graph file and provide the detected graph configuration.
     *
     * @param path
     *       Path to a graph file.
     * @return Description of the graph, provided as a graph configuration object.
     */
    public PgxFuture<GraphConfig> describeGraphFileAsync(String path) {
        return describeGraphFilesAsync(Collections.singletonList(path));
    }


    /**
     * Asynchronically validate a graph file and provide the detected graph configuration.
     *
     * @param path
     *       Path to a graph file.
     * @param format
     *      Format of the graph file; must be a file format with combined vertices and edges, or null
     * @return Description of the graph, provided as a graph configuration object.
     */
    public PgxFuture<GraphConfig> describeGraphFileAsync(String path, @Nullable Format format) {
        return describeGraphFilesAsync(Collections.singletonList(path), format);
    }


    /**
     * Asynchronically validate graph files and provide the detected graph configuration.
     *
     * @param filePaths
     *         Paths to all graph files.
     * @return Description of the graph, provided as a graph configuration object.
     */
    private PgxFuture<GraphConfig> describeGraphFilesAsync(List<String> filePaths) {
        // The cast selects the Format overload. A bare null would be ambiguous with the String
        // newGraphName overload.
        return describeGraphFilesAsync(filePaths, (Format)null);
    }


    /**
     * Asynchronically validate graph files and provide the detected graph configuration.
     *
     * @param filePaths
     *         Paths to all graph files.
     * @param format
     *      The {@code filePaths} are specifed in a {@code format} which has the combined storage format.
     * @return Description of the graph, provided as a graph configuration object.
     */
    private PgxFuture<GraphConfig> describeGraphFilesAsync(List<String> filePaths, @Nullable Format format) {
        // && binds tighter than ||. A null format is accepted, and otherwise the format must be a
        // file format that does not store vertices and edges separately. A rejected format throws
        // at once, before any future exists, so the caller gets an exception instead of a failed
        // future.
        if (format == null || format.isFileFormat() && !format.hasVerticesAndEdgesSeparatedFileFormat()) {
            return describeGraphAsync(new FileGraphLocation(filePaths, format));
        } else {
            throw new IllegalArgumentException(
                    ErrorMessages.getMessage("EXPECTED_COMBINED_VERTICES_AND_EDGES_FORMAT_SHORT", format));
        }
    }


    private PgxFuture<GraphConfig> describeGraphFilesAsync(String vertexFilePath, String edgeFilePath) {
        return describeGraphFilesAsync(vertexFilePath, edgeFilePath, null);
    }


    private PgxFuture<GraphConfig> describeGraphFilesAsync(
            String vertexFilePath,
            String edgeFilePath,
            @Nullable Format format
    ) {
        return describeGraphFilesAsync(
                Collections.singletonList(vertexFilePath), Collections.singletonList(edgeFilePath), format);
    }


    private PgxFuture<GraphConfig> describeGraphFilesAsync(List<String> vertexFilePaths, List<String> edgeFilePaths) {
        return describeGraphFilesAsync(vertexFilePaths, edgeFilePaths, (Format)null);
    }


    private PgxFuture<GraphConfig> describeGraphFilesAsync(
            List<String> vertexFilePaths,
            List<String> edgeFilePaths,
            @Nullable Format format
    ) {
        // Only null or a format with separate vertex and edge files is accepted. Any other format
        // throws immediately, not through the future.
        if (format == null || format.hasVerticesAndEdgesSeparatedFileFormat()) {
            return describeGraphAsync(new FileGraphLocation(vertexFilePaths, edgeFilePaths, format));
        } else {
            throw new IllegalArgumentException(
                    ErrorMessages.getMessage("EXPECTED_SEPARATED_VERTICES_AND_EDGES_FORMAT_SHORT", format));
        }
    }


    /**
     * Asynchronically validate a graph location and supply the detected graph configuration.
     *
     * @param location
     *          The location of the graph data
     *
     * @return Description of the graph, provided as a graph configuration object.
     */
    public PgxFuture<GraphConfig> describeGraphAsync(GraphLocation location) {
        return core.describeGraph(sessionId, location);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param path
     *      Path to the file.
     * @return A new future which upon completion contains the pgx graph
     */
    public PgxFuture<PgxGraph> readGraphFileAsync(String path) {
        return readGraphFilesAsync(Collections.singletonList(path));
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param path
     *       Path to the file.
     * @param format
     *      Format of the graph, or <code>null</code>.
     * @return A new future which upon completion contains the pgx graph
     */
    public PgxFuture<PgxGraph> readGraphFileAsync(String path, @Nullable Format format) {
        return readGraphFilesAsync(Collections.singletonList(path), format);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param path
     *      Path to the file.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return A new future which upon completion contains the pgx graph
     */
    public PgxFuture<PgxGraph> readGraphFileAsync(String path, @Nullable String newGraphName) {
        return readGraphFilesAsync(Collections.singletonList(path), newGraphName);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param path
     *       Path to the file.
     * @param format
     *      Format of the graph, or <code>null</code>.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return A new future which upon completion contains the pgx graph
     */
    public PgxFuture<PgxGraph> readGraphFileAsync(String path, @Nullable Format format, @Nullable String newGraphName) {
        return readGraphFilesAsync(Collections.singletonList(path), format, newGraphName);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @return A new future which upon completion contains the pgx graph
     */
    private PgxFuture<PgxGraph> readGraphFilesAsync(List<String> filePaths) {
        // The cast picks the Format overload over the String newGraphName one.
        return readGraphFilesAsync(filePaths, (Format)null);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @param format
     *      Format of the graph, or <code>null</code>.
     * @return A new future which upon completion contains the pgx graph
     */
    private PgxFuture<PgxGraph> readGraphFilesAsync(List<String> filePaths, @Nullable Format format) {
        return readGraphFilesAsync(filePaths, format, null);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return A new future which upon completion contains the pgx graph
     */
    private PgxFuture<PgxGraph> readGraphFilesAsync(List<String> filePaths, @Nullable String newGraphName) {
        // A null Format is cast so the call resolves to the three-argument overload taking both
        // format and name.
        return readGraphFilesAsync(filePaths, (Format)null, newGraphName);
    }


    /**
     * Asynchronically loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @param format
     *      Format of the graph, or <code>null</code>; must be a file format.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return A new future which upon completion contains the pgx graph
     */
    public PgxFuture<PgxGraph> readGraphFilesAsync(
            List<String> filePaths, @Nullable Format format, @Nullable String newGraphName
    ) {
        // Only isFileFormat is checked here. Like the describe variants, a rejected format throws
        // synchronously.
        if (format == null || format.isFileFormat()) {
            return readGraphLocationAsync(new FileGraphLocation(filePaths, format), newGraphName);
        } else {
            throw new IllegalArgumentException(
                    ErrorMessages.getMessage("EXPECTED_COMBINED_VERTICES_AND_EDGES_FORMAT_SHORT", format));
        }
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(String vertexFilePath, String edgeFilePath) {
        // The cast resolves the choice between the Format and the String newGraphName overloads.
        return readGraphFilesAsync(vertexFilePath, edgeFilePath, (Format)null);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(
            String vertexFilePath, String edgeFilePath, @Nullable Format format
    ) {
        return readGraphFilesAsync(vertexFilePath, edgeFilePath, format, null);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(String vertexFilePath, String edgeFilePath, @Nullable String newGraphName) {
        return readGraphFilesAsync(vertexFilePath, edgeFilePath, null, newGraphName);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(
            String vertexFilePath,
            String edgeFilePath,
            @Nullable Format format,
            @Nullable String newGraphName
    ) {
        return readGraphFilesAsync(
                Collections.singletonList(vertexFilePath), Collections.singletonList(edgeFilePath), format, newGraphName);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(List<String> vertexFilePaths, List<String> edgeFilePaths) {
        // The cast resolves the choice between the Format and the String newGraphName overloads.
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths, (Format)null);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(
            List<String> vertexFilePaths, List<String> edgeFilePaths, @Nullable Format format
    ) {
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths, format, null);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(
            List<String> vertexFilePaths, List<String> edgeFilePaths, @Nullable String newGraphName
    ) {
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths, null, newGraphName);
    }


    private PgxFuture<PgxGraph> readGraphFilesAsync(
            List<String> vertexFilePaths,
            List<String> edgeFilePaths,
            @Nullable Format format,
            @Nullable String newGraphName
    ) {
        // Accepts null or a format that keeps vertices and edges in separate files. Anything else
        // throws before a future is created.
        if (format == null || format.hasVerticesAndEdgesSeparatedFileFormat()) {
            return readGraphLocationAsync(new FileGraphLocation(vertexFilePaths, edgeFilePaths, format), newGraphName);
        } else {
            throw new IllegalArgumentException(
                    ErrorMessages.getMessage("EXPECTED_SEPARATED_VERTICES_AND_EDGES_FORMAT_SHORT", format));
        }
    }


    /**
     * Load a graph from a location.
     *
     * @param location
     *      The location of the graph data
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return A new future which upon completion contains the pgx graph
     */
    private PgxFuture<PgxGraph> readGraphLocationAsync(
            GraphLocation location, @Nullable String newGraphName
    ) {
        // Loading from a location takes two server calls. The first detects the config, and the
        // second loads with it, refreshing any snapshot that is not fresh.
        return describeGraphAsync(location).thenCompose(config -> {
            return readGraphWithPropertiesAsync(config, newGraphName);
        });
    }


    /**
     * Load a graph based on graph configuration, asynchronically.
     *
     * @param graphConfigPath
     *            path to graph configuration file
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(String graphConfigPath) {
        return readGraphWithPropertiesAsync(graphConfigPath, null);
    }


    /**
     * Load a graph based on graph configuration, asynchronically.
     *
     * @param graphConfigPath
     *            path to graph configuration file
     * @param newGraphName
     *            graph name to assign to the loaded graph
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(String graphConfigPath, String newGraphName) {
        GraphConfig config;
        try {
            // Config parsing errors, including unreadable paths, are returned as a failed future
            // instead of being thrown.
            config = GraphConfigFactory.forAnyFormat().fromPath(graphConfigPath);
        } catch (Throwable th) {
            return PgxFuture.exceptionallyCompletedFuture(th);
        }
        return readGraphWithPropertiesAsync(config, newGraphName);
    }


    /**
     * Load a graph based on graph configuration asynchronically.
     *
     * @param config
     *            graph configuration
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(GraphConfig config) {
        return readGraphWithPropertiesAsync(config, null);
    }


    /**
     * Load a graph based on graph configuration asynchronically.
     *
     * @param config
     *            graph configuration
     * @param newGraphName
     *            graph name to assign to the loaded graph
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(GraphConfig config, @Nullable String newGraphName) {
        // By default updateIfNotFresh is true, so a stale snapshot is refreshed on load.
        return readGraphWithPropertiesAsync(config, true, newGraphName);
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param updateIfNotFresh
     *            update graph from resource if necessary (snapshot too old)
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(GraphConfig config, boolean updateIfNotFresh) {
        return readGraphWithPropertiesAsync(config, updateIfNotFresh, null);
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param updateIfNotFresh
     *            update graph from resource if necessary (snapshot too old)
     * @param newGraphName
     *            graph name to assign to the loaded graph
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(GraphConfig config, boolean updateIfNotFresh, String newGraphName) {
        // a max age of 0 forces a refresh of any older snapshot, Long.MAX_VALUE accepts any snapshot
        long maxAge = updateIfNotFresh ? 0L : Long.MAX_VALUE;
        // TimeUnit.toMillis saturates instead of overflowing, so Long.MAX_VALUE days becomes
        // Long.MAX_VALUE ms and the age check below always passes. A max age of 0 days is 0 ms, so
        // any snapshot older than 0 ms is refreshed. This overload always passes blockIfFull as
        // false.
        return readGraphWithPropertiesAsync(config, maxAge, TimeUnit.DAYS, false, newGraphName);
    }

    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param maxAge
     *            the maximum age of the snapshot that is acceptable
     * @param maxAgeTimeUnit
     *          the time unit of the maxAge parameter
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(GraphConfig config, long maxAge, TimeUnit maxAgeTimeUnit) {
        return readGraphWithPropertiesAsync(config, maxAge, maxAgeTimeUnit, false, null);
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param maxAge
     *            the maximum age of the snapshot that is acceptable
     * @param maxAgeTimeUnit
     *          the time unit of the maxAge parameter
     * @param blockIfFull
     *            whether the refresh of a too old snapshot should block if no more snapshots can be created
     * @param newGraphName
     *          name of the new graph
     * @return the loaded graph
     */
    public PgxFuture<PgxGraph> readGraphWithPropertiesAsync(GraphConfig config, long maxAge, TimeUnit maxAgeTimeUnit, boolean blockIfFull, String newGraphName) {
        return core.loadGraphWithProperties(sessionId, config, newGraphName)
                   .thenCompose(gr -> {
                       // The guard keeps the two unit conversions and their boxing off the path
                       // when debug is disabled. The conversions truncate, so an age of 1500 ms is
                       // logged as 1 second.
                       if (LOG.isDebugEnabled()) {
                           LOG.debug(
                                   "engine reports latest snapshot is {} seconds old. Max age is {} seconds",
                                   TimeUnit.SECONDS.convert(gr.getAgeMs(), TimeUnit.MILLISECONDS),
                                   TimeUnit.SECONDS.convert(maxAge, maxAgeTimeUnit)
                           );
                       }
                       // The bound is inclusive. For example, maxAge 5 MINUTES is 300000 ms: a
                       // snapshot 300000 ms old is returned as is, and one 300001 ms old is
                       // refreshed.
                       if (gr.getAgeMs() <= maxAgeTimeUnit.toMillis(maxAge)) {
                           LOG.debug("==> within range. Return snapshot");
                           return PgxFuture.completedFuture(gr);
                       } else {
                           // not fresh, need to update
                           LOG.debug("==> try to check out newer snapshot");
                           // The refresh is requested for the graph name the engine just reported,
                           // which may differ from newGraphName when that was null. blockIfFull is
                           // passed through unchanged.
                           return core.refresh(sessionId, gr.getGraphName(), blockIfFull);
                       }
                   })
                   .thenApply(gr -> new PgxGraph(this, gr));
    }


    /**
     * Load a version of a graph, based on graph configuration and metaData
     * @param config
     *            graph configuration
     * @param metaData
     *            a snapshot of the returned graph
     * @return the loaded graph as of the given metaData
     */
    public PgxFuture<PgxGraph> readGraphAsOfAsync(GraphConfig config, GraphMetaData metaData) {
        return readGraphAsOfAsync(config, metaData, null);
    }


    /**
     * Load a version of a graph, based on graph configuration and metaData
     * @param config
     *            graph configuration
     * @param metaData
     *            a snapshot of the returned graph
     * @param newGraphName
     *            name of the new graph
     * @return the loaded graph as of the given metaData
     */
    public PgxFuture<PgxGraph> readGraphAsOfAsync(GraphConfig config, GraphMetaData metaData, String newGraphName) {
        return readGraphAsOfAsync(config, metaData.getCreationTimestamp(), newGraphName);
    }


    /**
     * Load a version of a graph, based on graph configuration and snapshot timestamp.
     * @param config
     *            graph configuration
     * @param creationTimestamp
     *            creation timestamp of the snapshot
     * @return the loaded graph as of the given timestamp
     */
    public PgxFuture<PgxGraph> readGraphAsOfAsync(GraphConfig config, long creationTimestamp) {
        return readGraphAsOfAsync(config, creationTimestamp, (String) null);
    }

    /**
     *
     * Load a version of a graph, based on graph configuration and snapshot timestamp.
     * @param config            graph configuration
     * @param creationTimestamp creation timestamp of the snapshot
     * @param newGraphName
     *            name of the new graph
     * @return the loaded graph as of the given timestamp
     */
    public PgxFuture<PgxGraph> readGraphAsOfAsync(GraphConfig config, long creationTimestamp, String newGraphName) {
        return core
                .loadGraphWithProperties(sessionId, config, newGraphName)
                .thenCompose(
                        graph -> {
                            if (graph.getMetaData().getCreationTimestamp() == creationTimestamp) {
                                return PgxFuture.completedFuture(graph);
                            } else {
                                return core.checkout(sessionId, graph.getGraphName(), creationTimestamp);
                            }
                        }
                )
                .thenApply(graph -> new PgxGraph(this, graph));
    }


    /**
     * Get a graph with the given name.
     *
     * @param name
     *            graph name
     * @return the graph object if found, otherwise null.
     */
    public PgxFuture<PgxGraph> getGraphAsync(String name) {
        // A missing graph yields null instead of a wrapper around null.
        return core
                .getGraphResult(sessionId, name, true)
                .thenApply(g -> g == null ? null : new PgxGraph(this, g));
    }


    /**
     * Returns the map of graph names to graph objects for all graphs loaded by this session.
     *
     * @return the map of graph names to graph objects for all graphs loaded by this session.
     */
    public PgxFuture<Map<String, PgxGraph>> getGraphsAsync() {
        // Collectors.toMap throws on duplicate keys. If two graphs reported for this session share
        // a name, the future fails with an IllegalStateException instead of dropping one of them.
        return core.getGraphs(sessionId).thenApply(c ->
                                                                   c.stream().map(g -> new PgxGraph(this, g)).collect(
                                                                           Collectors.toMap(PgxGraph::getName,
                                                                                            Function.identity()))
        );
    }


    /**
     * Compile a PGX program asynchronously.
     *
     * @param path
     *            the path of the file containing the PGX program
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramAsync(String path) {
        return compileProgramAsync(path, false);
    }

    /**
     * Compile a PGX program asynchronously.
     *
     * @param path
     *            the path of the file containing the PGX program
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramAsync(String path, boolean overwrite) {
        // The stream is read fully into a string before the call below returns, so closing it when
        // the try block ends is fine. Open and read errors come back as a failed future, not as a
        // thrown exception.
        try (InputStream is = vfm.getInputStream(path)) {
            return compileProgramAsync(is, overwrite);
        } catch (Throwable th) {
            return PgxFuture.exceptionallyCompletedFuture(th);
        }
    }


    /**
     * Compile a PGX program asynchronously.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramAsync(InputStream code) {
        return compileProgramAsync(code, false);
    }

    /**
     * Compile a PGX program asynchronously.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramAsync(InputStream code, boolean overwrite) {
        String str;
        try {
            // This decodes the stream with the platform default charset. The stream is not closed
            // here, so it stays owned by the caller.
            str = IOUtils.toString(code);
        } catch (Throwable th) {
            return PgxFuture.exceptionallyCompletedFuture(th);
        }
        return compileProgramCodeAsync(str, overwrite);
    }


    /**
     * Compile a PGX program asynchronously.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramCodeAsync(String code) {
        return compileProgramCodeAsync(code, false);
    }

    /**
     * Compile a PGX program asynchronously.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramCodeAsync(String code, boolean overwrite) {
        // The defaults are parallel compilation, no disabled optimizations and non-verbose output.
        return compileProgramCodeAsync(code,
                overwrite,
                true,
                Collections.emptyList(),
                false
        );
    }


    /**
     * Compile a PGX program asynchronously.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @param parallel
     *            whether the program should be compiled for parallel execution
     * @param disabledOptimizations
     *            list of optimizations to disable
     * @param verbose
     *            whether the compilation output should be verbose
     * @return a compiled analysis
     */
    public PgxFuture<CompiledProgram> compileProgramCodeAsync(
            String code,
            boolean overwrite,
            boolean parallel,
            List<GmCompilerOptimization> disabledOptimizations,
            boolean verbose
    ) {
        return core
                .createAnalysis(
                        getId(),
                        code,
                        parallel,
                        disabledOptimizations,
                        verbose,
                        overwrite)
                .thenApply(cr -> {
                    // Failure is signalled by throwing inside the stage, so the returned future
                    // completes exceptionally with an IllegalArgumentException carrying the
                    // program id and the engine message. On success the message is still handed to
                    // the CompiledProgram.
                    if(cr.isSuccess()) {
                        return new CompiledProgram(this, cr.getMetaData(), cr.getErrorMessage());
                    } else {
                        throw new IllegalArgumentException("Compilation of " + cr.getMetaData().getId() + " failed: " + cr.getErrorMessage());
                    }
                });
    }


    /**
     * Fetches a PgqlResultSet by id.
     *
     * @param id
     *      Identifier of the pgql resultset.
     * @return the PgqlResultSet if it exists and <code>null</code> otherwise.
     */
    public PgxFuture<PgqlResultSet> getPgqlResultSetAsync(String id) {

        // Lambdas can only capture effectively final locals, so the holder carries the result-set
        // proxy from the first stage to the last one, where it is needed together with the graph.
        ObjectHolder<PgqlResultSetProxy> proxyObjectHolder = new ObjectHolder<>();

        return core.getPgqlResultSet(sessionId, id)
                .thenCompose(proxy -> {
                    // An unknown id ends the chain with null. Each later stage maps a null input
                    // to null, so the caller gets null rather than a failed future.
                    if (proxy == null) {
                        return PgxFuture.completedFuture(null);
                    }

                    proxyObjectHolder.set(proxy);
                    return core.getGraphResult(sessionId, proxy.getGraphName());
                })
                .thenApply(graphProxy -> {
                    if (graphProxy == null) {
                        return null;
                    }

                    return new PgxGraph(this, graphProxy);
                })
                .thenApply(graph -> {
                    if (graph == null) {
                        return null;
                    }

                    // The proxy read here was stored in the first stage. The holder is only
                    // reached after that stage has set it, because a null proxy short-circuits
                    // every later stage to null.
                    return new PgqlResultSetImpl(core, graph, proxyObjectHolder.get());
                });
    }

    /**
     * Returns the set of ids of the compiled programs available in this session.
     *
     * @return the set of ids of the compiled programs available in this session
     */
    public PgxFuture<Set<String>> getAvailableCompiledProgramIdsAsync() {
        return core.getAvailableAnalysisIds(getId());
    }

    /**
     * Get an analysis that was previously compiled
     *
     * @param id
     *            identifier of the analysis
     * @return the analysis
     */
    public PgxFuture<CompiledProgram> getCompiledProgramAsync(String id) {
        // Programs fetched by id carry no compiler message, so null is passed in its place.
        return core.getAnalysisMetaData(getId(), id).thenApply(cp -> new CompiledProgram(this, cp, null));
    }

    /**
     * Get the available versions (snapshots) for the given graph.
     *
     * @param snapshot
     *            the graph of which to return the existing versions
     * @return a deque of snapshots
     */
    public PgxFuture<Deque<GraphMetaData>> getAvailableSnapshotsAsync(PgxGraph snapshot) {
        // A transient graph has no config to query snapshots by. Its only snapshot is its own
        // metadata, returned without a server call.
        if (snapshot.isTransient()) {
            Deque<GraphMetaData> deque = new ArrayDeque<>(1);
            deque.add(snapshot.getMetaData());
            return PgxFuture.completedFuture(deque);
        } else {
            // Non-transient graphs must carry a config, because the snapshot lookup goes through
            // the config overload.
            assert snapshot.getConfig() != null;
            return getAvailableSnapshotsAsync(snapshot.getConfig());
        }
    }


    /**
     * Get the available versions (snapshots) for the given graph.
     *
     * @param config
     *            the config of the graph that is being queried
     * @return a deque of snapshots
     */
    public PgxFuture<Deque<GraphMetaData>> getAvailableSnapshotsAsync(GraphConfig config) {
        return core.getAvailableSnapshots(sessionId, config);
    }



    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param creationTimestamp
     *            creation timestamp of snapshot to switch to
     * @return once the transition is complete
     */
    public PgxFuture<Void> setSnapshotAsync(PgxGraph graph, long creationTimestamp) {
        return setSnapshotAsync(graph, creationTimestamp, false);
    }

    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param metaData
     *            metaData for the snapshot to switch to
     * @return once the transition is complete
     */
    public PgxFuture<Void> setSnapshotAsync(PgxGraph graph, GraphMetaData metaData) {
        return setSnapshotAsync(graph, metaData.getCreationTimestamp());
    }


    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param metaData
     *            metaData for the snapshot to switch to
     * @param forceDeleteTransientProperties
     *            if true, the check for transient properties is skipped
     * @return once the transition is complete
     */
    public PgxFuture<Void> setSnapshotAsync(PgxGraph graph, GraphMetaData metaData, boolean forceDeleteTransientProperties) {
        return setSnapshotAsync(graph, metaData.getCreationTimestamp(), forceDeleteTransientProperties);
    }

    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param creationTimestamp
     *            creation timestamp of snapshot to switch to
     * @param forceDeleteTransientProperties
     *            if false, the call fails if the graph has transient properties
     * @return once the transition is complete
     */
    public PgxFuture<Void> setSnapshotAsync(PgxGraph graph, long creationTimestamp, boolean forceDeleteTransientProperties) {

        PgxFuture<Void> promise;
        // A transient graph, or a forced call, skips the property check and goes straight to
        // checkout.
        if (forceDeleteTransientProperties || graph.isTransient()) {
            promise = PgxFuture.completedFuture(null);
        } else {
            // Vertex properties are checked before edge properties are fetched. If a vertex
            // property is transient, the exception fails the chain, and neither the edge fetch nor
            // the checkout runs.
            promise = graph.getVertexPropertiesAsync()
                           .thenCompose(vp -> {
                               failCheckoutIfAnyTransientProperties(graph, vp);
                               return graph.getEdgePropertiesAsync();
                           })
                           .thenAccept(ep -> failCheckoutIfAnyTransientProperties(graph, ep));
        }

        // The checkout only starts once the property check has completed normally. Any exception
        // thrown by the check propagates and leaves the snapshot unchanged.
        return promise.thenCompose(arg -> core.checkout(sessionId, graph.getName(), creationTimestamp))
                .thenApply(gr -> {
                    // The caller's PgxGraph object is updated in place with the checked-out
                    // metadata instead of being replaced. The name is expected to stay the same.
                    graph.setMetaData(gr.getMetaData());
                    assert graph.getName().equals(gr.getGraphName());
                    return null;
                });
    }

    /**
     * This throws on the first transient property found, naming the graph and that property. An
     * empty collection passes.
     */
    private static void failCheckoutIfAnyTransientProperties(PgxGraph g,
                                                             Collection<? extends Property<?, ?, ?>> props) {
        for (Property<?, ?, ?> p : props) {
            if (p.isTransient()) {
                throw new UnsupportedOperationException(ErrorMessages.getMessage(
                        "CANNOT_CHECKOUT_GRAPH_WITH_TRANSIENT_PROPERTIES", g.getName(), p.getName()));
            }
        }
    }


    /**
     * Executes a PGQL query.
     *
     * @param pgqlString
     *      The PGQL query
     * @return PgqlResultSet
     */
    public PgxFuture<PgqlResultSet> queryPgqlAsync(String pgqlString) {
        return queryPgqlAsync(pgqlString, Collections.<PgqlOption>emptyList());
    }


    private PgxFuture<PgqlResultSet> queryPgqlAsync(String pgqlString, List<PgqlOption> pgqlOptions) {

        // The caller's options are merged with client defaults. An empty list, as passed by the
        // public overloads, yields the defaults alone.
        List<PgqlOption> pgqlOptionsWithDefaults = PgqlOption.getClientPgqlOptionsWithDefaults(pgqlOptions);

        // cancelOn(promise) ties the core request to this future, and thenComplete(promise)
        // completes the same future with the outcome of the whole chain. It must exist before the
        // request is sent so that the link is in place from the start.
        PgxFuture<PgqlResultSet> promise = new PgxFuture<>();

        return core.queryPgql(sessionId, pgqlString, pgqlOptionsWithDefaults)
                .cancelOn(promise)
                .thenCompose(pgqlResultSetProxy -> {
                    // The result set is bound to the graph named by the server, which is looked up
                    // by a second call.
                    return getGraphAsync(pgqlResultSetProxy.getGraphName())
                            .thenApply((graph) -> {
                                return new PgqlResultSetImpl(this.core, graph, pgqlResultSetProxy);
                            });
                })
                .thenComplete(promise);
    }

    /**
     * Prepares a PGQL query.
     *
     * @param pgqlString The PGQL query string
     * @return {@link PgxPreparedStatement}
     */
    public PgxFuture<PgxPreparedStatement> preparePgqlAsync(String pgqlString) {
        // This uses the same promise pattern as queryPgqlAsync. The prepared statement is bound to
        // the graph named by the server.
        PgxFuture<PgxPreparedStatement> promise = new PgxFuture<>();
        return core.preparePgql(sessionId, pgqlString)
                .cancelOn(promise)
                .thenCompose(
                        preparedStatementProxy ->
                                getGraphAsync(preparedStatementProxy.getGraphName())
                                        .thenApply(graph ->
                                                new PgxPreparedStatementImpl(core, graph,
                                                        preparedStatementProxy))
                )
                .thenComplete(promise)
        ;
    }


    /**
     * Gives the query explain plan of a PGQL query
     *
     * @param pgqlString The PGQL query string
     * @return {@link Operation} The explain execution plan of the statement
     */
    public PgxFuture<Operation> explainPgqlAsync(String pgqlString) {
        // This uses the same promise pattern as queryPgqlAsync, with no graph lookup because the
        // plan needs none.
        PgxFuture<Operation> promise = new PgxFuture<>();
        return core.explainPgql(sessionId, pgqlString)
                .cancelOn(promise)
                .thenComplete(promise);
    }


    /**
     * Create a collection of scalars (also called a "set" below).
     *
     * @param contentType
     *            The scalar type of the elements that can be held in this set.
     * @param name
     *            Name of the collection. Can be null.
     * @return An empty set
     */
    public <T> PgxFuture<ScalarSet<T>> createSetAsync(PropertyType contentType, String name) {
        // T is not checked against contentType, so the caller must choose a T that matches it. The
        // wrapper keeps the server-assigned id and the requested type.
        return core.createCollection(sessionId, CollectionType.SET, contentType, name)
                   .thenApply(collectionInfo -> new ScalarSet<T>(this, collectionInfo.getId(), contentType));
    }

    /**
     * Create a collection of scalars (also called a "sequence" below).
     *
     * @param contentType
     *            The scalar type of the members that can be held in this sequence.
     * @param name
     *            Name of the collection. Can be null.
     * @return An empty sequence
     */
    public <T> PgxFuture<ScalarSequence<T>> createSequenceAsync(PropertyType contentType, String name) {
        return core.createCollection(sessionId, CollectionType.SEQUENCE, contentType, name)
                   .thenApply(collectionInfo -> new ScalarSequence<T>(this, collectionInfo.getId(), contentType));
    }


    /**
     * Create a collection of scalars (also called a "set" below).
     *
     * @param contentType
     *            The scalar type of the elements that can be held in this set.
     * @return An empty set
     */
    public <T> PgxFuture<ScalarSet<T>> createSetAsync(PropertyType contentType) {
        // A null name leaves the naming to the server side.
        return createSetAsync(contentType, null);
    }

    /**
     * Create a collection of scalars (also called a "sequence" below).
     *
     * @param contentType
     *            The scalar type of the members that can be held in this sequence.
     * @return An empty sequence
     */
    public <T> PgxFuture<ScalarSequence<T>> createSequenceAsync(PropertyType contentType) {
        return createSequenceAsync(contentType, null);
    }

    /**
     * Create a scalar map.
     *
     * @param keyType   The scalar type of the keys that can be held in this map.
     * @param valueType The scalar type of the members that can be held in this map.
     * @param name      Name of the collection. Can be null.
     * @return An empty scalar map
     */
    public <K, V> PgxFuture<PgxMap<K, V>> createMapAsync(PropertyType keyType, PropertyType valueType, String name) {
        return core.createMap(sessionId, keyType, valueType, name)
                   .thenApply(mapInfo -> new PgxMap<K, V>(this, keyType, valueType, mapInfo.getId()));
    }


    /**
     * Create a scalar map.
     *
     * @param keyType   The scalar type of the keys that can be held in this map.
     * @param valueType The scalar type of the members that can be held in this map.
     * @return An empty scalar map
     */
    public <K, V> PgxFuture<PgxMap<K, V>> createMapAsync(PropertyType keyType, PropertyType valueType) {
        return createMapAsync(keyType, valueType, null);
    }

    @Override
    public String toString() {
        // The ID and source are the only entries shown.
        return toString(entry("ID", getId()), entry("source", getSource()));
    }

    // -- Blocking Methods ------------------------------------------------------------------


    /**
     * Validate a graph file and provide the detected graph configuration.
     *
     * @param path
     *       Path to a graph file.
     * @return Description of the graph, provided as a graph configuration object.
     */
    public GraphConfig describeGraphFile(String path) throws ExecutionException, InterruptedException {
        return describeGraphFileAsync(path).get();
    }


    /**
     * Validate a graph file and provide the detected graph configuration.
     *
     * @param path
     *       Path to a graph file.
     * @param format
     *      Format of the graph file; must be a file format with combined vertices and edges, or null
     * @return Description of the graph, provided as a graph configuration object.
     */
    public GraphConfig describeGraphFile(String path, @Nullable Format format) throws ExecutionException, InterruptedException {
        return describeGraphFileAsync(path, format).get();
    }


    /**
     * Validate graph files and provide the detected graph configuration.
     *
     * @param filePaths
     *         Paths to all graph files.
     * @return Description of the graph, provided as a graph configuration object.
     */
    public GraphConfig describeGraphFiles(List<String> filePaths) throws ExecutionException, InterruptedException {
        return describeGraphFilesAsync(filePaths).get();
    }


    /**
     * Validate graph files and provide the detected graph configuration.
     *
     * @param filePaths
     *         Paths to all graph files.
     * @param format
     *      The {@code filePaths} are specifed in a {@code format} which has the combined storage format.
     * @return Description of the graph, provided as a graph configuration object.
     */
    public GraphConfig describeGraphFiles(List<String> filePaths, @Nullable Format format) throws ExecutionException,
            InterruptedException {
        return describeGraphFilesAsync(filePaths, format).get();
    }


    private GraphConfig describeGraphFiles(String vertexFilePath, String edgeFilePath)
            throws ExecutionException, InterruptedException {
        return describeGraphFilesAsync(vertexFilePath, edgeFilePath).get();
    }


    private GraphConfig describeGraphFiles(String vertexFilePath, String edgeFilePath, @Nullable Format format)
            throws ExecutionException, InterruptedException {
        return describeGraphFilesAsync(vertexFilePath, edgeFilePath, format).get();
    }


    private GraphConfig describeGraphFiles(List<String> vertexFilePaths, List<String> edgeFilePaths)
            throws ExecutionException, InterruptedException {
        return describeGraphFilesAsync(vertexFilePaths, edgeFilePaths).get();
    }


    private GraphConfig describeGraphFiles(List<String> vertexFilePaths, List<String> edgeFilePaths, @Nullable Format format)
            throws ExecutionException, InterruptedException {
        return describeGraphFilesAsync(vertexFilePaths, edgeFilePaths, format).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param path
     *      Path to the file.
     * @return pgx graph
     */
    public PgxGraph readGraphFile(String path) throws ExecutionException, InterruptedException {
        return readGraphFileAsync(path).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param path
     *       Path to the file.
     * @param format
     *      Format of the graph, or <code>null</code>.
     * @return pgx graph
     */
    public PgxGraph readGraphFile(String path, @Nullable Format format) throws ExecutionException, InterruptedException {
        return readGraphFileAsync(path, format).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param path
     *      Path to the file.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return pgx graph
     */
    public PgxGraph readGraphFile(String path, @Nullable String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphFileAsync(path, newGraphName).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param path
     *       Path to the file.
     * @param format
     *      Format of the graph, or <code>null</code>.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return pgx graph
     */
    public PgxGraph readGraphFile(String path, @Nullable Format format, @Nullable String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphFileAsync(path, format, newGraphName).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @return pgx graph
     */
    private PgxGraph readGraphFiles(List<String> filePaths) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(filePaths).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @param format
     *      Format of the graph, or <code>null</code>.
     * @return pgx graph
     */
    private PgxGraph readGraphFiles(List<String> filePaths, @Nullable Format format) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(filePaths, format).get();
    }


    /**
     * Loads a graph from the file system.
     *
     * @param filePaths
     *      Paths to the graph files.
     * @param newGraphName
     *      Name of the graph, <code>null</code> for the name to get generated
     * @return pgx graph
     */
    private PgxGraph readGraphFiles(List<String> filePaths, @Nullable String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(filePaths, newGraphName).get();
    }


    private PgxGraph readGraphFiles(String vertexFilePath, String edgeFilePath)
            throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePath, edgeFilePath).get();
    }


    private PgxGraph readGraphFiles(String vertexFilePath, String edgeFilePath, @Nullable Format format)
            throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePath, edgeFilePath, format).get();
    }


    private PgxGraph readGraphFiles(String vertexFilePath, String edgeFilePath, @Nullable String newGraphName)
            throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePath, edgeFilePath, newGraphName).get();
    }


    private PgxGraph readGraphFiles(String vertexFilePath, String edgeFilePath, @Nullable Format format,
                                    @Nullable String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePath, edgeFilePath, format, newGraphName).get();
    }


    private PgxGraph readGraphFiles(List<String> vertexFilePaths, List<String> edgeFilePaths)
            throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths).get();
    }


    private PgxGraph readGraphFiles(List<String> vertexFilePaths, List<String> edgeFilePaths,
                                    @Nullable Format format) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths, format).get();
    }


    private PgxGraph readGraphFiles(List<String> vertexFilePaths, List<String> edgeFilePaths,
                                    @Nullable String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths, newGraphName).get();
    }


    private PgxGraph readGraphFiles(List<String> vertexFilePaths, List<String> edgeFilePaths,
                                    @Nullable Format format, @Nullable String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphFilesAsync(vertexFilePaths, edgeFilePaths, format, newGraphName).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param graphConfigPath
     *            path to graph configuration file
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(String graphConfigPath) throws ExecutionException, InterruptedException {
        return readGraphWithPropertiesAsync(graphConfigPath, null).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param graphConfigPath
     *            path to graph configuration file
     * @param newGraphName
     *            graph name to assign to the loaded graph
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(String graphConfigPath, String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphWithPropertiesAsync(graphConfigPath, newGraphName).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(GraphConfig config) throws ExecutionException, InterruptedException {
        return readGraphWithPropertiesAsync(config).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param newGraphName
     *            graph name to assign to the loaded graph
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(GraphConfig config, String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphWithPropertiesAsync(config, newGraphName).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param updateIfNotFresh
     *            update graph from resource if necessary (snapshot too old)
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(GraphConfig config, boolean updateIfNotFresh) throws InterruptedException, ExecutionException {
        return readGraphWithPropertiesAsync(config, updateIfNotFresh).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param updateIfNotFresh
     *            update graph from resource if necessary (snapshot too old)
     * @param newGraphName
     *            graph name to assign to the loaded graph
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(GraphConfig config, boolean updateIfNotFresh, String newGraphName) throws InterruptedException, ExecutionException {
        return readGraphWithPropertiesAsync(config, updateIfNotFresh, newGraphName).get();
    }

    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param maxAge
     *            the maximum age of the snapshot that is acceptable
     * @param maxAgeTimeUnit
     *          the time unit of the maxAge parameter
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(GraphConfig config, long maxAge, TimeUnit maxAgeTimeUnit) throws InterruptedException, ExecutionException {
        return readGraphWithPropertiesAsync(config, maxAge, maxAgeTimeUnit).get();
    }


    /**
     * Load a graph based on graph configuration.
     *
     * @param config
     *            graph configuration
     * @param maxAge
     *            the maximum age of the snapshot that is acceptable
     * @param maxAgeTimeUnit
     *          the time unit of the maxAge parameter
     * @param blockIfFull
     *            whether the refresh of a too old snapshot should block if no more snapshots can be created
     * @param newGraphName
     *            name of the newly loaded graph
     * @return the loaded graph
     */
    public PgxGraph readGraphWithProperties(GraphConfig config, long maxAge, TimeUnit maxAgeTimeUnit, boolean blockIfFull, String newGraphName) throws InterruptedException, ExecutionException {
        return readGraphWithPropertiesAsync(config, maxAge, maxAgeTimeUnit, blockIfFull, newGraphName).get();
    }


    /**
     * Load a version of a graph, based on graph configuration and metaData
     * @param config
     *            graph configuration
     * @param metaData
     *            a snapshot of the returned graph
     * @return the loaded graph as of the given metaData
     */
    public PgxGraph readGraphAsOf(GraphConfig config, GraphMetaData metaData) throws ExecutionException, InterruptedException {
        return readGraphAsOfAsync(config, metaData).get();
    }


    /**
     * Load a version of a graph, based on graph configuration and metaData
     * @param config
     *            graph configuration
     * @param metaData
     *            a snapshot of the returned graph
     * @param newGraphName
     *            name of the newly loaded graph
     * @return the loaded graph as of the given metaData
     */
    public PgxGraph readGraphAsOf(GraphConfig config, GraphMetaData metaData, String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphAsOfAsync(config, metaData, newGraphName).get();
    }


    /**
     * Load a version of a graph, based on graph configuration and snapshot timestamp.
     * @param config
     *            graph configuration
     * @param creationTimestamp
     *            creation timestamp of the snapshot
     * @return the loaded graph as of the given timestamp
     */
    public PgxGraph readGraphAsOf(GraphConfig config, long creationTimestamp) throws ExecutionException, InterruptedException {
        return readGraphAsOfAsync(config, creationTimestamp).get();
    }

    /**
     * Load a version of a graph, based on graph configuration and snapshot timestamp.
     * @param config
     *            graph configuration
     * @param creationTimestamp
     *            creation timestamp of the snapshot
     * @param newGraphName
     *            name of the newly loaded graph
     * @return the loaded graph as of the given timestamp
     */
    public PgxGraph readGraphAsOf(GraphConfig config, long creationTimestamp, String newGraphName) throws ExecutionException, InterruptedException {
        return readGraphAsOfAsync(config, creationTimestamp, newGraphName).get();
    }

    /**
     * Get a graph with the given name.
     *
     * @param name
     *            graph name
     * @return the graph object if found, otherwise null.
     */
    public PgxGraph getGraph(String name) throws ExecutionException, InterruptedException {
        return getGraphAsync(name).get();
    }


    /**
     * Returns the map of graph names to graph objects for all graphs loaded by this session.
     *
     * @return the map of graph names to graph objects for all graphs loaded by this session.
     */
    public Map<String, PgxGraph> getGraphs() throws ExecutionException, InterruptedException {
        return getGraphsAsync().get();
    }


    /**
     * Get the available versions (snapshots) for the given graph.
     *
     * @param snapshot
     *            the graph of which to return the existing versions
     * @return a deque of snapshots
     */
    public Deque<GraphMetaData> getAvailableSnapshots(PgxGraph snapshot) throws InterruptedException, ExecutionException {
        return getAvailableSnapshotsAsync(snapshot).get();
    }

    /**
     * Get the available versions (snapshots) for the given graph.
     *
     * @param config
     *            the config of the graph that is being queried
     * @return a deque of snapshots
     */
    public Deque<GraphMetaData> getAvailableSnapshots(GraphConfig config) {
        // join is used rather than get, so failures surface unchecked and this method declares no
        // checked exceptions, unlike the get-based blocking methods.
        return getAvailableSnapshotsAsync(config).join();
    }


    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param creationTimestamp
     *            creation timestamp of snapshot to switch to
     */
    public void setSnapshot(PgxGraph graph, long creationTimestamp) {
        // join means failures, including the transient-property check, arrive as unchecked
        // exceptions.
        setSnapshotAsync(graph, creationTimestamp).join();
    }

    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param metaData
     *            metaData for the snapshot to switch to
     */
    public void setSnapshot(PgxGraph graph, GraphMetaData metaData) {
        setSnapshotAsync(graph, metaData).join();
    }


    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param creationTimestamp
     *            creation timestamp of snapshot to switch to
     * @param forceDeleteProperties
     *            if false, the call fails if the graph has transient properties
     */
    public void setSnapshot(PgxGraph graph, long creationTimestamp, boolean forceDeleteProperties) {
        setSnapshotAsync(graph, creationTimestamp, forceDeleteProperties).join();
    }


    /**
     * Make a specific snapshot the current snapshot.
     *
     * This will check the graph out to the snapshot with the given creation timestamp.
     *
     * @param graph
     *            the graph of which the snapshot should be changed
     * @param metaData
     *            metaData for the snapshot to switch to
     * @param forceDeleteProperties
     *            if false, the call fails if the graph has transient properties
     */
    public void setSnapshot(PgxGraph graph, GraphMetaData metaData, boolean forceDeleteProperties) {
        setSnapshotAsync(graph, metaData, forceDeleteProperties).join();
    }


    /**
     * Compile a PGX program.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @return a compiled analysis
     */
    public CompiledProgram compileProgramCode(String code) throws ExecutionException, InterruptedException {
        return compileProgramCodeAsync(code).get();
    }

    /**
     * Compile a PGX program.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @return a compiled analysis
     */
    public CompiledProgram compileProgramCode(String code,
            boolean overwrite) throws ExecutionException, InterruptedException {
        return compileProgramCodeAsync(code, overwrite).get();
    }


    /**
     * Compile a PGX program.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @param parallel
     *            whether the program should be compiled for parallel execution
     * @param disabledOptimizations
     *            list of optimizations to disable
     * @param verbose
     *            whether the compilation output should be verbose
     * @return a compiled analysis
     */
    public CompiledProgram compileProgramCode(
            String code,
            boolean overwrite,
            boolean parallel,
            List<GmCompilerOptimization> disabledOptimizations,
            boolean verbose
    ) throws ExecutionException, InterruptedException {
        return compileProgramCodeAsync(code, overwrite, parallel, disabledOptimizations, verbose).get();
    }


    /**
     * Compile a PGX program.
     *
     * @param path
     *            the path of the file containing the PGX program
     * @return a compiled analysis
     */
    public CompiledProgram compileProgram(String path) throws ExecutionException, InterruptedException {
        return compileProgramAsync(path).get();
    }


    /**
     * Compile a PGX program.
     *
     * @param path
     *            the path of the file containing the PGX program
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @return a compiled analysis
     */
    public CompiledProgram compileProgram(String path, boolean overwrite) throws IOException, ExecutionException, InterruptedException {
        // Open and read errors are delivered through the future, so they surface as
        // ExecutionException from get.
        return compileProgramAsync(path, overwrite).get();
    }


    /**
     * Compile a PGX program.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @return a compiled analysis
     */
    public CompiledProgram compileProgram(InputStream code) throws ExecutionException, InterruptedException {
        return compileProgramAsync(code).get();
    }


    /**
     * Compile a PGX program.
     *
     * @param code
     *            the code of the PGX program to be compiled
     * @param overwrite
     *            true if an analysis with the same id should be overwritten
     * @return a compiled analysis
     */
    public CompiledProgram compileProgram(InputStream code, boolean overwrite) throws IOException, ExecutionException,
            InterruptedException {
        return compileProgramAsync(code, overwrite).get();
    }


    /**
     * Returns the set of ids of the compiled programs available in this session.
     *
     * @return the set of ids of the compiled programs available in this session
     */
    public Set<String> getAvailableCompiledProgramIds() {
        return getAvailableCompiledProgramIdsAsync().join();
    }

    /**
     * Get an analysis that was previously compiled
     *
     * @param id
     *            identifier of the analysis
     * @return the analysis
     */
    public CompiledProgram getCompiledProgram(String id) {
        return getCompiledProgramAsync(id).join();
    }


    /**
     * Fetches a PgqlResultSet by id.
     *
     * @param id
     *      Identifier of the pgql resultset.
     * @return the PgqlResultSet if it exists and <code>null</code> otherwise.
     */
    public PgqlResultSet getPgqlResultSet(String id) {
        return getPgqlResultSetAsync(id).join();
    }


    /**
     * Prepares a PGQL query.
     *
     * @param pgqlString The PGQL query string
     * @return {@link PgxPreparedStatement}
     */
    public PgxPreparedStatement preparePgql(String pgqlString) {
        return preparePgqlAsync(pgqlString).join();
    }


    /**
     * Executes a PGQL query.
     *
     * @param pgqlString
     *      The PGQL query
     * @return PgqlResultSet
     */
    public PgqlResultSet queryPgql(String pgqlString) throws ExecutionException, InterruptedException {
        // An empty option list means only the client default PGQL options apply.
        return queryPgql(pgqlString, Collections.emptyList());
    }

    private PgqlResultSet queryPgql(String pgqlString, List<PgqlOption> pgqlOptions) throws ExecutionException, InterruptedException {
        return queryPgqlAsync(pgqlString, pgqlOptions).get();
    }

    /**
     * Gives the query explain plan of a PGQL query
     *
     * @param pgqlString The PGQL query string
     * @return {@link Operation} The explain execution plan of the statement
     */
    public Operation explainPgql(String pgqlString) throws ExecutionException, InterruptedException {
        return explainPgqlAsync(pgqlString).get();
    }

    /**
     * Create a collection of scalars (also called a "set" below).
     *
     * @param contentType
     *            The scalar type of the elements that can be held in this set.
     * @param name
     *            Name of the collection. Can be null.
     * @return the newly created set
     */
    public <T> ScalarSet<T> createSet(PropertyType contentType, String name) {
        return this.<T>createSetAsync(contentType, name).join();
    }

    /**
     * Create a collection of scalars (also called a "sequence" below).
     *
     * @param contentType
     *            The scalar type of the members that can be held in this sequence.
     * @param name
     *            Name of the collection. Can be null.
     * @return the newly created sequence
     */
    public <T> ScalarSequence<T> createSequence(PropertyType contentType, String name) {
        return this.<T>createSequenceAsync(contentType, name).join();
    }


    /**
     * Create a collection of scalars (also called a "set" below).
     *
     * @param contentType
     *            The scalar type of the elements that can be held in this set.
     * @return the newly created set
     */
    public <T> ScalarSet<T> createSet(PropertyType contentType) {
        return this.<T>createSetAsync(contentType).join();
    }

    /**
     * Create a collection of scalars (also called a "sequence" below).
     *
     * @param contentType
     *            The scalar type of the members that can be held in this sequence.
     * @return the newly created sequence
     */
    public <T> ScalarSequence<T> createSequence(PropertyType contentType) {
        return this.<T>createSequenceAsync(contentType).join();
    }

    /**
     * Create a scalar map.
     *
     * @param keyType   The scalar type of the keys that can be held in this map.
     * @param valueType The scalar type of the members that can be held in this map.
     * @param name      Name of the collection. Can be null.
     * @return the newly created map
     */
    public <K, V> PgxMap<K, V> createMap(PropertyType keyType, PropertyType valueType, String name) {
        return this.<K, V>createMapAsync(keyType, valueType, name).join();
    }


    /**
     * Create a scalar map.
     *
     * @param keyType   The scalar type of the keys that can be held in this map.
     * @param valueType The scalar type of the members that can be held in this map.
     * @return the newly created map
     */
    public <K, V> PgxMap<K, V> createMap(PropertyType keyType, PropertyType valueType) {
        return this.<K, V>createMapAsync(keyType, valueType).join();
    }

}
