/*
 * Pairs a value's JSON text with the IdType of its Java class so it can be sent in a request body.
 * The Object constructor derives both parts, while the two-argument constructor takes them
 * ready-made.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.IdType;
import oracle.pgx.common.util.JsonUtil;

@XmlRootElement
public class IdTypedObject extends TypedObject<IdType> {

  public IdTypedObject() {
  }

  public IdTypedObject(Object obj) throws JsonGenerationException, JsonMappingException, IOException {
    // Serializes obj with the shared Jackson mapper after resolving its type; a null obj throws
    // NullPointerException at getClass().
    this(IdType.getTypeFor(obj.getClass()), JsonUtil.OBJECT_MAPPER.writeValueAsString(obj));
  }

  public IdTypedObject(IdType type, String value) {
    super(type, value);
  }
}
