/*
 * Wraps one row of a PGQL query result: a list of raw values, matched by position with the result
 * set's element metadata that records each column's declared type and variable name. Every typed
 * getter reads the declared type first. A null type yields null, a mismatch throws, and otherwise
 * the raw value is cast and converted: epoch-day and millisecond integers become java.time values,
 * and ids become vertex or edge handles bound to the graph. Each name-based overload looks up the
 * column index in the name map and delegates to its index-based twin. Numeric getters share
 * getNumber and castSafely, and legacy Date getters share convertToUtc and the instance's UTC
 * formatter.
 */
package oracle.pgx.api;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.temporal.ChronoField;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.function.BiFunction;
import java.util.function.Function;

import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.api.internal.PgqlResultSetImpl;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.common.util.TemporalTypeUtils;

@Deprecated
public class PgqlResult {

  /**
   * Graph handed to every PgxVertex and PgxEdge built from an id in this row.
   */
  private final PgxGraph graph;
  /**
   * Column metadata; entry i gives the declared type and variable name of rawResult entry i.
   */
  private final List<? extends PgqlResultElement> resultElements;
  /**
   * Maps a variable name to its column index for the name-based overloads.
   */
  private final Object2IntMap<String> resultElementsMap;
  /**
   * Stored values whose Java class follows the declared type, as the casts below show: Integer for
   * DATE (epoch days) and TIME (milliseconds of day), Long for TIMESTAMP (epoch milliseconds) and
   * EDGE ids, OffsetTime and OffsetDateTime for the time zone types.
   */
  private final List<Object> rawResult;
  /**
   * Formatter fixed to UTC, used by convertToUtc to print an instant as UTC wall-clock text.
   */
  private final SimpleDateFormat dateFormatUtc;

  /**
   * Pattern with millisecond precision, shared by the UTC formatter and the default-zone parser so
   * the text round trip keeps milliseconds.
   */
  private static final String DATE_FORMAT_STRING_UTC = "yyyy-MM-dd HH:mm:ss.SSS";

  /**
   * Column types getFloatOrDouble accepts; any of them converts through the Number interface.
   */
  private static final List<PgqlResultElement.Type> NUMERIC_TYPES =
      Arrays.asList(PgqlResultElement.Type.INTEGER,
          PgqlResultElement.Type.LONG,
          PgqlResultElement.Type.FLOAT,
          PgqlResultElement.Type.DOUBLE);

