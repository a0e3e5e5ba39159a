/*
 * Works in one direction per instance, chosen by the constructor. An instance built with a results
 * map can only marshal: it stores the result set in that map under its id and sends a small
 * summary. An instance built with a session id and factory can only unmarshal: it turns that
 * summary into a remote result set proxy. Calling the other direction throws
 * IllegalStateException.
 */
package oracle.pgx.common.marshalers;

import java.io.IOException;
import java.util.Map;

import oracle.pgx.api.internal.PgqlResultProxy;
import oracle.pgx.api.internal.PgqlResultSetProxy;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.PaginatedPgqlResultSetProxy;
import oracle.pgx.common.util.RemotePgqlResultSetProxyFactory;

public class PgqlResultSetMarshaler implements Marshaler<PgqlResultSetProxy> {

  private final String sessionId;
  private final RemotePgqlResultSetProxyFactory factory;
  /**
   * Filled by marshal and keyed by result set id; the caller that passed it in shares the same
   * map.
   */
  private final Map<String, PaginatedPgqlResultSetProxy> resultsMap;

  public PgqlResultSetMarshaler(Map<String, PaginatedPgqlResultSetProxy> resultsMap) {
    this(null, null, resultsMap);
  }

  public PgqlResultSetMarshaler(final String sessionId,
      final RemotePgqlResultSetProxyFactory factory) {
    this(sessionId, factory, null);
  }

  protected PgqlResultSetMarshaler(final String sessionId,
      final RemotePgqlResultSetProxyFactory factory,
      final Map<String, PaginatedPgqlResultSetProxy> resultsMap) {
    this.sessionId = sessionId;
    this.factory = factory;
    this.resultsMap = resultsMap;
  }

  @Override
  public String marshal(PgqlResultSetProxy rs) throws IOException {
    if (resultsMap == null) {
      throw new IllegalStateException("resultsMap is NULL");
    }

    // For a null result set this no-arg summary is sent as-is and nothing is stored in the map.
    PgqlResultProxy proxy = new PgqlResultProxy();

    boolean exists = rs != null;
    if (exists == true) {
      // Stored before the reply is built, wrapped for paging; an id already in the map has its
      // entry replaced.
      resultsMap.put(rs.getId(), new PaginatedPgqlResultSetProxy(rs));

      proxy = new PgqlResultProxy(exists, rs.getGraphName(), rs.getId(), rs.getNumResults(),
          rs.getBaseUri());
    }

    return JsonUtil.toJson(proxy);
  }

  @Override
  public PgqlResultSetProxy unmarshal(String json) throws IOException {
    if (sessionId == null) {
      throw new IllegalStateException("sessionId is NULL");
    }
    if (factory == null) {
      throw new IllegalStateException("factory is NULL");
    }

    PgqlResultProxy proxy = JsonUtil.fromJson(json, PgqlResultProxy.class);

    // A summary with exists false becomes null, matching how marshal handles a null result set.
    if (proxy.getExists() == false) {
      return null;
    }

    PgqlResultSetProxy resultSet = factory.createPgqlResultSetProxy(sessionId,
        proxy.getResultSetId(), proxy.getGraphName(), proxy.getNumResults());

    return resultSet;
  }

}
