package oracle.pgx.config;

/**
 * Builds a {@link TwoTablesTextGraphConfig}.
 */
public class TwoTablesTextGraphConfigBuilder
    extends AbstractFileGraphConfigBuilder<TwoTablesTextGraphConfigBuilder, TwoTablesTextGraphConfig> {

  public TwoTablesTextGraphConfigBuilder() {
    setFormat(Format.TWO_TABLES);
  }

  /**
   * Starts from the values set in the given config.
   */
  public TwoTablesTextGraphConfigBuilder copyFrom(TwoTablesTextGraphConfig config) {
    return copy(config);
  }

  @Override
  public TwoTablesTextGraphConfig build() {
    return TwoTablesTextGraphConfig.parse(raw(), true, null);
  }

  @Override
  protected TwoTablesTextGraphConfigBuilder self() {
    return this;
  }
}
