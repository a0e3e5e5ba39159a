package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TypedObject<T> extends UnsafeHttpMethodRequest {

  public T type;

  /**
   * Value kept as a string; type tells the reader how to interpret it.
   */
  public String value;

  public TypedObject() {
  }

  /**
   * Constructs new instance.
   *
   * @param type
   *          type
   * @param value
   *          value
   */
  public TypedObject(T type, String value) {
    this.type = type;
    this.value = value;
  }
}
