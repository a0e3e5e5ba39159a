package oracle.pgx.api.filter;

import com.fasterxml.jackson.annotation.JsonCreator;

import oracle.pgx.api.PgqlResultSet;

/**
 * Edge filter based on a column of a {@link oracle.pgx.api.PgqlResultSet}.
 */

public class ResultSetEdgeFilter extends EdgeFilter implements ResultSetFilter {

  private final String resultSetId;
  private final String columnName;

  /**
   * Creates an ResultSetEdgeFilter for the result set passed.
   *
   * @param resultSet
   *  Result set based on which we want to filter.
   * @param columnName
   *  Name of the column on which the filtering is done.
   */
  public ResultSetEdgeFilter(PgqlResultSet resultSet, String columnName) {
    // Only the id of the result set is kept, not the object itself; a null resultSet throws here.
    this(resultSet.getId(), columnName);
  }

  /**
   * Creates an ResultSetEdgeFilter for the result set passed.
   *
   * @param resultSetId
   *  Id of the result set based on which we want to filter.
   * @param columnName
   *  Name of the column on which the filtering is done.
   */
  @JsonCreator
  public ResultSetEdgeFilter(String resultSetId, String columnName) {
    // No expression is passed to the parent and hasExpression reports false; the rows to keep come
    // from the named result-set column instead.
    super(null);
    this.resultSetId = resultSetId;
    this.columnName = columnName;
  }

  @Override
  public String getResultSetId() {
    return resultSetId;
  }

  @Override
  public String getColumnName() {
    return columnName;
  }

  public boolean isResultSetFilter() {
    return true;
  }

  @Override
  public String toString() {
    // The id and column are printed exactly as stored, so either one can appear as "null".
    return "ResultSetEdgeFilter(" + resultSetId + ", " + columnName + ")";
  }

  public boolean hasExpression() {
    return false;
  }
}
