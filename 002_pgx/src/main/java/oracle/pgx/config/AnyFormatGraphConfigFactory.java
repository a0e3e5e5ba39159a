package oracle.pgx.config;

import java.util.Map;

/**
 * Reads graph configs of every format: {@link Format#TWO_TABLES} gives a {@link TwoTablesTextGraphConfig}, the other
 * formats a {@link FileGraphConfig}.
 */
public class AnyFormatGraphConfigFactory extends GraphConfigFactory {

  private final boolean strict;

  /**
   * @param strict whether unknown keys are errors (else they are skipped with a warning)
   */
  public AnyFormatGraphConfigFactory(boolean strict) {
    this.strict = strict;
  }

  @Override
  public GraphConfig fromMap(Map<String, Object> raw, String filepathBase) {
    Object format = null;
    for (Map.Entry<String, Object> entry : raw.entrySet()) {
      if (GraphConfig.Field.FORMAT.toKey().equalsIgnoreCase(entry.getKey())) {
        format = ConfigParser.convert(entry.getKey(), Format.class, entry.getValue(), strict, filepathBase);
      }
    }
    if (format == Format.TWO_TABLES) {
      return TwoTablesTextGraphConfig.parse(raw, strict, filepathBase);
    }
    return FileGraphConfig.parse(raw, strict, filepathBase);
  }
}
