package oracle.pgx.config;

import java.util.Map;
import java.util.Set;

/**
 * Result of parsing a config: the values of all fields (given or default) and the set of fields that took their
 * default because the config did not set them.
 *
 * @param <F> the field type
 */
public class ParseResult<F> {

  private final Map<F, Object> values;
  private final Set<F> defaults;

  public ParseResult(Map<F, Object> values, Set<F> defaults) {
    this.values = values;
    this.defaults = defaults;
  }

  public Map<F, Object> getValues() {
    return values;
  }

  public Set<F> getDefaults() {
    return defaults;
  }
}
