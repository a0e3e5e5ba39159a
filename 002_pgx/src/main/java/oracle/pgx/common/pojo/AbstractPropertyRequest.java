package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.EntityType;

/**
 * Abstract class for requests on a property.
 */
@XmlRootElement
public abstract class AbstractPropertyRequest extends UnsafeHttpMethodRequest {

  /**
   * Entity type.
   */
  public EntityType entityType;

}
