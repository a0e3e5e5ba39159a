/*
 * Declares asynchronous calls that return proxies over component partitions, single paths and
 * all-path results for a named graph in a session.
 */
package oracle.pgx.api.internal;

import oracle.pgx.api.PgxFuture;

public interface CoreProxyApi {

    PgxFuture<ComponentsProxy> getComponentsProxy(String sessionId, String graphName, String partitionName,
                                                            long initialSize);


    PgxFuture<PathProxy> getPathProxy(String sessionId, String graphName,
                                      Object source,
                                      Object destination, String costPropertyName,
                                      String searchDirectionInbound, String allowedAdjacencies);

    /**
     * Shorter getPathProxy overload that takes two strings instead of source, destination, cost
     * property and search settings.
     */
    PgxFuture<PathProxy> getPathProxy(String sessionId, String graphName,
                                      String oneOf, String twoOf);

    PgxFuture<AllPathsProxy> getAllPathsProxy(String sessionId, String graphName, Object source,
                                                        String outputProperty,
                                                        String costPropertyName, String searchDirection,
                                                        String allowedAdjacencies);
}
