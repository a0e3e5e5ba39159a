/*
 * Stand-in for the query-language (PGQL) library's prepared-statement interface, which is outside code that is not
 * available here: the run, bind setters and close that the graph client's PgxPreparedStatementImpl implements.
 */
package oracle.pgql.lang;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.List;

/**
 * A PGQL statement whose bind variables ({@code ?}, numbered from 1) are set before it runs.
 */
public interface PreparedStatement {

  /**
   * Runs the statement with the bind values set so far.
   *
   * @return the result set
   * @throws PgqlException if the statement cannot run
   */
  ResultSet executeQuery() throws PgqlException;

  void setBoolean(int parameterIndex, boolean x) throws PgqlException;

  void setDouble(int parameterIndex, double x) throws PgqlException;

  void setFloat(int parameterIndex, float x) throws PgqlException;

  void setInt(int parameterIndex, int x) throws PgqlException;

  void setLong(int parameterIndex, long x) throws PgqlException;

  void setString(int parameterIndex, String x) throws PgqlException;

  void setDate(int parameterIndex, LocalDate x) throws PgqlException;

  void setTime(int parameterIndex, LocalTime x) throws PgqlException;

  void setTimestamp(int parameterIndex, LocalDateTime x) throws PgqlException;

  void setTimeWithTimezone(int parameterIndex, OffsetTime x) throws PgqlException;

  void setTimestampWithTimezone(int parameterIndex, OffsetDateTime x) throws PgqlException;

  void setArray(int parameterIndex, List<?> x) throws PgqlException;

  void close() throws PgqlException;
}
