package oracle.pgx.config;

import java.util.List;

/**
 * Config of a table (frame): its columns.
 */
public abstract class GraphTableConfig extends AbstractConfig {

  /**
   * @return the columns, in order
   */
  public abstract List<GraphPropertyConfig> getProps();
}
