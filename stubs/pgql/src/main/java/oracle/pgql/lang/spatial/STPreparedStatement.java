/*
 * Stand-in for the query-language (PGQL) library's spatial prepared-statement interface, which is outside code that is
 * not available here: the point setter that the graph client's PgxPreparedStatementImpl implements.
 */
package oracle.pgql.lang.spatial;

import oracle.pgql.lang.PgqlException;

/**
 * Binding of spatial values to a prepared statement.
 */
public interface STPreparedStatement {

  void setPoint2D(int parameterIndex, Point2D x) throws PgqlException;
}
