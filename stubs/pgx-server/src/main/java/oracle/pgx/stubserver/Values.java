/*
 * Stand-in for the graph server (stubs/pgx-server): conversion of values between the wire and the
 * stand-in's columns.
 */
package oracle.pgx.stubserver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import oracle.pgx.api.PgxVect;
import oracle.pgx.common.GmParseException;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;

/**
 * Turns values the client sent (JSON numbers, strings, lists) into the Java class of a property type,
 * and text read from files into values.
 */
public final class Values {
  private Values() {
  }

  /** A value as the client reads it: vectors (held as lists) as the client's {@link PgxVect}. */
  public static Object toClient(Object value, PropertyType type, int dimension) {
    if (dimension > 0 && value instanceof List) {
      return new PgxVect<>((List<?>) value, type);
    }
    return value;
  }

  /** A vertex key in the class of the id type. */
  public static Object vertexKey(Object key, IdType idType) {
    if (key == null) {
      throw new IllegalArgumentException("vertex key must not be null");
    }
    try {
      switch (idType) {
        case INTEGER:
          return key instanceof Number ? ((Number) key).intValue() : Integer.valueOf(key.toString().trim());
        case LONG:
          return key instanceof Number ? ((Number) key).longValue() : Long.valueOf(key.toString().trim());
        default:
          return key.toString();
      }
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("'" + key + "' is not a vertex key of type " + idType.toKey());
    }
  }

  /** A value (already parsed JSON or a Java value) as a value of the property type; vertex and edge values as keys. */
  public static Object coerce(Object raw, PropertyType type, int dimension, IdType vertexIdType) throws IOException {
    if (raw == null) {
      return null;
    }
    if (dimension > 0) {
      // vectors are held as lists; they come as a list, as the client's PgxVect or as its JSON object
      Object items = raw;
      if (raw instanceof PgxVect) {
        items = ((PgxVect<?>) raw).getValues();
      } else if (raw instanceof java.util.Map && ((java.util.Map<?, ?>) raw).containsKey("values")) {
        items = ((java.util.Map<?, ?>) raw).get("values");
      }
      if (!(items instanceof Collection)) {
        throw new IllegalArgumentException("value " + raw + " is not a vector of type " + type.toKey());
      }
      List<Object> out = new ArrayList<>();
      for (Object o : (Collection<?>) items) {
        out.add(coerce(o, type, 0, vertexIdType));
      }
      if (out.size() != dimension) {
        throw new IllegalArgumentException("vector of length " + out.size() + " given for dimension " + dimension);
      }
      return out;
    }
    switch (type) {
      case VERTEX:
        return vertexKey(raw, vertexIdType);
      case EDGE:
        return raw instanceof Number ? ((Number) raw).longValue() : Long.valueOf(raw.toString().trim());
      default:
        break;
    }
    Class<?> cls = type.getTypeClass();
    if (cls.isInstance(raw)) {
      return raw;
    }
    if (raw instanceof Number && Number.class.isAssignableFrom(cls)) {
      Number n = (Number) raw;
      boolean integral = cls == Integer.class || cls == Long.class;
      if (integral && n.doubleValue() != Math.rint(n.doubleValue())) {
        throw new IllegalArgumentException("value " + raw + " is not of type " + type.toKey());
      }
      if (cls == Integer.class) {
        return n.intValue();
      } else if (cls == Long.class) {
        return n.longValue();
      } else if (cls == Float.class) {
        return n.floatValue();
      }
      return n.doubleValue();
    }
    if (raw instanceof String && type != PropertyType.STRING) {
      try {
        return type.parse((String) raw);
      } catch (GmParseException e) {
        // a date sent as JSON text in another form: let the mapper try
      }
    }
    if (type == PropertyType.STRING && !(raw instanceof String)) {
      throw new IllegalArgumentException("value " + raw + " is not of type " + type.toKey());
    }
    try {
      return JsonUtil.reparseObject(raw, cls);
    } catch (IOException | RuntimeException e) {
      throw new IllegalArgumentException("value " + raw + " is not of type " + type.toKey());
    }
  }

  /** Text from a file as a value of the property type. */
  public static Object parse(String text, PropertyType type, int dimension, IdType vertexIdType) {
    try {
      if (dimension > 0) {
        List<Object> out = new ArrayList<>();
        for (String part : text.split(";")) {
          out.add(parse(part, type, 0, vertexIdType));
        }
        return coerce(out, type, dimension, vertexIdType);
      }
      switch (type) {
        case VERTEX:
          return vertexKey(text, vertexIdType);
        case EDGE:
          return Long.valueOf(text.trim());
        default:
          return type.parse(text);
      }
    } catch (GmParseException | IOException | RuntimeException e) {
      throw new IllegalArgumentException("cannot read '" + text + "' as a value of type " + type.toKey()
          + (e.getMessage() == null ? "" : ": " + e.getMessage()));
    }
  }

  /** Text to write to a file for a value. */
  public static String format(Object value) {
    if (value == null) {
      return "";
    }
    if (value instanceof Date) {
      return PropertyType.formatDate((Date) value);
    }
    if (value instanceof PgxVect) {
      value = ((PgxVect<?>) value).getValues();
    }
    if (value instanceof List) {
      StringBuilder sb = new StringBuilder();
      for (Object o : (List<?>) value) {
        if (sb.length() > 0) {
          sb.append(';');
        }
        sb.append(format(o));
      }
      return sb.toString();
    }
    return value.toString();
  }

  /** Order of property values: nulls first, then natural order. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static final Comparator<Object> ORDER = (a, b) -> {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable) a).compareTo(b);
    }
    return a.toString().compareTo(b.toString());
  };
}
