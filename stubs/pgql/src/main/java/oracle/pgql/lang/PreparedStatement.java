/*
 * Stand-in for the query-language (PGQL) library's prepared-statement interface, which is outside code that is not
 * available here: the members the graph client's PgxPreparedStatement overrides and its callers use.
 */
package oracle.pgql.lang;

/**
 * A PGQL statement whose bind variables ({@code ?}, numbered from 1) are set before it runs.
 */
public interface PreparedStatement {

  /**
   * Runs the statement with the bind values set so far.
   *
   * @return the result set
   * @throws PgqlException if the statement cannot run
   */
  ResultSet executeQuery() throws PgqlException;

  void setInt(int parameterIndex, int x) throws PgqlException;

  void setString(int parameterIndex, String x) throws PgqlException;

  void close() throws PgqlException;
}
