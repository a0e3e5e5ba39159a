/*
 * Stand-in for the query-language (PGQL) library's spatial result-access interface, which is outside code that is not
 * available here. No member of it is called through this type.
 */
package oracle.pgql.lang.spatial;

/**
 * Access to spatial values of a query result.
 */
public interface STResultAccess {
}
