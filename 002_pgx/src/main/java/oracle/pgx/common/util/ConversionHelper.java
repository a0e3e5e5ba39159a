package oracle.pgx.common.util;

import oracle.pgx.common.types.IdType;

/**
 * Conversions of ids given by users.
 */
public final class ConversionHelper {

  private ConversionHelper() {
  }

  /**
   * @return the id as a Long if it is an Integer and the id type is LONG, else the id unchanged
   */
  public static Object tryCastIntegerToLong(Object id, IdType idType) {
    if (id instanceof Integer && idType == IdType.LONG) {
      return ((Integer) id).longValue();
    }
    return id;
  }
}
