package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This class contains all the necessary information to clone
 * a Collection.
 */
@XmlRootElement
public class CloneCollectionRequest extends UnsafeHttpMethodRequest {

  /**
   * Name for the copy; the source collection is not part of this request.
   */
  public String newCollectionName;

}
