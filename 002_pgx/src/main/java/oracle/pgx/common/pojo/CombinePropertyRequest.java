package oracle.pgx.common.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 *
 * Holds the parameters when combining properties.
 */
@XmlRootElement
public class CombinePropertyRequest extends AbstractPropertyRequest {

  /**
   * Name of the new property.
   */
  public String name;

  /**
   * Names of the properties to combine.
   */
  public List<String> propertyNames;

}
