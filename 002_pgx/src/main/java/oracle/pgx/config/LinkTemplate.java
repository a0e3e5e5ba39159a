/*
 * Each constant pairs an endpoint with one relative path template. generateUrl trims trailing
 * slashes from the base, then walks the template from left to right, copying the literal text and
 * putting the next encoded argument in place of each placeholder. generateLink wraps the same
 * string in a URI. A constant holds nothing but its path.
 */
package oracle.pgx.config;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

/**
 * REST endpoint templates of the graph server.
 *
 * <p>Layout rule: every template is a path relative to the server base URL {@code B} (the cleaned base URL of the
 * client config, no trailing slash). Core endpoints live under {@code B/core/v1/...}, control (administration)
 * endpoints under {@code B/control/v1/...}. Each {@code {}} in a path is a placeholder; the placeholders are filled
 * from the arguments given after the base URI, in order. Each argument is URL-encoded as one path segment (UTF-8,
 * space as {@code %20}; letters, digits and {@code . - * _} stay as they are). Arguments beyond the number of
 * placeholders are ignored; fewer arguments than placeholders is an error. Example:
 * {@code VERTEX_SELF.generateUrl(URI.create("http://localhost:7007"), "g", "5")} gives
 * {@code http://localhost:7007/core/v1/graphs/g/vertices/5}.</p>
 *
 * <p>Query parameters (entity type, id type, paging {@code start}/{@code size}, ...) are not part of the templates;
 * callers add them.</p>
 */
public enum LinkTemplate {

  // ---- control (administration)
  SESSION_SELF("/control/v1/sessions/{}"),
  SESSIONS_INFOS("/control/v1/sessions"),
  ENGINE_IS_RUNNING("/control/v1/isRunning"),
  START_ENGINE("/control/v1/start"),
  SHUTDOWN_ENGINE("/control/v1/shutdown"),
  PGX_CONFIG("/control/v1/config"),
  PRELOADED_GRAPH("/control/v1/preloadedGraphs/{}"),
  SHARED_GRAPHS("/control/v1/graphs"),
  SHARED_GRAPH_INFO("/control/v1/graphs/{}"),
  /**
   * Takes two arguments in order: the first fills the segment after sessions, the second the
   * segment after graphs. Swapping them still builds a URL without error.
   */
  GRAPH_INFO("/control/v1/sessions/{}/graphs/{}"),
  MEMORY_INFO("/control/v1/memory"),
  THREAD_POOL_INFO("/control/v1/pools/info"),
  THREAD_POOL_RESIZE("/control/v1/pools/resize"),
  SERVER_STATE("/control/v1/state"),
  PIN_GRAPH("/control/v1/pinnedGraphs"),
  DEMOTE_GRAPH("/control/v1/pinnedGraphs/demote"),

  // ---- sessions
  SESSIONS("/core/v1/sessions"),
  /**
   * No placeholder: nothing that names a session is part of this path.
   */
  DESTROY_SESSION("/core/v1/session"),

  // ---- graphs
  LOAD_GRAPH("/core/v1/graphs/load"),
  DESCRIBE_GRAPH("/core/v1/graphs/describe"),
  BUILD_GRAPH("/core/v1/graphs/build"),
  CREATE_GRAPH_FROM_FRAMES("/core/v1/graphs/fromFrames"),
  GRAPHS_SELF("/core/v1/graphs"),
  GRAPH_SELF("/core/v1/graphs/{}"),
  REFRESH_GRAPH("/core/v1/graphs/{}/refresh"),
  IS_FRESH_GRAPH("/core/v1/graphs/{}/isFresh"),
  LOOK_UP_SNAPSHOTS("/core/v1/snapshots"),
  /**
   * Two arguments: the graph segment first, then the snapshot segment.
   */
  SNAPSHOT_SELF("/core/v1/graphs/{}/snapshots/{}"),
  SNAPSHOT_CHECKOUT("/core/v1/graphs/{}/snapshots/{}/checkout"),
  STORE("/core/v1/graphs/{}/store"),
  RENAME_GRAPH("/core/v1/graphs/{}/name"),
  PUBLISH_GRAPH("/core/v1/graphs/{}/publish"),
  GRAPH_IS_PUBLISHED("/core/v1/graphs/{}/isPublished"),
  CLONE("/core/v1/graphs/{}/clone"),
  FROM_FILTER_SUBGRAPHS("/core/v1/graphs/{}/filteredSubgraphs"),
  UNDIRECT("/core/v1/graphs/{}/undirect"),
  TRANSPOSE("/core/v1/graphs/{}/transpose"),
  SIMPLIFY("/core/v1/graphs/{}/simplify"),
  SORT_BY_DEGREE("/core/v1/graphs/{}/sortByDegree"),
  BIPARTITE_SUBGRAPHS("/core/v1/graphs/{}/bipartiteSubgraphs"),
  SPARSIFIED_SUBGRAPHS("/core/v1/graphs/{}/sparsifiedSubgraphs"),
  CHANGES("/core/v1/changes"),
  LISTENERS("/core/v1/listeners"),

