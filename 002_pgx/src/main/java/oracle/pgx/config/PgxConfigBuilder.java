package oracle.pgx.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds a {@link PgxConfig} from values per field.
 */
public class PgxConfigBuilder {

  private final Map<PgxConfig.Field, Object> values;

  public PgxConfigBuilder(Map<PgxConfig.Field, Object> values) {
    this.values = new LinkedHashMap<>(values);
  }

  /**
   * @throws IllegalArgumentException if a value does not fit its field
   */
  public PgxConfig build() {
    Map<String, Object> raw = new LinkedHashMap<>();
    values.forEach((field, value) -> raw.put(field.toKey(), value));
    return PgxConfig.parse(raw, true, null);
  }
}
