package oracle.pgx.api.filter;

/**
 * Interface for filters that use a result set in the filter logic.
 */

public interface ResultSetFilter {
  /**
   * Gets the Id of the {@link oracle.pgx.api.PgqlResultSet} object used in the filtering logic.
   *
   * @return
   *  Id of the result set.
   */
  String getResultSetId();

  /**
   * Gets the name of the column containing the nodes or edges identifiers used for the filtering operation.
   *
   * @return
   *  Name of the column used in the filtering process.
   */
  String getColumnName();
}
