/*
 * Request body carrying a query with bind variables and the name of the graph it is prepared
 * against.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PrepareStatementRequest extends UnsafeHttpMethodRequest {
  public String queryWithBindVariables;

  public String graphName;
}
