/*
 * Sets a property from text: defaultValue and a comma separated values string, plus keyType,
 * valueType and an isVector flag.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;

@XmlRootElement
public class SetPropertyRequest extends AbstractPropertyRequest {

  public IdType keyType;

  public PropertyType valueType;

  public String defaultValue;

  /**
   * Comma separated list of values
   */
  public String values;

  public boolean isVector;
}
