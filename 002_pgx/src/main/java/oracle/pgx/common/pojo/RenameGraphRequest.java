/*
 * Request body carrying the name a graph is renamed to.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RenameGraphRequest extends UnsafeHttpMethodRequest {
  public String newGraphName;
}