  // ---- vertices and edges
  VERTEX_SELF("/core/v1/graphs/{}/vertices/{}"),
  VERTEX_NEIGHBORS("/core/v1/graphs/{}/vertices/{}/neighbors"),
  CONNECTED_EDGES("/core/v1/graphs/{}/vertices/{}/edges"),
  EDGE_COUNT("/core/v1/graphs/{}/vertices/{}/edgeCount"),
  VERTEX_LABEL_SELF("/core/v1/graphs/{}/vertices/{}/labels"),
  EDGE_SELF("/core/v1/graphs/{}/edges/{}"),
  VERTEX_FROM_EDGE("/core/v1/graphs/{}/edges/{}/vertex"),
  EDGE_LABEL_SELF("/core/v1/graphs/{}/edges/{}/label"),
  EXISTS("/core/v1/graphs/{}/exists"),
  RANDOM_ENTITY("/core/v1/graphs/{}/randomEntity"),

  // ---- properties
  PROPERTIES_SELF("/core/v1/graphs/{}/properties"),
  COMBINE_PROPERTIES("/core/v1/graphs/{}/combinedProperties"),
  PROPERTY_SELF("/core/v1/graphs/{}/properties/{}"),
  PROPERTY_VALUES("/core/v1/graphs/{}/properties/{}/values"),
  /**
   * Three placeholders; arguments "g", "age", "5" give ".../graphs/g/properties/age/values/5".
   */
  PROPERTY_VALUE_SELF("/core/v1/graphs/{}/properties/{}/values/{}"),
  PROPERTY_FILL("/core/v1/graphs/{}/properties/{}/fill"),
  PROPERTY_NAME("/core/v1/graphs/{}/properties/{}/name"),
  PROPERTY_CLONE("/core/v1/graphs/{}/properties/{}/clone"),
  PROPERTY_EXPAND("/core/v1/graphs/{}/properties/{}/expand"),
  PUBLISH_PROPERTY("/core/v1/graphs/{}/properties/{}/publish"),
  PROPERTY_IS_PUBLISHED("/core/v1/graphs/{}/properties/{}/isPublished"),
  PROPERTY_PROXIES_SELF("/core/v1/propertyProxies"),
  PROPERTY_PROXY_SELF("/core/v1/propertyProxies/{}"),
  PROPERTY_PROXY_VALUES("/core/v1/propertyProxies/{}/values"),
  PROPERTY_PROXY_TOPK("/core/v1/propertyProxies/{}/topKValues"),
  PROPERTY_PROXY_BOTTOMK("/core/v1/propertyProxies/{}/bottomKValues"),

  // ---- scalars
  SCALARS_SELF("/core/v1/scalars"),
  SCALAR_SELF("/core/v1/scalars/{}"),
  SCALAR_VALUE_SELF("/core/v1/scalars/{}/value"),

  // ---- collections and components
  COLLECTIONS_SELF("/core/v1/collections"),
  COLLECTION_INFO_SELF("/core/v1/collections/{}"),
  COLLECTION_ELEMENTS("/core/v1/collections/{}/elements"),
  COLLECTION_ADD_ELEMENTS("/core/v1/collections/{}/elements/add"),
  COLLECTION_REMOVE_ELEMENTS("/core/v1/collections/{}/elements/remove"),
  COLLECTION_CONTAINS("/core/v1/collections/{}/contains"),
  COLLECTION_CLONE("/core/v1/collections/{}/clone"),
  COLLECTION_TO_MUTABLE("/core/v1/collections/{}/mutableCopy"),
  COLLECTION_IS_MUTABLE("/core/v1/collections/{}/isMutable"),
  COLLECTION_PROXIES_SELF("/core/v1/collectionProxies"),
  COLLECTION_PROXY_SELF("/core/v1/collectionProxies/{}"),
  COLLECTION_PROXY_ELEMENTS("/core/v1/collectionProxies/{}/elements"),
  COMPONENTS_PROXIES_SELF("/core/v1/componentsProxies"),
  COMPONENTS_PROXY_SELF("/core/v1/componentsProxies/{}"),
  COMPONENT_STORAGE_SELF("/core/v1/components/{}"),
  /**
   * Two placeholders separated only by "/". The scan handles this because from moves past each
   * placeholder before looking for the next.
   */
  COMPONENT_CONTAINS("/core/v1/components/{}/{}/contains"),

