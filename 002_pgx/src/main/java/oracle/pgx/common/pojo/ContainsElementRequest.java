package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the parameters of a contains-element request.
 */
@XmlRootElement
public class ContainsElementRequest extends UnsafeHttpMethodRequest {
  /**
   * Declared as Object, so Jackson reads it untyped, e.g. a number as Integer or Long.
   */
  public Object element;
}
