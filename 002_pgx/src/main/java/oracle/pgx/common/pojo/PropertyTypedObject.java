package oracle.pgx.common.pojo;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;

@XmlRootElement
public class PropertyTypedObject extends TypedObject<PropertyType> {

  public PropertyTypedObject() {
  }

  /**
   * Stores obj as its JSON text, tagged with the PropertyType for obj's runtime class; a null obj throws
   * NullPointerException.
   */
  public PropertyTypedObject(Object obj) throws IOException {
    super(PropertyType.getTypeFor(obj.getClass()), JsonUtil.OBJECT_MAPPER.writeValueAsString(obj));
  }

  /**
   * @return the Java class the value is read back as
   */
  @JsonIgnore
  public Class<?> getTypeClass() {
    return type.getTypeClass();
  }
}
