/*
 * Request body for running a PGQL query, with its semantic setting, an optional graph name and an
 * optional strictness mode.
 */
package oracle.pgx.common.pojo;

import javax.annotation.Nullable;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PgqlQueryRequest extends UnsafeHttpMethodRequest {
  public String pgqlQuery;
  public String semantic;
  @Nullable
  public String graphName;
  /**
   * Boxed Boolean whose default is null, so "not given" stays distinguishable from an explicit
   * false.
   */
  public Boolean schemaStrictnessMode = null;
}
