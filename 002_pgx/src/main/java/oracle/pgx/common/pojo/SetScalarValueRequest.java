/*
 * Request body carrying a single ScalarValue to set.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.internal.ScalarValue;

@XmlRootElement
public class SetScalarValueRequest extends UnsafeHttpMethodRequest {
  public ScalarValue value;
}
