/*
 * Stand-in for the query-language (PGQL) library's spatial prepared-statement interface, which is outside code that is
 * not available here: a supertype the client's types name; no caller uses a member of it.
 */
package oracle.pgql.lang.spatial;

/**
 * Binding of spatial values to a prepared statement.
 */
public interface STPreparedStatement {
}
