/*
 * Request body for a graph refresh, carrying only blockIfFull, which is false when absent.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class RefreshGraphRequest extends UnsafeHttpMethodRequest {
  public boolean blockIfFull;
}
