/*
 * Carries a PGQL query and a graph name for an explain request.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PgqlExplainRequest extends UnsafeHttpMethodRequest {
  public String pgqlQuery;
  public String graphName;
}
