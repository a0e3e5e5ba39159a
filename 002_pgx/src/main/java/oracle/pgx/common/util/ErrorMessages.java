package oracle.pgx.common.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.function.Function;

/**
 * Texts of the error messages, looked up by key in the bundle {@code oracle/pgx/common/util/ErrorMessages}.
 */
public final class ErrorMessages {

  private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("oracle.pgx.common.util.ErrorMessages");

  private ErrorMessages() {
  }

  /**
   * @param key the message key
   * @param args the values for the placeholders {0}, {1}, ... of the message; they are inserted as strings
   * @return the message
   */
  public static String getMessage(String key, Object... args) {
    Object[] texts = new Object[args == null ? 0 : args.length];
    for (int i = 0; i < texts.length; i++) {
      texts[i] = String.valueOf(args[i]);
    }
    return new MessageFormat(BUNDLE.getString(key)).format(texts);
  }

  /**
   * Throws the exception made by the given constructor from the message of the key.
   */
  public static <T extends Throwable> void throwException(Function<String, T> exceptionConstructor, String key,
      Object... args) throws T {
    throw exceptionConstructor.apply(getMessage(key, args));
  }
}
