/*
 * Writes a BindValueImpl as {"type":…,"value":…}. Lists get an extra "valueType" field, which
 * BindValueDeserializer needs to rebuild typed elements. The element type is found by looking up
 * the runtime class name of the first element in a fixed map.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.pgx.common.types.internal.ValueType;

/**
 * Custom JSON serializer for {@link BindValueImpl}.
 */
public class BindValueSerializer extends JsonSerializer<BindValueImpl> {

  /**
   * Keys are fully qualified class names, so lookups match exact classes only. A subclass such as
   * java.sql.Date does not match java.util.Date.
   */
  private static final Map<String, ValueType> CLASS_TO_VALUE_MAP = initClassToValueTypeMap();

  @Override
  public void serialize(BindValueImpl bindValue, JsonGenerator jsonGenerator, SerializerProvider serializerProvider)
      throws IOException, JsonProcessingException {
    jsonGenerator.writeStartObject();
    jsonGenerator.writeFieldName("type");
    jsonGenerator.writeString(bindValue.getType().toString());
    // For example, a list of Integers 1 and 2 becomes
    // {"type":"LIST","valueType":"INTEGER","value":[1,2]}.
    if (bindValue.getType() == ValueType.LIST) {
      List list = (List) bindValue.getValue();
      jsonGenerator.writeFieldName("valueType");
      jsonGenerator.writeString(getListElementsValueType(list));
      jsonGenerator.writeFieldName("value");
      jsonGenerator.writeStartArray();
      // Each element is written through the generator's own object serialization, one at a time.
      for (Object x : list) {
        jsonGenerator.writeObject(x);
      }
      jsonGenerator.writeEndArray();
    } else {
      jsonGenerator.writeFieldName("value");
      jsonGenerator.writeObject(bindValue.getValue());
    }
    jsonGenerator.writeEndObject();
  }

  /**
   * Only the first element decides the list's type, and later elements are not checked against it.
   * A null first element makes getClass throw NullPointerException.
   */
  private static String getListElementsValueType(List list) {
    if (list.size() > 0) {
      return fromClassName(list.get(0).getClass().getName()).toString();
    } else {
      // An empty list has no element to inspect, so the deserializer-recognised marker "EMPTY" is
      // written instead of a type name.
      return "EMPTY";
    }
  }

  private static Map<String, ValueType> initClassToValueTypeMap() {
    Map<String, ValueType> classValueTypeMap = new HashMap<>();
    classValueTypeMap.put(Integer.class.getName(), ValueType.INTEGER);
    classValueTypeMap.put(Long.class.getName(), ValueType.LONG);
    classValueTypeMap.put(Float.class.getName(), ValueType.FLOAT);
    classValueTypeMap.put(Double.class.getName(), ValueType.DOUBLE);
    classValueTypeMap.put(Boolean.class.getName(), ValueType.BOOLEAN);
    classValueTypeMap.put(String.class.getName(), ValueType.STRING);
    classValueTypeMap.put(Date.class.getName(), ValueType.DATE);
    classValueTypeMap.put(LocalDate.class.getName(), ValueType.LOCAL_DATE);
    classValueTypeMap.put(LocalTime.class.getName(), ValueType.TIME);
    classValueTypeMap.put(LocalDateTime.class.getName(), ValueType.TIMESTAMP);
    classValueTypeMap.put(OffsetTime.class.getName(), ValueType.TIME_WITH_TIMEZONE);
    classValueTypeMap.put(OffsetDateTime.class.getName(), ValueType.TIMESTAMP_WITH_TIMEZONE);
    classValueTypeMap.put(OffsetDateTime.class.getName(), ValueType.TIMESTAMP_WITH_TIMEZONE);

    return classValueTypeMap;
  }

  /**
   * A list whose first element has an unmapped class, such as BigDecimal, fails here with
   * UnsupportedOperationException before any value is written.
   */
  private static ValueType fromClassName(String className) {
    if (CLASS_TO_VALUE_MAP.containsKey(className)) {
      return CLASS_TO_VALUE_MAP.get(className);
    } else {
      throw new UnsupportedOperationException("class not found: " + className);
    }
  }
}
