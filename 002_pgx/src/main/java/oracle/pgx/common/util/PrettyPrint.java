package oracle.pgx.common.util;

import java.io.IOException;

/**
 * Utilities for pretty printing tools.
 */
public class PrettyPrint {

  /**
   * Pretty print a POJO
   *
   * @param pojo
   *     the class containing the POJO
   * @return a String
   */
  public static String prettify(Object pojo) {
    try {
      return JsonUtil.OBJECT_MAPPER.writerWithDefaultPrettyPrinter().writeValueAsString(pojo);
    } catch (IOException e) {
      // Serialization failures are not propagated; the object's own toString() is returned
      // instead.
      return pojo.toString();
    }
  }

}
