/*
 * Holds one map entry as a typed key and a typed value, each a PropertyTypedObject. The Object
 * constructor wraps the raw key and value, and any IOException raised while wrapping them
 * propagates to the caller.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TypedMapEntry extends UnsafeHttpMethodRequest {

  public PropertyTypedObject key;

  public PropertyTypedObject value;

  public TypedMapEntry() {
  }

  public TypedMapEntry(Object key, Object value)
      throws JsonGenerationException, JsonMappingException, IOException {
    // Key is wrapped before value, so if wrapping the key throws, the value is never built.
    this.key = new PropertyTypedObject(key);
    this.value = new PropertyTypedObject(value);
  }

}
