/*
 * Converts ScalarValue objects to and from JSON. Unmarshal reads the same text twice: once as a
 * PropertyValue to learn its type, and once as a tree to re-read the "value" field as that type's
 * class.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.internal.PropertyValue;
import oracle.pgx.api.internal.ScalarValue;
import oracle.pgx.common.util.JsonUtil;

/**
 * A class that marshals a PropertyValue
 */
public class ValueMarshaler<T extends ScalarValue<?>> implements Marshaler<T> {


  @Override
  public String marshal(T object) throws IOException {
    return JsonUtil.toJson(object);
  }

  @SuppressWarnings("unchecked")
  @Override
  public T unmarshal(String content) throws IOException {
    PropertyValue value = JsonUtil.fromJson(content, PropertyValue.class);

    // The tree parse exists only so the raw "value" node can be re-read with the concrete class
    // that the first parse reports.
    JsonNode jsonNode = JsonUtil.OBJECT_MAPPER.readValue(content, JsonNode.class);

    // findValue returns the first field named "value" at any depth, and null if none exists, in
    // which case toString throws NullPointerException.
    Object toCast = JsonUtil.fromJson(jsonNode.findValue("value").toString(), value.getTypeClass());

    value.setValue(toCast);
    return (T) value;
  }

}
