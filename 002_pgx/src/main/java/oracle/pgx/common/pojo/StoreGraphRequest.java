package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Representation of an request to store a graph
 */
@XmlRootElement
public class StoreGraphRequest extends GraphConfigRequest {
  /**
   * Primitive boolean, so an absent overwrite flag is read as false.
   */
  public boolean overwrite;
}
