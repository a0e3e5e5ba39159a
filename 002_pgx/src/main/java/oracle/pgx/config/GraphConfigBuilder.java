package oracle.pgx.config;

/**
 * Entry point to the graph config builders.
 */
public final class GraphConfigBuilder {

  private GraphConfigBuilder() {
  }

  /**
   * @return a builder of a file graph config of the given format
   */
  public static FileGraphConfigBuilder forFileFormat(Format format) {
    return new FileGraphConfigBuilder().setFormat(format);
  }
}
