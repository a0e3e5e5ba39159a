package oracle.pgx.config;

import java.util.Map;
import java.util.Set;

/**
 * Config of a graph in files of any {@link Format}.
 */
public class FileGraphConfig extends AbstractFileGraphConfig {

  /**
   * Reads a file graph config from its raw JSON form.
   */
  public static FileGraphConfig parse(Map<String, Object> raw, boolean strict, String filepathBase) {
    ParseResult<Field> pr = ConfigParser.parse(raw, Field.values(), strict, filepathBase);
    return new FileGraphConfig(pr.getValues(), pr.getDefaults());
  }

  protected FileGraphConfig(Map<Field, Object> values, Set<Field> defaults) {
    super(values, defaults);
  }
}
