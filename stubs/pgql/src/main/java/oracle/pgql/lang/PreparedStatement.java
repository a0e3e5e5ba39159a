/*
 * Stand-in for the query-language (PGQL) library's prepared-statement interface, which is outside code that is not
 * available here. Only the member the graph client overrides and calls.
 */
package oracle.pgql.lang;

/**
 * A PGQL statement whose bind variables are set before it runs.
 */
public interface PreparedStatement {

  /**
   * Runs the statement with the bind values set so far.
   *
   * @return the result set
   * @throws PgqlException if the statement cannot run
   */
  ResultSet executeQuery() throws PgqlException;
}
