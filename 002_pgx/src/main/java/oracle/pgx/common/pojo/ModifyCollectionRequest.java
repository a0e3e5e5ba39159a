package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.PropertyType;

@XmlRootElement
public class ModifyCollectionRequest extends UnsafeHttpMethodRequest {
  /**
   * Type used to read each entry of the comma separated values string.
   */
  public PropertyType valueType;
  /**
   * Comma separated list of values that shall be added/removed
   */
  public String values;

  /**
   * if true, will remove if false will add it to the collection entry
   */
  public Boolean remove;
}
