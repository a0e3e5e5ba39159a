/*
 * Stand-in for the query-language (PGQL) library's spatial result-access interface, which is outside code that is not
 * available here: a supertype the client's types name; no caller uses a member of it.
 */
package oracle.pgql.lang.spatial;

/**
 * Access to spatial values of a query result.
 */
public interface STResultAccess {
}
