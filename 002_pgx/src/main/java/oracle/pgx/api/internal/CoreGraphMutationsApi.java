/*
 * Declares the asynchronous operations that derive a new graph from an existing one in a session.
 * These cover sorting by degree, making it undirected, heterogeneous or transposed, simplifying,
 * cutting bipartite, filtered or sparsified subgraphs, cloning and building from a source graph.
 * Building a graph from frames and applying vertex and edge change sets are declared here as well.
 * Every call except addChanges resolves to a Graph.
 */
package oracle.pgx.api.internal;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.beta.frames.internal.GraphFrameDeclaration;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.common.mutations.HeterogenizeStrategy;
import oracle.pgx.common.mutations.MutationStrategy;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ChangeTrackingMap;
import oracle.pgx.config.GraphBuilderConfig;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.OnAddExistingElement;

public interface CoreGraphMutationsApi {

    // mutation

    PgxFuture<Graph> createGraphFromFrames(String sessionId, GraphFrameDeclaration graphFrameDeclaration);

    PgxFuture<Graph> sortByDegree(String sessionId, String graph, Collection<String> vertexLabels,
                                  Collection<String> edgeLabels, boolean ascending, boolean byOutDegree,
                                  boolean sequentialIds, String newName);

    /**
     * The undirected, transposed and simplify operations share a MutationStrategy argument, while
     * the heterogeneous variant takes a HeterogenizeStrategy instead.
     */
    PgxFuture<Graph> createUndirectedGraph(String sessionId, String graph, MutationStrategy strategy);

    PgxFuture<Graph> createHeterogeneousGraph(String sessionId, String graph, HeterogenizeStrategy strategy);

    PgxFuture<Graph> createTransposedGraph(String sessionId, String graph, MutationStrategy strategy);

    PgxFuture<Graph> simplifyGraph(String sessionId, String graph, MutationStrategy strategy);

    /**
     * The left-set variant takes explicit left and right collections, the names of two marker
     * properties and an output name. The in-degree variant below takes vertex and edge
     * collections, two marker names and a keepIsolatedNodes flag, but no output name.
     */
    PgxFuture<Graph> createBipartiteSubgraphFromLeftSet(String sessionId, String graph,
                                                        Collection<String> left,
                                                        Collection<String> right,
                                                        String isLeftProperty, String isRightProperty,
                                                        String outputName);

    PgxFuture<Graph> createBipartiteSubgraphFromInDegree(String sessionId, String graph,
                                                         Collection<String> nodes, Collection<String> edges,
                                                         String isLeftName, String isRightName,
                                                         boolean keepIsolatedNodes);


    /**
     * Like the sparsified variant further down, this takes vertex and edge collections and a name
     * for the new graph; filtering is driven by the GraphFilter, sparsifying by the double prob.
     */
    PgxFuture<Graph> createSubgraphFromFilter(String sessionId, String graph,
                                              Collection<String> nodes,
                                              Collection<String> edges,
                                              GraphFilter graphFilter,
                                              String newGraphName);

    /**
     * Takes separate selections of vertex and edge property names for the copy named newGraphName.
     */
    PgxFuture<Graph> cloneGraph(String sessionId, String graph, Collection<String> selectedVertexProperties,
                                Collection<String> selectedEdgeProperties, String newGraphName);

    PgxFuture<Graph> createSparsifiedSubgraph(String sessionId, String graph,
                                              Collection<String> nodes,
                                              Collection<String> edges,
                                              double prob,
                                              String newGraphName);

    /**
     * Deprecated overload without a GraphBuilderConfig. It forwards every argument unchanged to
     * the full buildGraph and supplies a config parsed from an empty map, with true as the second
     * parse argument and null as the third.
     */
    @Deprecated
    default PgxFuture<Graph> buildGraph(String sessionId, String sourceGraph, String name,
            IdType idType, Map<String, PropertyType> vertexProperties, Map<String, PropertyType> edgeProperties,
            String newGraphName) {
        return buildGraph(sessionId, sourceGraph, name, idType, vertexProperties, edgeProperties, newGraphName,
                GraphBuilderConfig.parse(Collections.emptyMap(), true, null));
    }

    /**
     * Abstract form that the deprecated overload above ends in, so implementations always receive
     * an explicit GraphBuilderConfig.
     */
    PgxFuture<Graph> buildGraph(String sessionId, String sourceGraph, String name,
                                IdType idType, Map<String, PropertyType> vertexProperties,
                                Map<String, PropertyType> edgeProperties, String newGraphName,
                                GraphBuilderConfig graphConfig);

    <VID> PgxFuture<Void> addChanges(String sessionId, String graph,
                                     List<ChangeTrackingMap.ChangeSetEntry<VID, VertexChanges>> changeSetVertexEntries,
                                     List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> changeSetEdgeEntries,
                                     String changeSetName,
                                     OnAddExistingElement ifVertexExists, OnAddExistingElement ifEdgeExists,
                                     IdGenerationStrategy vertexGen, IdGenerationStrategy edgeGen);
}
