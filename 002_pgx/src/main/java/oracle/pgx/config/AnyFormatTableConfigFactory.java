package oracle.pgx.config;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads table (frame) configs of every format from JSON text.
 */
public class AnyFormatTableConfigFactory {

  private final boolean strict;

  /**
   * @param strict whether unknown keys are errors (else they are skipped with a warning)
   */
  public AnyFormatTableConfigFactory(boolean strict) {
    this.strict = strict;
  }

  /**
   * @throws IllegalArgumentException if the text is not a valid table config
   */
  public GraphTableConfig fromJson(String json) {
    try {
      return FileTableConfig.parse(
          ConfigParser.parseRaw(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8))), strict, null);
    } catch (IOException e) {
      throw new IllegalArgumentException("table config is not a JSON object: " + e.getMessage(), e);
    }
  }
}
