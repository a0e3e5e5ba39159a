package oracle.pgx.api.internal;

/**
 * This is an interface intended to expose all Core functionality to the user, such as session creation and
 * publishing/storing graphs
 */
public interface Core extends CoreSessionApi,
    CoreGraphPersistenceApi,
    CoreFrameApi,
    CoreGraphTopologyApi,
    CoreGraphPropertyApi,
    CoreScalarApi,
    CoreCollectionApi,
    CoreMapApi,
    CoreGraphMutationsApi,
    CoreAnalysisApi,
    CorePgqlApi,
    CoreProxyApi,
    CoreMlLibApi {

  /**
   * The server base as a String, unlike the URI returned by the proxies' getBaseUri.
   */
  String getBaseUrl();
}
