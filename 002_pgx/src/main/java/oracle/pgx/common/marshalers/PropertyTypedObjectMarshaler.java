/*
 * Sends a value wrapped in a PropertyTypedObject, whose value field holds the value as JSON text
 * and whose getTypeClass supplies the class used to read it back. Null on the way out and null or
 * empty text on the way in both map to null.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;

import oracle.pgx.common.pojo.PropertyTypedObject;
import oracle.pgx.common.util.JsonUtil;

public class PropertyTypedObjectMarshaler<V> implements Marshaler<V> {
  @Override
  @SuppressWarnings("unchecked")
  public V unmarshal(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {
    // An empty or null string gives null, matching marshal, which returns null for a null object.
    if (jsonString == null || jsonString.isEmpty()) {
      return null;
    }
    PropertyTypedObject typedObject = JsonUtil.fromJson(jsonString, PropertyTypedObject.class);
    // The value is nested JSON text, so it is parsed a second time with the class the wrapper
    // reports.
    V object = (V) JsonUtil.fromJson(typedObject.value, typedObject.getTypeClass());
    return object;
  }

  @Override
  public String marshal(V object)
      throws JsonGenerationException, JsonMappingException, IOException {
    if (object == null) {
      return null;
    }
    PropertyTypedObject typedObject = new PropertyTypedObject(object);
    return JsonUtil.toJson(typedObject);
  }
}
