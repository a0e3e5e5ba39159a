/*
 * Adds to the inherited property request the name the property is given on a move.
 */
package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MovePropertyRequest extends AbstractPropertyRequest {
  public String newName;
}
