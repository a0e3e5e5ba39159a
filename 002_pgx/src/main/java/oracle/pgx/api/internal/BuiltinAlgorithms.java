/*
 * Exposes a fixed set of named graph analyses as Java calls. Each method packs its parameters into
 * an Argument array and passes it to the inherited runAnalysis, together with a lower-case
 * analysis name, the class of the expected result and a parallelism characteristic. Type lists
 * analyses as enum constants, and getId turns a constant into the same style of lower-case name
 * string the methods pass. The class keeps no fields of its own: the Core handed to the
 * constructor goes to the superclass. Every method is synchronized on the instance, so concurrent
 * callers on one object enter runAnalysis one at a time.
 */
package oracle.pgx.api.internal;

import java.util.Locale;

import javax.inject.Inject;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.filter.VertexFilter;
import oracle.pgx.api.internal.characteristic.ParallelismCharacteristic;

/**
 * runAnalysis comes from AbstractBuiltinAlgorithms. Each method here controls only four things:
 * the name string, the argument array, the result class and the parallelism flag. So changing how
 * an analysis is called means editing those four values and nothing else in this class.
 */
public class BuiltinAlgorithms extends AbstractBuiltinAlgorithms {

  /**
   * The constants are not in alphabetical order. Java assigns ordinal() by declaration position,
   * so inserting or moving a constant changes the ordinal of every constant after it. name() and
   * getId are unaffected by such a move.
   */
  public enum Type {
    PGX_BUILTIN_K7C_DEGREE_CENTRALITY,
    PGX_BUILTIN_S1_TRIANGLE_COUNTING,
    PGX_BUILTIN_S8_SPARSIFICATION,
    PGX_BUILTIN_R2B_MATRIX_FACTORIZATION_RECOMMENDATIONS,
    PGX_BUILTIN_P4R_SINGLE_SOURCE_ALL_DESTINATIONS_HOP_DISTANCE_REVERSE,
    PGX_BUILTIN_R2_PERSONALIZED_SALSA,
    PGX_BUILTIN_S5_PARTITION_CONDUCTANCE,
    PGX_BUILTIN_G2A_STRONGLY_CONNECTED_COMPONENTS_KOSARAJU,
    PGX_BUILTIN_C2_COMMUNITY_DETECTION_CONDUCTANCE_MINIMIZATION,
    PGX_BUILTIN_P4_SINGLE_SOURCE_ALL_DESTINATIONS_HOP_DISTANCE,
    PGX_BUILTIN_S14A_FIND_CYCLE,
    PGX_BUILTIN_L1_WHOM_TO_FOLLOW,
    PGX_BUILTIN_R1B_SALSA,
    PGX_BUILTIN_S14B_FIND_CYCLE_FROM_NODE,
    PGX_BUILTIN_S15A_REACHABILITY,
    PGX_BUILTIN_M2_RANDOMWALK,
    PGX_BUILTIN_P5_FATTEST_PATH,
    PGX_BUILTIN_S9_KCORE,
    PGX_BUILTIN_R1_SALSA,
    PGX_BUILTIN_M1B_PROPERTY_COUNT_INT,
    PGX_BUILTIN_P2B_SINGLE_SOURCE_SINGLE_DESTINATION_FILTERED_BIDIRECTIONAL_DIJKSTRA,
    PGX_BUILTIN_P2_SINGLE_SOURCE_SINGLE_DESTINATION_BIDIRECTIONAL_DIJKSTRA,
    PGX_BUILTIN_S15B_REACHABILITY_UNDIRECTED,
    PGX_BUILTIN_O1_FILTERED_BFS,
    PGX_BUILTIN_K1A_PAGERANK,
    PGX_BUILTIN_K3A_NODE_BETWEENNESS_CENTRALITY,
    PGX_BUILTIN_K1C_PAGERANK_WEIGHTED,
    PGX_BUILTIN_S6_OUT_DEGREE_DISTRIBUTION,
    PGX_BUILTIN_K2_PERSONALIZED_PAGERANK,
    PGX_BUILTIN_C1_COMMUNITY_DETECTION_LABEL_PROPAGATION,
    PGX_BUILTIN_P3R_SINGLE_SOURCE_ALL_DESTINATIONS_BELLMAN_FORD_REVERSE,
    PGX_BUILTIN_K3B_APPROX_NODE_BETWEENNESS_CENTRALITY,
    PGX_BUILTIN_K1B_PAGERANK_APPROXIMATE,
    PGX_BUILTIN_K3C_APPROX_NODE_BETWEENNESS_CENTRALITY_FROM_SEEDS,
    PGX_BUILTIN_G3_WEAKLY_CONNECTED_COMPONENTS,
    PGX_BUILTIN_K2B_PERSONALIZED_PAGERANK_FROM_SET,
    PGX_BUILTIN_S11_DIAMETER,
    PGX_BUILTIN_K2D_PERSONALIZED_WEIGHTED_PAGERANK_FROM_SET,
    PGX_BUILTIN_R3_PERSONALIZED_SALSA_FROM_SET,
    PGX_BUILTIN_C3_INFOMAP,
    PGX_BUILTIN_A1_PRIM,
    PGX_BUILTIN_G2B_STRONGLY_CONNECTED_COMPONENTS_TARJAN,
    PGX_BUILTIN_K5_HITS,
    PGX_BUILTIN_K2C_PERSONALIZED_WEIGHTED_PAGERANK,
    PGX_BUILTIN_S3_CONDUCTANCE,
    PGX_BUILTIN_S13_LOCAL_CLUSTERING_COEFFICIENT,
    PGX_BUILTIN_K6_EIGENVECTOR_CENTRALITY,
    PGX_BUILTIN_K4A_CLOSENESS_CENTRALITY_UNIT_LENGTH,
    PGX_BUILTIN_P1B_SINGLE_SOURCE_SINGLE_DESTINATION_FILTERED_DIJKSTRA,
    PGX_BUILTIN_S16B_TOPOLOGICAL_SCHEDULE,
    PGX_BUILTIN_S7_IN_DEGREE_DISTRIBUTION,
    PGX_BUILTIN_O2_FILTERED_DFS,
    PGX_BUILTIN_S10_BIPARTITE_CHECK,
    PGX_BUILTIN_P3_SINGLE_SOURCE_ALL_DESTINATIONS_BELLMAN_FORD,
    PGX_BUILTIN_K8_RANDOM_WALK_WITH_RESTART,
    PGX_BUILTIN_S4_PARTITION_MODULARITY,
    PGX_BUILTIN_M1A_PROPERTY_COUNT_LONG,
    PGX_BUILTIN_K7B_INDEGREE_CENTRALITY,
    PGX_BUILTIN_K4B_CLOSENESS_CENTRALITY_DOUBLE_LENGTH,
    PGX_BUILTIN_S16A_TOPOLOGICAL_SORT,
    PGX_BUILTIN_S12_PERIPHERY,
    PGX_BUILTIN_S2_ADAMIC_ADAR_COUNTING,
    PGX_BUILTIN_P1A_SINGLE_SOURCE_SINGLE_DESTINATION_DIJKSTRA,
    PGX_BUILTIN_R2A_MATRIX_FACTORIZATION_TRAINING,
    PGX_BUILTIN_K7A_OUTDEGREE_CENTRALITY;


