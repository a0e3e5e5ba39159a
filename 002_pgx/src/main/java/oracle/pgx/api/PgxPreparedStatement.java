package oracle.pgx.api;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.PreparedStatement;
import oracle.pgql.lang.spatial.STPreparedStatement;

/**
 * A PGQL prepared statement.
 */
public interface PgxPreparedStatement extends PreparedStatement, STPreparedStatement {

  /**
   * Narrows the return type to PgqlResultSet, so callers get the PGX result set without a cast.
   */
  @Override
  PgqlResultSet executeQuery() throws PgqlException;

  /**
   * Asynchronously executes the statement.
   *
   * @return a future that resolves to the query result
   */
  PgxFuture<PgqlResultSet> executeQueryAsync();

}