  // ---- maps
  MAPS_SELF("/core/v1/maps"),
  MAP_SELF("/core/v1/maps/{}"),
  MAP_ENTRIES("/core/v1/maps/{}/entries"),
  MAP_ENTRY_SELF("/core/v1/maps/{}/entries/{}"),
  MAP_EXTRACT_TOPK("/core/v1/maps/{}/topK"),
  MAP_PROXIES_SELF("/core/v1/mapProxies"),
  MAP_PROXY_SELF("/core/v1/mapProxies/{}"),
  MAP_PROXY_ENTRIES("/core/v1/mapProxies/{}/entries"),
  MAP_PROXY_KEYS("/core/v1/mapProxies/{}/keys"),
  /**
   * The key becomes a path segment, so encoding keeps it whole: the key "a/b" is sent as "a%2Fb",
   * one segment rather than two.
   */
  MAP_PROXY_KEY("/core/v1/mapProxies/{}/keys/{}"),
  MAP_PROXY_VALUE("/core/v1/mapProxies/{}/keys/{}/value"),

  // ---- compiled programs and paths
  COMPILE_PROGRAM("/core/v1/compileProgram"),
  ANALYSES_SELF("/core/v1/analyses"),
  ANALYSES_IDS_SELF("/core/v1/analysisIds"),
  ANALYSIS_SELF("/core/v1/analyses/{}"),
  ANALYSIS_RUN("/core/v1/analyses/{}/run"),
  COMPUTE_PATH("/core/v1/graphs/{}/path"),
  ALLPATH_PROXIES_SELF("/core/v1/allPathsProxies"),
  ALLPATH_PROXY_SELF("/core/v1/allPathsProxies/{}"),
  /**
   * Two arguments: the proxy segment first, then the path segment.
   */
  ALLPATH_PROXY_PATH_SELF("/core/v1/allPathsProxies/{}/paths/{}"),

  // ---- PGQL
  PGQL_RUN("/core/v1/pgql/run"),
  PGQL_PREPARE("/core/v1/pgql/prepare"),
  PGQL_EXPLAIN("/core/v1/pgql/explain"),
  PGQL_RESULT_PROXIES("/core/v1/pgqlProxies"),
  PGQL_RESULT_PROXY_SELF("/core/v1/pgqlProxies/{}"),
  PGQL_RESULT_PROXY_ELEMENTS("/core/v1/pgqlProxies/{}/elements"),
  PGQL_RESULT_PROXY_RESULTS("/core/v1/pgqlProxies/{}/results"),
  PGQL_RESULT_PROXY_TO_FRAME("/core/v1/pgqlProxies/{}/frame"),
  PGQL_QUERY_RESULT_SELF("/core/v1/pgqlResults/{}"),
  PGQL_PREPARED_STATEMENT("/core/v1/preparedStatements/{}"),
  PGQL_PREPARED_STATEMENT_EXECUTE("/core/v1/preparedStatements/{}/execute"),

  // ---- frames
  LOAD_FRAME("/core/v1/frames/load"),
  FRAME_SELF("/core/v1/frames/{}"),
  STORE_FRAME("/core/v1/frames/{}/store"),
  SELECT_FRAME("/core/v1/frames/{}/select"),
  FLATTEN_FRAME("/core/v1/frames/{}/flatten"),
  FRAME_HEAD("/core/v1/frames/{}/head"),
  FRAME_TAIL("/core/v1/frames/{}/tail"),
  FRAME_COUNT("/core/v1/frames/{}/count"),
  FRAME_PRINT("/core/v1/frames/{}/print"),
  FRAME_TO_PGQL_RESULTSET("/core/v1/frames/{}/pgqlResultSet"),
  FRAME_COLUMN_SELF("/core/v1/frames/{}/columns/{}"),