    /**
     * The identifier is derived from the constant's name, not stored. For example,
     * PGX_BUILTIN_K5_HITS becomes "pgx_builtin_k5_hits", the exact string pgxBuiltinK5Hits passes
     * to runAnalysis. Locale.ROOT keeps the result independent of the default locale. Under a
     * Turkish default, plain toLowerCase() would turn "I" into a dotless i, and the identifier
     * would stop matching.
     */
    public String getId() {
      return this.name().toLowerCase(Locale.ROOT);
    }
  }

  @Inject
  public BuiltinAlgorithms(Core core) {
    super(core);
  }

  /**
   * Passes only the graph name and the name of one vertex property. With Void.class as the result
   * type, the future carries no value, so the named property is the only place an outcome could
   * appear.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK7cDegreeCentrality(String sessionId, String G, String dc) {
    // Every method follows this shape. The factory calls take only a value, not a parameter name,
    // so an entry's position in the array is the only thing that identifies it. Each array lists
    // its entries in the same order as the Java parameters.
    return runAnalysis(
        sessionId, "pgx_builtin_k7c_degree_centrality",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(dc) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Only the graph is passed. The count comes back as the Long the future completes with, not
   * through a property.
   */
  public synchronized PgxFuture<Long> pgxBuiltinS1TriangleCounting(String sessionId, String G) {
    return runAnalysis(
        sessionId, "pgx_builtin_s1_triangle_counting",
        new Argument[] { Argument.createGraphArg(G) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Mixes argument kinds. The double e is passed by value, while keepCount names a vertex property
   * and sim names an edge property. The analysis therefore receives names of existing properties,
   * not their contents.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS8Sparsification(String sessionId, String G, double e, String keepCount, String sim) {
    return runAnalysis(
        sessionId, "pgx_builtin_s8_sparsification",
        new Argument[] { Argument.createGraphArg(G), Argument.createDoubleInArg(e), Argument.createNodePropertyArg(keepCount), Argument.createEdgePropertyArg(sim) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * The user vertex is an Object wrapped by createNodeIdInArg, so its key type is not fixed here.
   * vector_length is an int passed by value, and is_left, feature and estimated_rating are all
   * vertex property names.
   */
  public synchronized PgxFuture<Void> pgxBuiltinR2bMatrixFactorizationRecommendations(String sessionId, String G, Object user, String is_left, int vector_length, String feature, String estimated_rating) {
    return runAnalysis(
        sessionId, "pgx_builtin_r2b_matrix_factorization_recommendations",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(user), Argument.createNodePropertyArg(is_left), Argument.createIntInArg(vector_length), Argument.createNodePropertyArg(feature), Argument.createNodePropertyArg(estimated_rating) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same argument list as pgxBuiltinP4SingleSourceAllDestinationsHopDistance; the two differ only
   * in the name string. A change to one method's arguments should be weighed against the other.
   */
  public synchronized PgxFuture<Void> pgxBuiltinP4rSingleSourceAllDestinationsHopDistanceReverse(String sessionId, String G, Object root, String dist, String prev, String prev_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p4r_single_source_all_destinations_hop_distance_reverse",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(root), Argument.createNodePropertyArg(dist), Argument.createNodePropertyArg(prev), Argument.createNodePropertyArg(prev_edge) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * The vertex v goes in as an id right after the graph. Then come damp and tol, in that order,
   * before the int max_iter. is_left and rank are vertex property names.
   */
  public synchronized PgxFuture<Void> pgxBuiltinR2PersonalizedSalsa(String sessionId, String G, Object v, String is_left, double damp, double tol, int max_iter, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_r2_personalized_salsa",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(v), Argument.createNodePropertyArg(is_left), Argument.createDoubleInArg(damp), Argument.createDoubleInArg(tol), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * min_cond is a String, yet it is wrapped with createDoubleOutArg, the only out-argument factory
   * used in this class. The future is typed Double. num_comp is a long, so it goes through
   * createLongInArg, not the int variant.
   */
  public synchronized PgxFuture<Double> pgxBuiltinS5PartitionConductance(String sessionId, String G, String member, long num_comp, String min_cond) {
    return runAnalysis(
        sessionId, "pgx_builtin_s5_partition_conductance",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(member), Argument.createLongInArg(num_comp), Argument.createDoubleOutArg(min_cond) },
        Double.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Submitted as PARALLEL with a Long result. pgxBuiltinG2bStronglyConnectedComponentsTarjan takes
   * the identical graph and scc arguments but is submitted as SEQUENTIAL.
   */
  public synchronized PgxFuture<Long> pgxBuiltinG2aStronglyConnectedComponentsKosaraju(String sessionId, String G, String scc) {
    return runAnalysis(
        sessionId, "pgx_builtin_g2a_strongly_connected_components_kosaraju",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(scc) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * max_iterations is the only by-value argument and community_id names a vertex property. The
   * Long result is read from the future.
   */
  public synchronized PgxFuture<Long> pgxBuiltinC2CommunityDetectionConductanceMinimization(String sessionId, String G, int max_iterations, String community_id) {
    return runAnalysis(
        sessionId, "pgx_builtin_c2_community_detection_conductance_minimization",
        new Argument[] { Argument.createGraphArg(G), Argument.createIntInArg(max_iterations), Argument.createNodePropertyArg(community_id) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * root is an Object id placed directly after the graph. dist, prev and prev_edge all go through
   * createNodePropertyArg, so even prev_edge names a vertex property, not an edge property.
   */
  public synchronized PgxFuture<Void> pgxBuiltinP4SingleSourceAllDestinationsHopDistance(String sessionId, String G, Object root, String dist, String prev, String prev_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p4_single_source_all_destinations_hop_distance",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(root), Argument.createNodePropertyArg(dist), Argument.createNodePropertyArg(prev), Argument.createNodePropertyArg(prev_edge) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * cycle_nodes and cycle_edges name collections, wrapped with createCollectionArg rather than a
   * property factory. The future completes with a Boolean.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinS14aFindCycle(String sessionId, String G, String cycle_nodes, String cycle_edges) {
    return runAnalysis(
        sessionId, "pgx_builtin_s14a_find_cycle",
        new Argument[] { Argument.createGraphArg(G), Argument.createCollectionArg(cycle_nodes), Argument.createCollectionArg(cycle_edges) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * The largest array here, with eleven entries. The ints and doubles interleave: top_k,
   * circle_of_trust, max_iter, then tol and damping_factor, then salsa_max_iter and salsa_tol.
   * Swapping two same-typed arguments at a call site would compile and silently fill the other
   * slot. hubs and auths name collections.
   */
  public synchronized PgxFuture<Void> pgxBuiltinL1WhomToFollow(String sessionId, String G, Object source, int top_k, int circle_of_trust, int max_iter, double tol, double damping_factor, int salsa_max_iter, double salsa_tol, String hubs, String auths) {
    return runAnalysis(
        sessionId, "pgx_builtin_l1_whom_to_follow",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(source), Argument.createIntInArg(top_k), Argument.createIntInArg(circle_of_trust), Argument.createIntInArg(max_iter), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damping_factor), Argument.createIntInArg(salsa_max_iter), Argument.createDoubleInArg(salsa_tol), Argument.createCollectionArg(hubs), Argument.createCollectionArg(auths) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Unlike pgxBuiltinR1Salsa, there is no damping value and no collection argument. Both is_left
   * and rank are vertex property names, and tol precedes max_iter.
   */
  public synchronized PgxFuture<Void> pgxBuiltinR1bSalsa(String sessionId, String G, String is_left, double tol, int max_iter, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_r1b_salsa",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(is_left), Argument.createDoubleInArg(tol), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same as pgxBuiltinS14aFindCycle but with a start vertex id s inserted after the graph. This
   * shifts both collection arguments one position later in the array.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinS14bFindCycleFromNode(String sessionId, String G, Object s, String cycle_nodes, String cycle_edges) {
    return runAnalysis(
        sessionId, "pgx_builtin_s14b_find_cycle_from_node",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(s), Argument.createCollectionArg(cycle_nodes), Argument.createCollectionArg(cycle_edges) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * source and dest are both Object ids and maxHops is an int by value. The Integer the future
   * yields is the analysis's own result.
   */
  public synchronized PgxFuture<Integer> pgxBuiltinS15aReachability(String sessionId, String G, Object source, Object dest, int maxHops) {
    return runAnalysis(
        sessionId, "pgx_builtin_s15a_reachability",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(source), Argument.createNodeIdInArg(dest), Argument.createIntInArg(maxHops) },
        Integer.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * length and num_walks are both ints, so the compiler cannot catch them being swapped. walks
   * names a vertex property.
   */
  public synchronized PgxFuture<Void> pgxBuiltinM2Randomwalk(String sessionId, String G, int length, int num_walks, String walks) {
    return runAnalysis(
        sessionId, "pgx_builtin_m2_randomwalk",
        new Argument[] { Argument.createGraphArg(G), Argument.createIntInArg(length), Argument.createIntInArg(num_walks), Argument.createNodePropertyArg(walks) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Submitted as SEQUENTIAL. The edge property capacity comes before the root id, unlike the
   * hop-distance methods where root directly follows the graph. parent_node, parent_edge and fat
   * are vertex property names.
   */
  public synchronized PgxFuture<Void> pgxBuiltinP5FattestPath(String sessionId, String G, String capacity, Object root, String parent_node, String parent_edge, String fat) {
    return runAnalysis(
        sessionId, "pgx_builtin_p5_fattest_path",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(capacity), Argument.createNodeIdInArg(root), Argument.createNodePropertyArg(parent_node), Argument.createNodePropertyArg(parent_edge), Argument.createNodePropertyArg(fat) },
        Void.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * min_core and max_core are longs, each wrapped with createLongInArg, and k_core names a vertex
   * property. The Long result arrives through the future.
   */
  public synchronized PgxFuture<Long> pgxBuiltinS9Kcore(String sessionId, String G, long min_core, long max_core, String k_core) {
    return runAnalysis(
        sessionId, "pgx_builtin_s9_kcore",
        new Argument[] { Argument.createGraphArg(G), Argument.createLongInArg(min_core), Argument.createLongInArg(max_core), Argument.createNodePropertyArg(k_core) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * is_hub is a vertex property name. d and max_diff are doubles, K and max_iter are ints, and
   * hub_recs and auth_recs name collections, in that order.
   */
  public synchronized PgxFuture<Void> pgxBuiltinR1Salsa(String sessionId, String G, String is_hub, double d, int K, int max_iter, double max_diff, String hub_recs, String auth_recs) {
    return runAnalysis(
        sessionId, "pgx_builtin_r1_salsa",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(is_hub), Argument.createDoubleInArg(d), Argument.createIntInArg(K), Argument.createIntInArg(max_iter), Argument.createDoubleInArg(max_diff), Argument.createCollectionArg(hub_recs), Argument.createCollectionArg(auth_recs) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Identical arguments to pgxBuiltinM1aPropertyCountLong; only the name string differs. Which
   * variant fits the property's type is left to the caller.
   */
  public synchronized PgxFuture<Void> pgxBuiltinM1bPropertyCountInt(String sessionId, String G, String property, String propertyCount) {
    return runAnalysis(
        sessionId, "pgx_builtin_m1b_property_count_int",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(property), Argument.createNodePropertyArg(propertyCount) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Like pgxBuiltinP2SingleSourceSingleDestinationBidirectionalDijkstra, but a GraphFilter,
   * wrapped with createGenericFilterArg, sits between dst and parent. It is also submitted as
   * PARALLEL, where the unfiltered variant is SEQUENTIAL.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinP2bSingleSourceSingleDestinationFilteredBidirectionalDijkstra(String sessionId, String G, String weight, Object src, Object dst, GraphFilter filter, String parent, String parent_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p2b_single_source_single_destination_filtered_bidirectional_dijkstra",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(weight), Argument.createNodeIdInArg(src), Argument.createNodeIdInArg(dst), Argument.createGenericFilterArg(filter), Argument.createNodePropertyArg(parent), Argument.createNodePropertyArg(parent_edge) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * weight is an edge property. src and dst are ids, and parent and parent_edge are vertex
   * property names. The result is a Boolean, and the call is submitted as SEQUENTIAL.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinP2SingleSourceSingleDestinationBidirectionalDijkstra(String sessionId, String G, String weight, Object src, Object dst, String parent, String parent_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p2_single_source_single_destination_bidirectional_dijkstra",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(weight), Argument.createNodeIdInArg(src), Argument.createNodeIdInArg(dst), Argument.createNodePropertyArg(parent), Argument.createNodePropertyArg(parent_edge) },
        Boolean.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * Same argument list and Integer result as pgxBuiltinS15aReachability; only the name string
   * differs.
   */
  public synchronized PgxFuture<Integer> pgxBuiltinS15bReachabilityUndirected(String sessionId, String G, Object source, Object dest, int maxHops) {
    return runAnalysis(
        sessionId, "pgx_builtin_s15b_reachability_undirected",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(source), Argument.createNodeIdInArg(dest), Argument.createIntInArg(maxHops) },
        Integer.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * filter and navigator are both VertexFilter objects, and both go through
   * createGenericFilterArg, so array position alone distinguishes them. init_with_inf is a boolean
   * passed by value.
   */
  public synchronized PgxFuture<Void> pgxBuiltinO1FilteredBfs(String sessionId, String G, Object root, boolean init_with_inf, VertexFilter filter, VertexFilter navigator, int max_depth, String dist, String parent) {
    return runAnalysis(
        sessionId, "pgx_builtin_o1_filtered_bfs",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(root), Argument.createBooleanInArg(init_with_inf), Argument.createGenericFilterArg(filter), Argument.createGenericFilterArg(navigator), Argument.createIntInArg(max_depth), Argument.createNodePropertyArg(dist), Argument.createNodePropertyArg(parent) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * The by-value arguments run tol, damp, max_iter, norm, matching the parameter order. norm is a
   * boolean wrapped with createBooleanInArg.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK1aPagerank(String sessionId, String G, double tol, double damp, int max_iter, boolean norm, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k1a_pagerank",
        new Argument[] { Argument.createGraphArg(G), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createBooleanInArg(norm), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Takes only the graph and the vertex property name bc, and returns no value.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK3aNodeBetweennessCentrality(String sessionId, String G, String bc) {
    return runAnalysis(
        sessionId, "pgx_builtin_k3a_node_betweenness_centrality",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(bc) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same sequence as pgxBuiltinK1aPagerank with one extra entry, the edge property weight,
   * inserted before rank.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK1cPagerankWeighted(String sessionId, String G, double tol, double damp, int max_iter, boolean norm, String weight, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k1c_pagerank_weighted",
        new Argument[] { Argument.createGraphArg(G), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createBooleanInArg(norm), Argument.createEdgePropertyArg(weight), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * distribution names a map, wrapped with createMapArg, and the call is submitted as SEQUENTIAL.
   * pgxBuiltinS7InDegreeDistribution has the same shape.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS6OutDegreeDistribution(String sessionId, String G, String distribution) {
    return runAnalysis(
        sessionId, "pgx_builtin_s6_out_degree_distribution",
        new Argument[] { Argument.createGraphArg(G), Argument.createMapArg(distribution) },
        Void.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * A single vertex id v follows the graph. The rest keeps the order tol, damp, max_iter, norm,
   * rank used by pgxBuiltinK1aPagerank.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK2PersonalizedPagerank(String sessionId, String G, Object v, double tol, double damp, int max_iter, boolean norm, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k2_personalized_pagerank",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(v), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createBooleanInArg(norm), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * max_iter is the only by-value argument and label names a vertex property. The Long result
   * comes back through the future.
   */
  public synchronized PgxFuture<Long> pgxBuiltinC1CommunityDetectionLabelPropagation(String sessionId, String G, int max_iter, String label) {
    return runAnalysis(
        sessionId, "pgx_builtin_c1_community_detection_label_propagation",
        new Argument[] { Argument.createGraphArg(G), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(label) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same arguments as pgxBuiltinP3SingleSourceAllDestinationsBellmanFord, with len as an edge
   * property placed before root; only the name string differs.
   */
  public synchronized PgxFuture<Void> pgxBuiltinP3rSingleSourceAllDestinationsBellmanFordReverse(String sessionId, String G, String len, Object root, String dist, String prev, String prev_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p3r_single_source_all_destinations_bellman_ford_reverse",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(len), Argument.createNodeIdInArg(root), Argument.createNodePropertyArg(dist), Argument.createNodePropertyArg(prev), Argument.createNodePropertyArg(prev_edge) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * num_seeds is an int passed by value. pgxBuiltinK3cApproxNodeBetweennessCentralityFromSeeds
   * instead takes the name of a seed collection.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK3bApproxNodeBetweennessCentrality(String sessionId, String G, int num_seeds, String bc) {
    return runAnalysis(
        sessionId, "pgx_builtin_k3b_approx_node_betweenness_centrality",
        new Argument[] { Argument.createGraphArg(G), Argument.createIntInArg(num_seeds), Argument.createNodePropertyArg(bc) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same as pgxBuiltinK1aPagerank without the norm boolean, so rank directly follows max_iter.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK1bPagerankApproximate(String sessionId, String G, double tol, double damp, int max_iter, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k1b_pagerank_approximate",
        new Argument[] { Argument.createGraphArg(G), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * seeds is a collection name, where pgxBuiltinK3bApproxNodeBetweennessCentrality takes an int
   * count.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK3cApproxNodeBetweennessCentralityFromSeeds(String sessionId, String G, String seeds, String bc) {
    return runAnalysis(
        sessionId, "pgx_builtin_k3c_approx_node_betweenness_centrality_from_seeds",
        new Argument[] { Argument.createGraphArg(G), Argument.createCollectionArg(seeds), Argument.createNodePropertyArg(bc) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * comp_id names a vertex property. The Long result arrives through the future.
   */
  public synchronized PgxFuture<Long> pgxBuiltinG3WeaklyConnectedComponents(String sessionId, String G, String comp_id) {
    return runAnalysis(
        sessionId, "pgx_builtin_g3_weakly_connected_components",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(comp_id) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * source is a String naming a collection, wrapped with createCollectionArg. This differs from
   * pgxBuiltinK2PersonalizedPagerank, which takes a single Object id.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK2bPersonalizedPagerankFromSet(String sessionId, String G, String source, double tol, double damp, int max_iter, boolean norm, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k2b_personalized_pagerank_from_set",
        new Argument[] { Argument.createGraphArg(G), Argument.createCollectionArg(source), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createBooleanInArg(norm), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * diameterOn is a boolean by value and eccentricity names a vertex property. The future yields
   * an Integer.
   */
  public synchronized PgxFuture<Integer> pgxBuiltinS11Diameter(String sessionId, String G, boolean diameterOn, String eccentricity) {
    return runAnalysis(
        sessionId, "pgx_builtin_s11_diameter",
        new Argument[] { Argument.createGraphArg(G), Argument.createBooleanInArg(diameterOn), Argument.createNodePropertyArg(eccentricity) },
        Integer.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Starts from a collection like pgxBuiltinK2bPersonalizedPagerankFromSet, and adds the edge
   * property weight before rank.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK2dPersonalizedWeightedPagerankFromSet(String sessionId, String G, String source, double tol, double damp, int max_iter, boolean norm, String weight, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k2d_personalized_weighted_pagerank_from_set",
        new Argument[] { Argument.createGraphArg(G), Argument.createCollectionArg(source), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createBooleanInArg(norm), Argument.createEdgePropertyArg(weight), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * The collection source comes first, then is_left. damp precedes tol here, the reverse of the
   * PageRank-named methods where tol comes first.
   */
  public synchronized PgxFuture<Void> pgxBuiltinR3PersonalizedSalsaFromSet(String sessionId, String G, String source, String is_left, double damp, double tol, int max_iter, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_r3_personalized_salsa_from_set",
        new Argument[] { Argument.createGraphArg(G), Argument.createCollectionArg(source), Argument.createNodePropertyArg(is_left), Argument.createDoubleInArg(damp), Argument.createDoubleInArg(tol), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * The vertex property rank is passed right after the graph, ahead of the edge property weight.
   * Then come the doubles tau and tol, the int max_iter and the vertex property module. The result
   * is a Long.
   */
  public synchronized PgxFuture<Long> pgxBuiltinC3Infomap(String sessionId, String G, String rank, String weight, double tau, double tol, int max_iter, String module) {
    return runAnalysis(
        sessionId, "pgx_builtin_c3_infomap",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(rank), Argument.createEdgePropertyArg(weight), Argument.createDoubleInArg(tau), Argument.createDoubleInArg(tol), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(module) },
        Long.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * in_mst goes through createEdgePropertyArg, so it names an edge property, not a vertex one. The
   * future yields a Double.
   */
  public synchronized PgxFuture<Double> pgxBuiltinA1Prim(String sessionId, String G, String weight, String in_mst) {
    return runAnalysis(
        sessionId, "pgx_builtin_a1_prim",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(weight), Argument.createEdgePropertyArg(in_mst) },
        Double.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same arguments and Long result as pgxBuiltinG2aStronglyConnectedComponentsKosaraju, but
   * submitted as SEQUENTIAL.
   */
  public synchronized PgxFuture<Long> pgxBuiltinG2bStronglyConnectedComponentsTarjan(String sessionId, String G, String scc) {
    return runAnalysis(
        sessionId, "pgx_builtin_g2b_strongly_connected_components_tarjan",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(scc) },
        Long.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * auth precedes hub, and both are String vertex property names. A call site that swaps them
   * still compiles.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK5Hits(String sessionId, String G, int max_iter, String auth, String hub) {
    return runAnalysis(
        sessionId, "pgx_builtin_k5_hits",
        new Argument[] { Argument.createGraphArg(G), Argument.createIntInArg(max_iter), Argument.createNodePropertyArg(auth), Argument.createNodePropertyArg(hub) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * A single vertex id v follows the graph. weight is inserted as an edge property before rank,
   * mirroring pgxBuiltinK1cPagerankWeighted.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK2cPersonalizedWeightedPagerank(String sessionId, String G, Object v, double tol, double damp, int max_iter, boolean norm, String weight, String rank) {
    return runAnalysis(
        sessionId, "pgx_builtin_k2c_personalized_weighted_pagerank",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(v), Argument.createDoubleInArg(tol), Argument.createDoubleInArg(damp), Argument.createIntInArg(max_iter), Argument.createBooleanInArg(norm), Argument.createEdgePropertyArg(weight), Argument.createNodePropertyArg(rank) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * No output property is passed. member names a vertex property and num is a long, and the Double
   * comes back through the future.
   */
  public synchronized PgxFuture<Double> pgxBuiltinS3Conductance(String sessionId, String G, String member, long num) {
    return runAnalysis(
        sessionId, "pgx_builtin_s3_conductance",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(member), Argument.createLongInArg(num) },
        Double.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Takes only the graph and the vertex property name lcc, and returns no value.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS13LocalClusteringCoefficient(String sessionId, String G, String lcc) {
    return runAnalysis(
        sessionId, "pgx_builtin_s13_local_clustering_coefficient",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(lcc) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * use_l2norm and use_inEdges are adjacent booleans passed by value, so swapping them at a call
   * site compiles unnoticed. max_diff is a double placed between max_iter and the booleans.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK6EigenvectorCentrality(String sessionId, String G, int max_iter, double max_diff, boolean use_l2norm, boolean use_inEdges, String ec) {
    return runAnalysis(
        sessionId, "pgx_builtin_k6_eigenvector_centrality",
        new Argument[] { Argument.createGraphArg(G), Argument.createIntInArg(max_iter), Argument.createDoubleInArg(max_diff), Argument.createBooleanInArg(use_l2norm), Argument.createBooleanInArg(use_inEdges), Argument.createNodePropertyArg(ec) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Returns a Boolean while also naming the vertex property cc.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinK4aClosenessCentralityUnitLength(String sessionId, String G, String cc) {
    return runAnalysis(
        sessionId, "pgx_builtin_k4a_closeness_centrality_unit_length",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(cc) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Like pgxBuiltinP1aSingleSourceSingleDestinationDijkstra, with a GraphFilter inserted between
   * dest and parent. Both variants are submitted as SEQUENTIAL.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinP1bSingleSourceSingleDestinationFilteredDijkstra(String sessionId, String G, String weight, Object root, Object dest, GraphFilter filter, String parent, String parent_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p1b_single_source_single_destination_filtered_dijkstra",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(weight), Argument.createNodeIdInArg(root), Argument.createNodeIdInArg(dest), Argument.createGenericFilterArg(filter), Argument.createNodePropertyArg(parent), Argument.createNodePropertyArg(parent_edge) },
        Boolean.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * source is a collection name and top_sched a vertex property name. No value is returned.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS16bTopologicalSchedule(String sessionId, String G, String source, String top_sched) {
    return runAnalysis(
        sessionId, "pgx_builtin_s16b_topological_schedule",
        new Argument[] { Argument.createGraphArg(G), Argument.createCollectionArg(source), Argument.createNodePropertyArg(top_sched) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same shape as pgxBuiltinS6OutDegreeDistribution: a map name and a SEQUENTIAL submission.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS7InDegreeDistribution(String sessionId, String G, String distribution) {
    return runAnalysis(
        sessionId, "pgx_builtin_s7_in_degree_distribution",
        new Argument[] { Argument.createGraphArg(G), Argument.createMapArg(distribution) },
        Void.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * Argument list identical to pgxBuiltinO1FilteredBfs; only the name string differs.
   */
  public synchronized PgxFuture<Void> pgxBuiltinO2FilteredDfs(String sessionId, String G, Object root, boolean init_with_inf, VertexFilter filter, VertexFilter navigator, int max_depth, String dist, String parent) {
    return runAnalysis(
        sessionId, "pgx_builtin_o2_filtered_dfs",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(root), Argument.createBooleanInArg(init_with_inf), Argument.createGenericFilterArg(filter), Argument.createGenericFilterArg(navigator), Argument.createIntInArg(max_depth), Argument.createNodePropertyArg(dist), Argument.createNodePropertyArg(parent) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * is_left names a vertex property. The Boolean comes back through the future.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinS10BipartiteCheck(String sessionId, String G, String is_left) {
    return runAnalysis(
        sessionId, "pgx_builtin_s10_bipartite_check",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(is_left) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }
  
  /**
   * len is an edge property placed before the root id. dist, prev and prev_edge are vertex
   * property names.
   */
  public synchronized PgxFuture<Void> pgxBuiltinP3SingleSourceAllDestinationsBellmanFord(String sessionId, String G, String len, Object root, String dist, String prev, String prev_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p3_single_source_all_destinations_bellman_ford",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(len), Argument.createNodeIdInArg(root), Argument.createNodePropertyArg(dist), Argument.createNodePropertyArg(prev), Argument.createNodePropertyArg(prev_edge) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Submitted as SEQUENTIAL. visit_count names a map, making this one of three methods here that
   * use createMapArg, with pgxBuiltinS6OutDegreeDistribution and pgxBuiltinS7InDegreeDistribution.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK8RandomWalkWithRestart(String sessionId, String G, Object source, int length, double reset_prob, String visit_count) {
    return runAnalysis(
        sessionId, "pgx_builtin_k8_random_walk_with_restart",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodeIdInArg(source), Argument.createIntInArg(length), Argument.createDoubleInArg(reset_prob), Argument.createMapArg(visit_count) },
        Void.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * No output property is passed. member names a vertex property and num_comp is a long by value,
   * and the Double comes back through the future.
   */
  public synchronized PgxFuture<Double> pgxBuiltinS4PartitionModularity(String sessionId, String G, String member, long num_comp) {
    return runAnalysis(
        sessionId, "pgx_builtin_s4_partition_modularity",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(member), Argument.createLongInArg(num_comp) },
        Double.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Same arguments as pgxBuiltinM1bPropertyCountInt; only the name string differs.
   */
  public synchronized PgxFuture<Void> pgxBuiltinM1aPropertyCountLong(String sessionId, String G, String property, String propertyCount) {
    return runAnalysis(
        sessionId, "pgx_builtin_m1a_property_count_long",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(property), Argument.createNodePropertyArg(propertyCount) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Takes only the graph and the vertex property name ic, and returns no value.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK7bIndegreeCentrality(String sessionId, String G, String ic) {
    return runAnalysis(
        sessionId, "pgx_builtin_k7b_indegree_centrality",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(ic) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * weight is an edge property and cc a vertex property. The result is a Boolean.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinK4bClosenessCentralityDoubleLength(String sessionId, String G, String weight, String cc) {
    return runAnalysis(
        sessionId, "pgx_builtin_k4b_closeness_centrality_double_length",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(weight), Argument.createNodePropertyArg(cc) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * top_order names a vertex property. The Boolean comes back through the future.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinS16aTopologicalSort(String sessionId, String G, String top_order) {
    return runAnalysis(
        sessionId, "pgx_builtin_s16a_topological_sort",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(top_order) },
        Boolean.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * periphery is a collection name, not a property. peripheryOn is a boolean passed by value.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS12Periphery(String sessionId, String G, boolean peripheryOn, String periphery) {
    return runAnalysis(
        sessionId, "pgx_builtin_s12_periphery",
        new Argument[] { Argument.createGraphArg(G), Argument.createBooleanInArg(peripheryOn), Argument.createCollectionArg(periphery) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * aa goes through createEdgePropertyArg, so it names an edge property, not a vertex one.
   */
  public synchronized PgxFuture<Void> pgxBuiltinS2AdamicAdarCounting(String sessionId, String G, String aa) {
    return runAnalysis(
        sessionId, "pgx_builtin_s2_adamic_adar_counting",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(aa) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Submitted as SEQUENTIAL. root and dest are Object ids, placed after the edge property weight.
   */
  public synchronized PgxFuture<Boolean> pgxBuiltinP1aSingleSourceSingleDestinationDijkstra(String sessionId, String G, String weight, Object root, Object dest, String parent, String parent_edge) {
    return runAnalysis(
        sessionId, "pgx_builtin_p1a_single_source_single_destination_dijkstra",
        new Argument[] { Argument.createGraphArg(G), Argument.createEdgePropertyArg(weight), Argument.createNodeIdInArg(root), Argument.createNodeIdInArg(dest), Argument.createNodePropertyArg(parent), Argument.createNodePropertyArg(parent_edge) },
        Boolean.class, ParallelismCharacteristic.SEQUENTIAL
    );
  }

  /**
   * The ten entries include three consecutive doubles (learning_rate, change_per_step, lambda) and
   * two consecutive ints (max_step, vector_length). Either group can be misordered at a call site
   * without a compile error. The result is a Double.
   */
  public synchronized PgxFuture<Double> pgxBuiltinR2aMatrixFactorizationTraining(String sessionId, String G, String is_left, String weight, double learning_rate, double change_per_step, double lambda, int max_step, int vector_length, String dest_property) {
    return runAnalysis(
        sessionId, "pgx_builtin_r2a_matrix_factorization_training",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(is_left), Argument.createEdgePropertyArg(weight), Argument.createDoubleInArg(learning_rate), Argument.createDoubleInArg(change_per_step), Argument.createDoubleInArg(lambda), Argument.createIntInArg(max_step), Argument.createIntInArg(vector_length), Argument.createNodePropertyArg(dest_property) },
        Double.class, ParallelismCharacteristic.PARALLEL
    );
  }

  /**
   * Takes only the graph and the vertex property name oc, and returns no value.
   */
  public synchronized PgxFuture<Void> pgxBuiltinK7aOutdegreeCentrality(String sessionId, String G, String oc) {
    return runAnalysis(
        sessionId, "pgx_builtin_k7a_outdegree_centrality",
        new Argument[] { Argument.createGraphArg(G), Argument.createNodePropertyArg(oc) },
        Void.class, ParallelismCharacteristic.PARALLEL
    );
  }

}
