package oracle.pgx.common.types;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import oracle.pgx.common.GmParseException;

/**
 * Type of property values (and of scalars, collections and map keys / values).
 *
 * <p>{@link #VERTEX} and {@link #EDGE} values are graph entities; their type classes are the marker classes
 * {@link Node} and {@link Edge}. {@link #DATE} values are {@link Date}s, written as {@code yyyy-MM-dd HH:mm:ss.SSS}
 * in UTC (see {@link #formatDate(Date)}).</p>
 */
public enum PropertyType implements Type {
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
  VERTEX(Node.class),
  EDGE(Edge.class),
  /** sets of labels (the vertex labels) */
  STRING_SET(Set.class);

  private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

  private final Class<?> typeClass;

  PropertyType(Class<?> typeClass) {
    this.typeClass = typeClass;
  }

  @Override
  public Class<?> getTypeClass() {
    return typeClass;
  }

  /**
   * @return the property type whose values are of the given class (a subclass of {@link Date} gives {@link #DATE})
   * @throws IllegalArgumentException if no property type has that class
   */
  public static PropertyType getTypeFor(Class<?> c) {
    for (PropertyType t : values()) {
      if (t.typeClass == c) {
        return t;
      }
    }
    if (c != null && Date.class.isAssignableFrom(c)) {
      return DATE;
    }
    throw new IllegalArgumentException("no property type for " + (c == null ? null : c.getName()));
  }

  /**
   * Reads a property type from its key ({@code "string"}) or constant name ({@code "STRING"}).
   *
   * @throws IllegalArgumentException if the text names no property type
   */
  @JsonCreator
  public static PropertyType fromKey(String key) {
    if (key == null) {
      return null;
    }
    try {
      return valueOf(key.trim().toUpperCase(Locale.ROOT));
    } catch (IllegalArgumentException e) {
      throw new IllegalArgumentException("unknown property type: " + key);
    }
  }

  /**
   * Formats a date as {@code yyyy-MM-dd HH:mm:ss.SSS} (UTC); {@link #parse(String)} of {@link #DATE} reads it back.
   */
  public static String formatDate(Date d) {
    return DATE_FORMAT.format(d.toInstant().atOffset(ZoneOffset.UTC));
  }

  /**
   * @return true for {@link #VERTEX} and {@link #EDGE}
   */
  public boolean isNodeOrEdge() {
    return this == VERTEX || this == EDGE;
  }

  /**
   * @return the entity type of {@link #VERTEX} / {@link #EDGE}, empty for all other types
   */
  public Optional<EntityType> toEntityType() {
    switch (this) {
      case VERTEX:
        return Optional.of(EntityType.VERTEX);
      case EDGE:
        return Optional.of(EntityType.EDGE);
      default:
        return Optional.empty();
    }
  }

  /**
   * Parses a value of this type from its string form.
   *
   * @throws GmParseException if the string is not a value of this type, or this type is {@link #VERTEX} /
   *     {@link #EDGE} (their values need an id type, see {@link IdType#parse(String)})
   */
  public Object parse(String s) throws GmParseException {
    if (s == null) {
      throw new GmParseException("cannot parse null as " + toKey());
    }
    String v = s.trim();
    try {
      switch (this) {
        case BOOLEAN:
          if ("true".equalsIgnoreCase(v)) {
            return Boolean.TRUE;
          } else if ("false".equalsIgnoreCase(v)) {
            return Boolean.FALSE;
          }
          throw new GmParseException("not a boolean: " + s);
        case INTEGER:
          return Integer.valueOf(v);
        case LONG:
          return Long.valueOf(v);
        case FLOAT:
          return Float.valueOf(v);
        case DOUBLE:
          return Double.valueOf(v);
        case STRING:
          return s;
        case DATE:
          return parseDate(v);
        case LOCAL_DATE:
          return LocalDate.parse(v);
        case TIME:
          return LocalTime.parse(v);
        case TIMESTAMP:
          return LocalDateTime.parse(v.replace(' ', 'T'));
        case TIME_WITH_TIMEZONE:
          return OffsetTime.parse(v);
        case TIMESTAMP_WITH_TIMEZONE:
          return OffsetDateTime.parse(v.replace(' ', 'T'));
        default:
          throw new GmParseException("values of type " + toKey() + " cannot be parsed without an id type");
      }
    } catch (NumberFormatException | DateTimeParseException e) {
      throw new GmParseException("cannot parse '" + s + "' as " + toKey(), e);
    }
  }

  private static Date parseDate(String v) {
    LocalDateTime dateTime;
    if (v.length() == 10) {
      dateTime = LocalDate.parse(v).atStartOfDay();
    } else {
      dateTime = LocalDateTime.parse(v.replace(' ', 'T'));
    }
    return Date.from(dateTime.toInstant(ZoneOffset.UTC));
  }

  /**
   * @return the key of this type in configs and JSON (lower case name, e.g. {@code "string"})
   */
  public String toKey() {
    return name().toLowerCase(Locale.ROOT);
  }
}
