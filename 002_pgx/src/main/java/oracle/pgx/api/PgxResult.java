/*
 * Gives a result row's edge and vertex elements, looked up either by position or by name, and
 * reports failures as PgqlException.
 */
package oracle.pgx.api;

import oracle.pgql.lang.PgqlException;

/**
 * One row of a PGQL result set.
 */
public interface PgxResult {

  PgxEdge getEdge(int elementIdx) throws PgqlException;

  PgxEdge getEdge(String elementName) throws PgqlException;

  <ID extends Comparable<ID>> PgxVertex<ID> getVertex(int elementIdx) throws PgqlException;

  <ID extends Comparable<ID>> PgxVertex<ID> getVertex(String elementName) throws PgqlException;
}