  // ---- ML models
  DEEPWALK_MODELS("/core/v1/mlModels/deepWalk"),
  LOAD_DEEPWALK_MODEL("/core/v1/mlModels/deepWalk/load"),
  FIT_DEEPWALK_MODEL("/core/v1/mlModels/deepWalk/{}/fit"),
  COMPUTE_SIMILARS_DEEPWALK_MODEL("/core/v1/mlModels/deepWalk/{}/similars"),
  COMPUTE_SIMILARS_BATCHED_DEEPWALK_MODEL("/core/v1/mlModels/deepWalk/{}/similarsBatched"),
  GET_MODEL_DATA_DEEPWALK_MODEL("/core/v1/mlModels/deepWalk/{}/data"),
  PG2VEC_MODELS("/core/v1/mlModels/pg2vec"),
  LOAD_PG2VEC_MODEL("/core/v1/mlModels/pg2vec/load"),
  FIT_PG2VEC_MODEL("/core/v1/mlModels/pg2vec/{}/fit"),
  COMPUTE_SIMILARS_PG2VEC_MODEL("/core/v1/mlModels/pg2vec/{}/similars"),
  COMPUTE_SIMILARS_BATCHED_PG2VEC_MODEL("/core/v1/mlModels/pg2vec/{}/similarsBatched"),
  INFER_GRAPHLET_PG2VEC_MODEL("/core/v1/mlModels/pg2vec/{}/inferGraphlets"),
  GET_MODEL_DATA_PG2VEC_MODEL("/core/v1/mlModels/pg2vec/{}/data"),
  MLMODEL_SELF("/core/v1/mlModels/{}"),
  /**
   * The last constant ends the list. A new endpoint path must start with "/", because the base
   * loses its trailing slashes and the path is appended directly.
   */
  STORE_MODEL_DATA("/core/v1/mlModels/{}/store");

  /**
   * The two-character marker; after each match, the scan resumes PLACEHOLDER.length() characters
   * later.
   */
  private static final String PLACEHOLDER = "{}";

  private final String path;

  LinkTemplate(String path) {
    this.path = path;
  }

  /**
   * Builds the absolute URL of this endpoint.
   *
   * @param baseUri the server base URL
   * @param params the values of the placeholders, in order
   * @return the URL as a string
   */
  public String generateUrl(URI baseUri, String... params) {
    String base = baseUri.toString();
    while (base.endsWith("/")) {
      base = base.substring(0, base.length() - 1);
    }
    StringBuilder sb = new StringBuilder(base);
    int from = 0;
    int i = 0;
    int at;
    // The search starts at from, so the literal text before each placeholder is copied exactly
    // once.
    while ((at = path.indexOf(PLACEHOLDER, from)) >= 0) {
      // A null varargs array, too few arguments, or a null argument fails with the 1-based
      // placeholder number; VERTEX_SELF given only "g" fails at placeholder 2.
      if (params == null || i >= params.length || params[i] == null) {
        throw new IllegalArgumentException(
            "link template " + name() + " (" + path + ") needs a value for placeholder " + (i + 1));
      }
      // Copies the literal path text from from up to the placeholder, then the encoded argument;
      // i++ moves to the next argument.
      sb.append(path, from, at).append(encode(params[i++]));
      from = at + PLACEHOLDER.length();
    }
    // Appends the text after the last placeholder, such as "/neighbors", or the whole path when
    // there is no placeholder.
    sb.append(path.substring(from));
    return sb.toString();
  }

  /**
   * Builds the absolute URI of this endpoint.
   *
   * @see #generateUrl(URI, String...)
   */
  public URI generateLink(URI baseUri, String... params) {
    // URI.create throws IllegalArgumentException for a string that is not a valid URI. The
    // arguments are encoded, but the base is used as given.
    return URI.create(generateUrl(baseUri, params));
  }

  private static String encode(String segment) {
    try {
      // URLEncoder writes a space as "+", and the replace turns that into "%20". A literal "+" has
      // already become "%2B", so the replace leaves it alone: "a b+c" becomes "a+b%2Bc", then
      // "a%20b%2Bc".
      return URLEncoder.encode(segment, "UTF-8").replace("+", "%20");
    } catch (UnsupportedEncodingException e) {
      // Every Java platform must support UTF-8, so this branch is not expected to run.
      throw new IllegalStateException(e);
    }
  }
}