  /**
   * The caller must pass rawResult in the same column order as the result set's elements, since
   * every getter indexes both lists with one index.
   */
  public PgqlResult(PgqlResultSetImpl resultSet, List<Object> rawResult) {
    this.graph = resultSet.getGraph();
    this.resultElements = resultSet.getPgqlResultElements();
    this.resultElementsMap = resultSet.getPgqlResultElementsMap();
    this.rawResult = rawResult;
    this.dateFormatUtc = new SimpleDateFormat(DATE_FORMAT_STRING_UTC);
    // Set at construction so every later convertToUtc call formats in UTC, whatever the JVM
    // default zone is.
    this.dateFormatUtc.setTimeZone(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Returns vertices, edges, temporal values and points as API objects through their typed
   * getters; all other types are returned as stored.
   */
  public Object get(int elementIdx) {
    PgqlResultElement.Type elementType = resultElements.get(elementIdx).getElementType();
    if (elementType == null) {
      // A column with no declared type yields null without reading the raw value.
      return null;
    } else if (elementType == PgqlResultElement.Type.VERTEX) {
      return getVertex(elementIdx);
    } else if (elementType == PgqlResultElement.Type.EDGE) {
      return getEdge(elementIdx);
    } else if (elementType == PgqlResultElement.Type.DATE) {
      return getDate(elementIdx);
    } else if (elementType == PgqlResultElement.Type.TIME) {
      return getTime(elementIdx);
    } else if (elementType == PgqlResultElement.Type.TIMESTAMP) {
      return getTimestamp(elementIdx);
    } else if (elementType == PgqlResultElement.Type.TIME_WITH_TIMEZONE) {
      return getTimeWithTimezone(elementIdx);
    } else if (elementType == PgqlResultElement.Type.TIMESTAMP_WITH_TIMEZONE) {
      return getTimestampWithTimezone(elementIdx);
    } else if (elementType == PgqlResultElement.Type.POINT2D) {
      return getPoint2D(elementIdx);
    } else {
      // Numbers, strings, booleans, labels and lists need no conversion and pass through
      // unchanged.
      return rawResult.get(elementIdx);
    }
  }

  /**
   * Get temporal values as a java.util.Date
   *
   * @param elementIdx
   *    index of the element to be retrieved
   * @return java.util.Date object
   */
  @SuppressWarnings("deprecation")
  public Date getLegacyDate(int elementIdx) {
    // The declared type picks the helper, because each temporal type is stored in a different raw
    // form.
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    switch (type) {
      case DATE:
        return getLegacyDateFromLocalDate(elementIdx);
      case TIME:
        return getLegacyDateFromTime(elementIdx);
      case TIMESTAMP:
        return getLegacyDateFromTimestamp(elementIdx);
      case TIME_WITH_TIMEZONE:
        return getLegacyDateFromTimeWithTimezone(elementIdx);
      case TIMESTAMP_WITH_TIMEZONE:
        return getLegacyDateFromTimestampWithTimezone(elementIdx);
      // Non-temporal columns cannot become a Date and are rejected here rather than failing later
      // on a cast.
      default:
        throw new IllegalArgumentException(ErrorMessages.getMessage(
            "PGQL_RESULT_TYPE_MISMATCH",
            type,
            "legacy date"));
    }
  }

  /**
   * Get temporal values as a java.util.Date
   *
   * @param elementName
   *    name of the return element
   * @return java.util.Date object
   */
  public Date getLegacyDate(String elementName) {
    return getLegacyDate(resultElementsMap.get(elementName));
  }

  /**
   * Date time values need to be converted to UTC
   */
  @SuppressWarnings("deprecation")
  private Date convertToUtc(Date date, int elementIdx) {
    String gmtDateString = dateFormatUtc.format(date);
    // Created without a time zone, so it parses in the JVM default zone, unlike dateFormatUtc.
    SimpleDateFormat dateFormatLocal = new SimpleDateFormat(DATE_FORMAT_STRING_UTC);
    try {
      return dateFormatLocal.parse(gmtDateString);
    } catch (ParseException e) {
      throw new IllegalArgumentException(ErrorMessages.getMessage(
          "STRING_CANNOT_BE_PARSED_TO_TEMPORAL_TYPE",
          gmtDateString,
          resultElements.get(elementIdx).getElementType()));
    }
  }

  private Date getLegacyDateFromLocalDate(int elementIdx) {
    Integer value = (Integer) rawResult.get(elementIdx);

    if (value == null) {
      return null;
    }

    // Epoch days become epoch milliseconds; value 1 gives 86400000, midnight UTC on the day after
    // the epoch.
    Date date = new Date(TimeUnit.DAYS.toMillis(value));
    return convertToUtc(date, elementIdx);
  }

  @SuppressWarnings("deprecation")
  private Date getLegacyDateFromTime(int elementIdx) {
    Integer value = (Integer) rawResult.get(elementIdx);

    if (value == null) {
      return null;
    }

    // The milliseconds of day are used as epoch milliseconds, so the time falls on the epoch day;
    // 3600000 gives 01:00 UTC.
    Date date = new Date(value);
    return convertToUtc(date, elementIdx);
  }

  private Date getLegacyDateFromTimestamp(int elementIdx) {
    Long value = (Long) rawResult.get(elementIdx);

    if (value == null) {
      return null;
    }

    Date date = new Date(value);
    return convertToUtc(date, elementIdx);
  }

  @SuppressWarnings("deprecation")
  private Date getLegacyDateFromTimeWithTimezone(int elementIdx) {
    OffsetTime offsetTime = (OffsetTime) rawResult.get(elementIdx);

    if (offsetTime == null) {
      return null;
    }

    // Subtracting the offset turns the local time of day into UTC milliseconds: 10:00+02:00 gives
    // 36000000 - 7200000 = 28800000, which is 08:00 UTC. The result can be negative, as
    // 01:00+02:00 gives -3600000, a time on the day before the epoch.
    long millis = offsetTime.toLocalTime().get(ChronoField.MILLI_OF_DAY) -
        TimeUnit.SECONDS.toMillis(offsetTime.getOffset().getTotalSeconds());
    Date date = new Date(millis);
    return convertToUtc(date, elementIdx);
  }

  private Date getLegacyDateFromTimestampWithTimezone(int elementIdx) {
    OffsetDateTime offsetDateTime = (OffsetDateTime) rawResult.get(elementIdx);

    if (offsetDateTime == null) {
      return null;
    }

    // toInstant already applies the offset, so no manual subtraction is needed, unlike the
    // time-only case.
    Date date = new Date(offsetDateTime.toInstant().toEpochMilli());
    return convertToUtc(date, elementIdx);
  }

  public Object get(String elementName) {
    return get(resultElementsMap.get(elementName));
  }

  /**
   * The check is loose because an undeclared (null) type passes and the caller goes on to cast the
   * raw value; only a different declared type throws IllegalArgumentException.
   */
  private void checkResultTypeLoosely(int elementIdx, PgqlResultElement.Type expectedType) {
    PgqlResultElement.Type actualType = resultElements.get(elementIdx).getElementType();

    if (actualType != null && actualType != expectedType) {
      throw typeMismatchException(actualType, expectedType);
    }
  }

  /**
   * Set form of the loose check, used by getString so a STRING or an EDGE_LABEL column can both be
   * read as text.
   */
  private void checkResultTypeLoosely(int elementIdx, Set<PgqlResultElement.Type> expectedTypes) {
    PgqlResultElement.Type actualType = resultElements.get(elementIdx).getElementType();

    if (actualType != null && !expectedTypes.contains(actualType)) {
      throw new IllegalArgumentException(ErrorMessages.getMessage(
          "PGQL_RESULT_TYPE_MISMATCH",
          actualType,
          expectedTypes));
    }
  }

  /**
   * Only builds the exception; each caller throws it, so the throw stays visible at the call site.
   */
  private IllegalArgumentException typeMismatchException(
      PgqlResultElement.Type actualType,
      PgqlResultElement.Type requestedType) {
    return new IllegalArgumentException(
        ErrorMessages.getMessage(
            "PGQL_RESULT_TYPE_MISMATCH",
            actualType,
            requestedType));
  }

  @SuppressWarnings("unchecked")
  /**
   * User of getVertex must know the
   * id type of the vertex to invoke the method with the correct type;
   * otherwise, a ClassCastException will be thrown.
   *
   * Consider checking the id type before invoking the method:
   * <pre>{@code
   *   PgqlResultElement elem = pgqlResultSet.getPgqlResultElements().get(0);
   *   IdType idType = elem.getVertexEdgeIdType();
   *   if (idType == IdType.INTEGER) {
   *     PgxVertex<Integer> vertex = getVertex(0);
   *   }
   * }</pre>
   *
   */
  public <ID extends Comparable<ID>> PgxVertex<ID> getVertex(int elementIdx) {
    checkResultTypeLoosely(elementIdx, PgqlResultElement.Type.VERTEX);
    // The cast is unchecked because of erasure, so a wrong ID type fails where the caller uses the
    // vertex, not here.
    ID vertexId = (ID) rawResult.get(elementIdx);
    // A null id yields null rather than a handle to a missing vertex.
    return vertexId == null ? null : new PgxVertex<>(graph, vertexId);
  }

  public <ID extends Comparable<ID>> PgxVertex<ID> getVertex(String elementName) {
    return getVertex(resultElementsMap.get(elementName));
  }

  public PgxEdge getEdge(int elementIdx) {
    checkResultTypeLoosely(elementIdx, PgqlResultElement.Type.EDGE);
    // Edge ids are stored as Long, whatever the vertex id type is.
    Long edgeId = (Long) rawResult.get(elementIdx);
    return edgeId == null ? null : new PgxEdge(graph, edgeId);
  }

  public PgxEdge getEdge(String elementName) {
    return getEdge(resultElementsMap.get(elementName));
  }

  /**
   * Stricter than the loose check: an undeclared type returns null and any type other than LIST
   * throws, while the list's element type is never checked against T.
   */
  public <T> List<T> getList(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    if (type != PgqlResultElement.Type.LIST) {
      throw typeMismatchException(type, PgqlResultElement.Type.LIST);
    }

    @SuppressWarnings("unchecked")
    List<T> result = (List<T>) rawResult.get(elementIdx);
    return result;
  }

  public <T> List<T> getList(String elementName) {
    return getList(resultElementsMap.get(elementName));
  }

  public String getString(int elementIdx) {
    // The set is rebuilt on every call; edge labels are accepted as plain strings.
    Set<PgqlResultElement.Type> stringTypes = new HashSet<>();
    stringTypes.add(PgqlResultElement.Type.STRING);
    stringTypes.add(PgqlResultElement.Type.EDGE_LABEL);
    checkResultTypeLoosely(elementIdx, stringTypes);
    return (String) rawResult.get(elementIdx);
  }

  public LocalDate getDate(int elementIdx) {
    checkResultTypeLoosely(elementIdx, PgqlResultElement.Type.DATE);
    Integer value = (Integer) rawResult.get(elementIdx);
    // Raw value is epoch days; 1 gives the day after the epoch.
    return value == null ? null : LocalDate.ofEpochDay(value);
  }

  /**
   * Accepts TIME and TIME_WITH_TIMEZONE; for the latter the offset is dropped and the local clock
   * fields are kept, with no shift to UTC.
   */
  public LocalTime getTime(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    switch(type) {
      case TIME:
        Integer millis = (Integer) rawResult.get(elementIdx);
        // The raw value is milliseconds of day, converted by the helper.
        return millis == null ? null : TemporalTypeUtils.parseTimeFromMillis(millis);
      case TIME_WITH_TIMEZONE:
        // cast is ok because we checked the type
        OffsetTime value = (OffsetTime) rawResult.get(elementIdx);
        return value == null ? null : value.toLocalTime();
      default:
        throw typeMismatchException(type, PgqlResultElement.Type.TIME);
    }
  }

  /**
   * Accepts TIMESTAMP and TIMESTAMP_WITH_TIMEZONE; toLocalDateTime keeps the wall-clock fields of
   * the offset value instead of converting them to UTC.
   */
  public LocalDateTime getTimestamp(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    switch(type) {
      case TIMESTAMP:
        Long millis = (Long) rawResult.get(elementIdx);
        return millis == null ? null : TemporalTypeUtils.parseTimestamp(millis);
      case TIMESTAMP_WITH_TIMEZONE:
        // cast is ok because we checked the type
        OffsetDateTime value = (OffsetDateTime) rawResult.get(elementIdx);
        return value == null ? null : value.toLocalDateTime();
      default:
        throw typeMismatchException(type, PgqlResultElement.Type.TIMESTAMP);
    }
  }

  /**
   * Accepts a plain TIME as well, treating it as having a zero offset.
   */
  public OffsetTime getTimeWithTimezone(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    switch(type) {
      case TIME:
        Integer value = (Integer) rawResult.get(elementIdx);
        // Offset zero marks the stored milliseconds as UTC when the helper builds the OffsetTime.
        int inputOffset = 0;
        return value == null ? null : TemporalTypeUtils.parseTimeWithTimezone(value, inputOffset);
      case TIME_WITH_TIMEZONE:
        // cast is ok because we checked the type
        return (OffsetTime) rawResult.get(elementIdx);
      default:
        throw typeMismatchException(type, PgqlResultElement.Type.TIME_WITH_TIMEZONE);
    }
  }

  /**
   * Mirrors getTimeWithTimezone for timestamps: a plain TIMESTAMP is given a zero offset, and an
   * offset value is returned as stored.
   */
  public OffsetDateTime getTimestampWithTimezone(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    switch(type) {
      case TIMESTAMP:
        Long value = (Long) rawResult.get(elementIdx);
        int inputOffset = 0;
        return value == null ? null
            : TemporalTypeUtils.parseTimestampWithTimezone(value, inputOffset);
      case TIMESTAMP_WITH_TIMEZONE:
        // cast is ok because we checked the type
        return (OffsetDateTime) rawResult.get(elementIdx);
      default:
        throw typeMismatchException(type, PgqlResultElement.Type.TIMESTAMP_WITH_TIMEZONE);
    }
  }

  /**
   * Strict like getList: an undeclared type returns null and any other type throws before the
   * cast.
   */
  public Point2D getPoint2D(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();

    if (type == null) {
      return null;
    }

    if (type != PgqlResultElement.Type.POINT2D) {
      throw typeMismatchException(type, PgqlResultElement.Type.POINT2D);
    }

    // cast is ok because we checked the type
    return (Point2D) rawResult.get(elementIdx);
  }

  public String getString(String elementName) {
    return getString(resultElementsMap.get(elementName));
  }

  public LocalDate getDate(String elementName) {
    return getDate(resultElementsMap.get(elementName));
  }

  public LocalTime getTime(String elementName) {
    return getTime(resultElementsMap.get(elementName));
  }

  public LocalDateTime getTimestamp(String elementName) {
    return getTimestamp(resultElementsMap.get(elementName));
  }

  public OffsetTime getTimeWithTimezone(String elementName) {
    return getTimeWithTimezone(resultElementsMap.get(elementName));
  }

  public OffsetDateTime getTimestampWithTimezone(String elementName) {
    return getTimestampWithTimezone(resultElementsMap.get(elementName));
  }

  public Point2D getPoint2D(String elementName) {
    return getPoint2D(resultElementsMap.get(elementName));
  }

  /**
   * Get an INTEGER return element.
   * If the return element is of type LONG, the value will be casted safely.
   * If the range is out of bounds an IllegalStateException will be thrown.
   * If the return element is a FLOAT or a DOUBLE and the rounded up or down value is out of bounds,
   * an IllegalStateException will be thrown.
   *
   * @param elementIdx
   *    index of the element to be retrieved
   * @return integer
   */
  public Integer getInteger(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();
    if (type == null) {
      return null;
    }

    switch (type) {
      case INTEGER:
        // An int column converts to itself, so its range check always passes.
        return getNumber(PgqlResultElement.Type.INTEGER, elementIdx, Number::intValue,
            (intIn, intOut) -> true);
      case LONG:
        return getNumber(PgqlResultElement.Type.INTEGER, elementIdx, Number::intValue,
            (longIn, intOut) -> longIn.longValue() == intOut.longValue());
      case FLOAT:
        return getNumber(PgqlResultElement.Type.INTEGER, elementIdx, Number::intValue,
            (floatIn, intOut) -> (Float) floatIn + 1 > Integer.MIN_VALUE
                && (Float) floatIn - 1 < Integer.MAX_VALUE);
      case DOUBLE:
        return getNumber(PgqlResultElement.Type.INTEGER, elementIdx, Number::intValue,
            (doubleIn, intOut) -> (Double) doubleIn + 1 > Integer.MIN_VALUE
                && (Double) doubleIn - 1 < Integer.MAX_VALUE);
      default:
        throw typeMismatchException(type, PgqlResultElement.Type.INTEGER);
    }
  }

  public Integer getInteger(String elementName) {
    return getInteger(resultElementsMap.get(elementName));
  }

  /**
   * Get a LONG return element.
   * If the return element is an INTEGER, the integer will be casted safely.
   * If the return element is a FLOAT or a DOUBLE and the rounded up or down value is out of bounds,
   * an IllegalStateException will be thrown.
   *
   * @param elementIdx
   *    index of the element to be retrieved
   * @return long or long casted from integer
   */
  public Long getLong(int elementIdx) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();
    if (type == null) {
      return null;
    }

    switch (type) {
      case INTEGER:
      case LONG:
        // Widening an int to long never loses a value, so INTEGER shares LONG's always-true check.
        return getNumber(PgqlResultElement.Type.LONG, elementIdx, Number::longValue,
            (intIn, intOut) -> true);
      case FLOAT:
        return getNumber(PgqlResultElement.Type.LONG, elementIdx, Number::longValue,
            (floatIn, intOut) -> (Float) floatIn + 1 > Long.MIN_VALUE
                && (Float) floatIn - 1 < Long.MAX_VALUE);
      case DOUBLE:
        return getNumber(PgqlResultElement.Type.LONG, elementIdx, Number::longValue,
            (doubleIn, intOut) -> (Double) doubleIn + 1 > Long.MIN_VALUE
                && (Double) doubleIn - 1 < Long.MAX_VALUE);
      default:
        throw typeMismatchException(type, PgqlResultElement.Type.LONG);
    }
  }

  public Long getLong(String elementName) {
    return getLong(resultElementsMap.get(elementName));
  }

  /**
   * Get a FLOAT return element.
   * If the return element is an INTEGER or a LONG, the value will be converted to float and
   * returned.
   * If the return element is a DOUBLE, the value will be casted to float (which may lead to loss of
   * precision).
   *
   * @param elementIdx
   *    index of the element to be retrieved
   * @return float
   */
  public Float getFloat(int elementIdx) {
    // Every numeric type is accepted with no range check, so narrowing never throws; a double
    // beyond float range becomes infinity under floatValue.
    return getFloatOrDouble(PgqlResultElement.Type.FLOAT, elementIdx, Number::floatValue,
        (numberIn, floatOut) -> true);
  }

  public Float getFloat(String elementName) {
    return getFloat(resultElementsMap.get(elementName));
  }

  /**
   * Get a DOUBLE return element.
   * If the return element is an INTEGER or a LONG, the value will be converted to double and
   * returned.
   * If the return element is a FLOAT, the value will be converted to double and returned.
   *
   * @param elementIdx
   *    index of the element to be retrieved
   * @return numeric value as double
   */
  public Double getDouble(int elementIdx) {
    // Every numeric type widens to double with no range check, so this never throws on range.
    return getFloatOrDouble(PgqlResultElement.Type.DOUBLE, elementIdx, Number::doubleValue,
        (numberIn, doubleOut) -> true);
  }

  public Double getDouble(String elementName) {
    return getDouble(resultElementsMap.get(elementName));
  }

  public Boolean getBoolean(int elementIdx) {
    checkResultTypeLoosely(elementIdx, PgqlResultElement.Type.BOOLEAN);
    // An undeclared type passes the loose check, so the raw value is cast directly.
    return (Boolean) rawResult.get(elementIdx);
  }

  public Boolean getBoolean(String elementName) {
    return getBoolean(resultElementsMap.get(elementName));
  }

  @SuppressWarnings("unchecked")
  public Set<String> getVertexLabels(int elementIdx) {
    checkResultTypeLoosely(elementIdx, PgqlResultElement.Type.VERTEX_LABELS);
    // Unchecked cast; the raw value for a VERTEX_LABELS column is a set of label strings.
    return (Set<String>) rawResult.get(elementIdx);
  }

  public Set<String> getVertexLabels(String elementName) {
    return getVertexLabels(resultElementsMap.get(elementName));
  }

  public String getEdgeLabel(int elementIdx) {
    // Returns the same stored string that getString accepts for EDGE_LABEL columns.
    checkResultTypeLoosely(elementIdx, PgqlResultElement.Type.EDGE_LABEL);
    return (String) rawResult.get(elementIdx);
  }

  public String getEdgeLabel(String elementName) {
    return getEdgeLabel(resultElementsMap.get(elementName));
  }

  /**
   * Adds the declared-type gate that getInteger and getLong perform through their switch
   * statements, then delegates to getNumber.
   */
  private <T> T getFloatOrDouble(PgqlResultElement.Type requestedType, int elementIdx,
      Function<Number, T> castFunction, BiFunction<Number, T, Boolean> outOfRangeCheck) {
    PgqlResultElement.Type type = resultElements.get(elementIdx).getElementType();
    if (type == null) {
      return null;
    }

    if (!NUMERIC_TYPES.contains(type)) {
      throw typeMismatchException(type, requestedType);
    }

    return getNumber(requestedType, elementIdx, castFunction, outOfRangeCheck);
  }

  private <T> T getNumber(PgqlResultElement.Type requestedType, int elementIdx,
      Function<Number, T> castFunction, BiFunction<Number, T, Boolean> outOfRangeCheck) {
    // A null raw value yields null before any conversion or range check runs.
    Number number = (Number) rawResult.get(elementIdx);
    if (number == null) {
      return null;
    }
    return castSafely(requestedType, number, castFunction, outOfRangeCheck);
  }

  private static <T> T castSafely(PgqlResultElement.Type requestedType, Number value,
      Function<Number, T> castFunction, BiFunction<Number, T, Boolean> outOfRangeCheck) {
    // The conversion runs first so the predicate can compare the input with the converted result;
    // a failed check throws IllegalStateException, not IllegalArgumentException.
    T result = castFunction.apply(value);
    if (!outOfRangeCheck.apply(value, result)) {
      throw new IllegalStateException(
          ErrorMessages.getMessage("INVALID_CAST_RANGE", value, requestedType));
    }
    return result;
  }

  @Override
  public String toString() {
    // Each column is written as name(type)=value followed by a space, with the type in lowercase
    // through the enum's toString; an undeclared type prints as null.
    StringBuilder sb = new StringBuilder();
    // The loop runs over the metadata size and reads rawResult at the same index, relying on the
    // two lists being aligned.
    for (int i = 0; i < resultElements.size(); ++i) {
      sb.append(resultElements.get(i).getVarName());
      sb.append("(");
      sb.append(resultElements.get(i).getElementType());
      sb.append(")=");
      sb.append(rawResult.get(i));
      sb.append(" ");
    }
    return sb.toString();
  }
}
