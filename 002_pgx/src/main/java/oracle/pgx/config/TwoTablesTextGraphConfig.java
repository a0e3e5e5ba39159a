package oracle.pgx.config;

import java.util.Map;
import java.util.Set;

/**
 * Config of a graph in the {@link Format#TWO_TABLES} text format: a vertex file and an edge file.
 */
public class TwoTablesTextGraphConfig extends AbstractFileGraphConfig {

  /**
   * Reads a two-tables config from its raw JSON form.
   */
  public static TwoTablesTextGraphConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new TwoTablesTextGraphConfig(pr.getValues(), pr.getDefaults());
  }

  protected TwoTablesTextGraphConfig(Map<Field, Object> values, Set<Field> defaults) {
    super(values, defaults);
    if (getFormat() != Format.TWO_TABLES) {
      throw new IllegalArgumentException("a two-tables config needs format " + Format.TWO_TABLES + ", got "
          + getFormat());
    }
  }
}
