/*
 * Stand-in for the query-language (PGQL) library's result-set interface, which is outside code that is not available
 * here: the cursor moves and typed getters that the project's callers use on a result set.
 */
package oracle.pgql.lang;

/**
 * The result of a PGQL query: a cursor over its rows (before the first row at the start) and typed getters of the
 * current row's elements, by index (from 1) or by name.
 */
public interface ResultSet {

  boolean last() throws PgqlException;

  boolean next() throws PgqlException;

  Object getObject(int elementIdx) throws PgqlException;

  String getString(int elementIdx) throws PgqlException;

  String getString(String elementName) throws PgqlException;

  Double getDouble(int elementIdx) throws PgqlException;
}
