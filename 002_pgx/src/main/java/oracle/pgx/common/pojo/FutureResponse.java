/*
 * Response body carrying a single value, the id of a future.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FutureResponse {

  public String futureId;

}
