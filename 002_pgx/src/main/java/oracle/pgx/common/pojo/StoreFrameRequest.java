package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents a user's request to store the contents of an in memory frame.
 *
 */
@XmlRootElement
public class StoreFrameRequest extends FrameConfigRequest{
  /**
   * If true, overwrites previously stored contents, if false the contents of this in memory frame can not be
   * stored when a frame with the same name already exists in the destination.
   */
  public Boolean overwrite;
}
