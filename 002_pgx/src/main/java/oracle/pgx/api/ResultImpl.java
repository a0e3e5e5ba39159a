/*
 * Gives access to one PGQL result row by 1-based element index or by column name, passing each
 * typed read on to a wrapped PgqlResult that uses 0-based indices. Every name-based getter turns
 * the name into a 1-based index through the result set's element map and then calls its
 * index-based overload, which subtracts one again. The map and the wrapped result are set once in
 * the constructor and shared by all getters.
 */
package oracle.pgx.api;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.pgql.lang.PgqlException;
import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.internal.PgqlResultSetImpl;
import oracle.pgx.common.util.ErrorMessages;

/**
 * Based on {@link PgqlResult}
 */
public class ResultImpl implements PgxResult {

  /**
   * Maps each column name to its 0-based column id, taken from the result set at construction.
   */
  private final Object2IntMap<String> resultElementsMap;
  /**
   * Does the actual typed conversion of the row values; this class only shifts indices and
   * resolves names.
   */
  private PgqlResult pgqlResult;

  /**
   * Both the name map and the PgqlResult come from the same result set, so name lookups and index
   * reads refer to the same column order.
   */
  public ResultImpl(PgqlResultSetImpl resultSet, List<Object> rawResult) {
    this.resultElementsMap = resultSet.getPgqlResultElementsMap();
    this.pgqlResult = new PgqlResult(resultSet, rawResult);
  }

  /**
   * Turns a column name into the 1-based index the public getters expect. For example, a name
   * mapped to column id 0 yields 1, and getString(1) then reads PgqlResult index 0. Any exception
   * from the lookup is rethrown as a PgqlException that names the column and keeps the original
   * cause.
   */
  private int getColumnNumber(String elementName) throws PgqlException {
    try {
      int columnId = resultElementsMap.get(elementName);
      return columnId + 1; // column ids are 0-based, element indices 1-based
    } catch (Exception e) {
      throw new PgqlException(
        ErrorMessages.getMessage("COLUMN_NAME_DOES_NOT_EXIST", elementName), e);
    }
  }

  /**
   * Subtracting one maps the public 1-based index onto PgqlResult's 0-based index, so element 1 is
   * the first column; every index-based getter below does the same.
   */
  public <T> List<T> getList(int elementIdx) throws PgqlException {
    return pgqlResult.getList(elementIdx - 1);
  }

  public <T> List<T> getList(String elementName) throws PgqlException {
    return getList(getColumnNumber(elementName));
  }

  /**
   * Returns the raw column value; the typed getters below leave the conversion to PgqlResult.
   */
  public Object getObject(int elementIdx) throws PgqlException {
    return pgqlResult.get(elementIdx - 1);
  }

  /**
   * The name is resolved first and the index overload then subtracts one, so by-name and by-index
   * reads of the same column give the same value.
   */
  public Object getObject(String elementName) throws PgqlException {
    return getObject(getColumnNumber(elementName));
  }

  public String getString(int elementIdx) throws PgqlException {
    return pgqlResult.getString(elementIdx - 1);
  }

  public String getString(String elementName) throws PgqlException {
    return getString(getColumnNumber(elementName));
  }

  public Integer getInteger(int elementIdx) throws PgqlException {
    return pgqlResult.getInteger(elementIdx - 1);
  }

  public Integer getInteger(String elementName) throws PgqlException {
    return getInteger(getColumnNumber(elementName));
  }

  public Long getLong(int elementIdx) throws PgqlException {
    return pgqlResult.getLong(elementIdx - 1);
  }

  public Long getLong(String elementName) throws PgqlException {
    return getLong(getColumnNumber(elementName));
  }

  public Float getFloat(int elementIdx) throws PgqlException {
    return pgqlResult.getFloat(elementIdx - 1);
  }

  public Float getFloat(String elementName) throws PgqlException {
    return getFloat(getColumnNumber(elementName));
  }

