package oracle.pgx.common.types.internal;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;
import java.util.List;

import oracle.pgql.lang.spatial.Point2D;

/**
 * Type of a bind value of a PGQL prepared statement.
 */
public enum ValueType {
  BOOLEAN(Boolean.class),
  INTEGER(Integer.class),
  LONG(Long.class),
  FLOAT(Float.class),
  DOUBLE(Double.class),
  STRING(String.class),
  DATE(Date.class),
  LOCAL_DATE(LocalDate.class),
  TIME(LocalTime.class),
  TIMESTAMP(LocalDateTime.class),
  TIME_WITH_TIMEZONE(OffsetTime.class),
  TIMESTAMP_WITH_TIMEZONE(OffsetDateTime.class),
  POINT2D(Point2D.class),
  LIST(List.class);

  private final Class<?> typeClass;

  ValueType(Class<?> typeClass) {
    this.typeClass = typeClass;
  }

  /**
   * @return the Java class of values of this type
   */
  public Class<?> getTypeClass() {
    return typeClass;
  }
}
