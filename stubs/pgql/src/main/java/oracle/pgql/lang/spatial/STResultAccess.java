/*
 * Stand-in for the query-language (PGQL) library's spatial result-access interface, which is outside code that is not
 * available here: the point getters that the graph client's PgqlResultSetImpl implements.
 */
package oracle.pgql.lang.spatial;

import oracle.pgql.lang.PgqlException;

/**
 * Access to spatial values of a query result.
 */
public interface STResultAccess {

  Point2D getPoint2D(int elementIdx) throws PgqlException;

  Point2D getPoint2D(String elementName) throws PgqlException;
}
