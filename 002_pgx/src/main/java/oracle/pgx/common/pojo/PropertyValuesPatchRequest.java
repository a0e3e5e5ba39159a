/*
 * Request body patching property values, with a list of PropertyValue items, a default value and
 * an EntityType.
 */
package oracle.pgx.common.pojo;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.internal.PropertyValue;
import oracle.pgx.common.types.EntityType;

@XmlRootElement
public class PropertyValuesPatchRequest extends UnsafeHttpMethodRequest {

  public PropertyValue defaultValue;

  public EntityType entityType;

  public List<PropertyValue> items;

}
