/*
 * Stand-in for the query-language (PGQL) library's spatial prepared-statement interface, which is outside code that is
 * not available here. No member of it is called through this type.
 */
package oracle.pgql.lang.spatial;

/**
 * A prepared statement that takes spatial bind values.
 */
public interface STPreparedStatement {
}
