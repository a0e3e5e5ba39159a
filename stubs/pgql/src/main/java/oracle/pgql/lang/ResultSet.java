/*
 * Stand-in for the query-language (PGQL) library's result-set interface, which is outside code that is not available
 * here. The graph client's PgqlResultSet extends it and declares every member its callers use.
 */
package oracle.pgql.lang;

/**
 * The result of a PGQL query.
 */
public interface ResultSet {
}