  public Double getDouble(int elementIdx) throws PgqlException {
    return pgqlResult.getDouble(elementIdx - 1);
  }

  public Double getDouble(String elementName) throws PgqlException {
    return getDouble(getColumnNumber(elementName));
  }

  public Boolean getBoolean(int elementIdx) throws PgqlException {
    return pgqlResult.getBoolean(elementIdx - 1);
  }

  public Boolean getBoolean(String elementName) throws PgqlException {
    return getBoolean(getColumnNumber(elementName));
  }

  /**
   * Reads the label set of the vertex held in that column.
   */
  public Set<String> getVertexLabels(int elementIdx) throws PgqlException {
    return pgqlResult.getVertexLabels(elementIdx - 1);
  }

  public Set<String> getVertexLabels(String elementName) throws PgqlException {
    return getVertexLabels(getColumnNumber(elementName));
  }

  public LocalDate getDate(int elementIdx) throws PgqlException {
    return pgqlResult.getDate(elementIdx - 1);
  }

  public LocalDate getDate(String elementName) throws PgqlException {
    return getDate(getColumnNumber(elementName));
  }

  public LocalTime getTime(int elementIdx) throws PgqlException {
    return pgqlResult.getTime(elementIdx - 1);
  }

  public LocalTime getTime(String elementName) throws PgqlException {
    return getTime(getColumnNumber(elementName));
  }

  public LocalDateTime getTimestamp(int elementIdx) throws PgqlException {
    return pgqlResult.getTimestamp(elementIdx - 1);
  }

  public LocalDateTime getTimestamp(String elementName) throws PgqlException {
    return getTimestamp(getColumnNumber(elementName));
  }

  public OffsetTime getTimeWithTimezone(int elementIdx) throws PgqlException {
    return pgqlResult.getTimeWithTimezone(elementIdx - 1);
  }

  public OffsetTime getTimeWithTimezone(String elementName) throws PgqlException {
    return getTimeWithTimezone(getColumnNumber(elementName));
  }

  public OffsetDateTime getTimestampWithTimezone(int elementIdx) throws PgqlException {
    return pgqlResult.getTimestampWithTimezone(elementIdx - 1);
  }

  public OffsetDateTime getTimestampWithTimezone(String elementName) throws PgqlException {
    return getTimestampWithTimezone(getColumnNumber(elementName));
  }

  /**
   * Same slot as getDate, returned as a java.util.Date instead of a LocalDate.
   */
  public Date getLegacyDate(int elementIdx) throws PgqlException {
    return pgqlResult.getLegacyDate(elementIdx - 1);
  }

  public Date getLegacyDate(String elementName) throws PgqlException {
    return getLegacyDate(getColumnNumber(elementName));
  }

  public Point2D getPoint2D(int elementIdx) throws PgqlException {
    return pgqlResult.getPoint2D(elementIdx - 1);
  }

  public Point2D getPoint2D(String elementName) throws PgqlException {
    return getPoint2D(getColumnNumber(elementName));
  }

  /**
   * Builds no entity here; the PgxEdge comes fully formed from PgqlResult.
   */
  @Override
  public PgxEdge getEdge(int elementIdx) throws PgqlException {
    return pgqlResult.getEdge(elementIdx - 1);
  }

  @Override
  public PgxEdge getEdge(String elementName) throws PgqlException {
    return getEdge(getColumnNumber(elementName));
  }

  /**
   * The vertex ID type is chosen by the caller, and PgqlResult does the conversion.
   */
  @Override
  public <ID extends Comparable<ID>> PgxVertex<ID> getVertex(int elementIdx) throws PgqlException {
    return pgqlResult.getVertex(elementIdx - 1);
  }

  @Override
  public <ID extends Comparable<ID>> PgxVertex<ID> getVertex(String elementName) throws PgqlException {
    return getVertex(getColumnNumber(elementName));
  }
}
