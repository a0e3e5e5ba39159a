package oracle.pgx.api.internal;

import java.util.Collection;
import java.util.Deque;
import java.util.List;

import javax.annotation.Nullable;

import oracle.pgx.api.DataListener;
import oracle.pgx.api.GraphMetaData;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.common.Pair;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.loaders.location.GraphLocation;

/**
 * Loading, storing, snapshot and publishing operations on graphs, scoped to a session id and
 * answered through a PgxFuture.
 */
public interface CoreGraphPersistenceApi {


    /**
     * Returns two DataListener lists as a Pair. streamVerticesAndEdges is forwarded unchanged.
     */
    PgxFuture<Pair<List<DataListener>, List<DataListener>>> createListeners(String sessionId,
                                                                            GraphConfig gci,
                                                                            boolean streamVerticesAndEdges);


    /**
     * Load a graph into memory, given a graph configuration together with the properties of this graph.
     * @param gci graph configuration
     * @return internal graph representation
     */
    PgxFuture<Graph> loadGraphWithProperties(String sessionId, GraphConfig gci, @Nullable String name);

    /**
     * Produces a GraphConfig from a GraphLocation.
     */
    PgxFuture<GraphConfig> describeGraph(String sessionId, GraphLocation location);

    /**
     * Short form that always passes refresh as false. Callers that need a refresh must use the
     * three-argument overload.
     */
    default PgxFuture<Graph> getGraphResult(String sessionId, String graphName) {
        return getGraphResult(sessionId, graphName, false);
    }

    /**
     * Implementations must supply this overload; the two-argument default delegates to it.
     */
    PgxFuture<Graph> getGraphResult(String sessionId, String graphName, boolean refresh);

    /**
     * Store a graph, as well as the given properties of this graph.
     * <p/>
     * The graph is specified by a <code>gci</code> containing all data needed
     * to persist properties
     *
     * @param gci graph configuration
     * @param overwrite whether to overwrite the graph in the underlying store if it already exists
     */
    PgxFuture<Void> storeGraphWithProperties(String sessionId, String graphName, GraphConfig gci, boolean overwrite);

    /**
     * Destroy the graph with the given graph name.
     */
    PgxFuture<Void> destroyGraphWithProperties(String sessionId, String name, boolean async,
                                               PgxGraph.Retention retention);


    /**
     * Checks whether graph is loaded in memory or not. If it is loaded, returns whether the in-memory version of the
     * graph matches the on-disk one exactly as read by the graph loader (i.e. with the same number of nodes and edges,
     * same values, etc).
     *
     * @param graphName name of the graph
     * @return true if the graph is loaded and fresh, false if it is loaded and not fresh
     */
    PgxFuture<Boolean> isFresh(String sessionId, String graphName);

    /**
     * Snapshots come back in a Deque, so their order is kept for the caller.
     */
    PgxFuture<Deque<GraphMetaData>> getAvailableSnapshots(String sessionId, GraphConfig gci);

    /**
     * checkout and getSnapshot both select a snapshot by a long number within the named graph.
     */
    PgxFuture<Graph> checkout(String sessionId, String graphName, long snapshotNumber);

    PgxFuture<GraphMetaData> getSnapshot(String sessionId, String graphName, long snapshotNumber);

    /**
     * includeStaticData is forwarded as given.
     */
    PgxFuture<Graph> refresh(String sessionId, String graphName, boolean includeStaticData);

    PgxFuture<Collection<Graph>> getGraphs(String sessionId);

    PgxFuture<Void> renameGraph(String sessionId, String oldGraphName, String newGraphName);

    /**
     * Publishes the graph together with the named vertex and edge properties.
     */
    PgxFuture<Void> publish(String sessionId, String graphName, Collection<String> vertexProperties,
                            Collection<String> edgeProperties);

    PgxFuture<Boolean> isPublished(String sessionId, String graphName);
}
