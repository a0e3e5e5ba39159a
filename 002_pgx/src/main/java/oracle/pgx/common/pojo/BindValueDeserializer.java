/*
 * Rebuilds a BindValueImpl from an object with a "type" field and a "value" field. The "type"
 * field selects the Java class used to read "value". Lists also carry a "valueType" field for
 * their elements, which is the layout BindValueSerializer writes.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.util.ArrayList;
import java.util.Collections;

import oracle.pgql.lang.spatial.Point2D;
import oracle.pgx.common.types.internal.ValueType;
import oracle.pgx.common.util.JsonUtil;

/**
 * Custom JSON deserializer for {@link BindValueImpl}.
 */
public class BindValueDeserializer extends JsonDeserializer<BindValueImpl> {

  @Override
  public BindValueImpl deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
    JsonNode node = jsonParser.readValueAsTree();
    // The type must be read first, because it decides how the value node is interpreted. If the
    // "type" field is absent, the switch below receives whatever fromJsonNode returns for a
    // missing node.
    ValueType type = JsonUtil.fromJsonNode(node.get("type"), ValueType.class);
    JsonNode valueNode = node.get("value");
    Object value;
    switch (type) {
      case BOOLEAN:
        value = JsonUtil.fromJsonNode(valueNode, Boolean.class);
        break;
      case DOUBLE:
        value = JsonUtil.fromJsonNode(valueNode, Double.class);
        break;
      case FLOAT:
        value = JsonUtil.fromJsonNode(valueNode, Float.class);
        break;
      case INTEGER:
        value = JsonUtil.fromJsonNode(valueNode, Integer.class);
        break;
      case LONG:
        value = JsonUtil.fromJsonNode(valueNode, Long.class);
        break;
      case STRING:
        value = JsonUtil.fromJsonNode(valueNode, String.class);
        break;
      case LOCAL_DATE:
        value = JsonUtil.fromJsonNode(valueNode, LocalDate.class);
        break;
      // The time types use java.time classes: TIME maps to LocalTime, TIMESTAMP to LocalDateTime,
      // and the timezone variants to OffsetTime and OffsetDateTime.
      case TIME:
        value = JsonUtil.fromJsonNode(valueNode, LocalTime.class);
        break;
      case TIMESTAMP:
        value = JsonUtil.fromJsonNode(valueNode, LocalDateTime.class);
        break;
      case TIME_WITH_TIMEZONE:
        value = JsonUtil.fromJsonNode(valueNode, OffsetTime.class);
        break;
      case TIMESTAMP_WITH_TIMEZONE:
        value = JsonUtil.fromJsonNode(valueNode, OffsetDateTime.class);
        break;
      case POINT2D:
        value = JsonUtil.fromJsonNode(valueNode, Point2D.class);
        break;
      // Lists need the separate "valueType" field, because the JSON array alone does not say which
      // Java class its elements should become.
      case LIST: {
          JsonNode valueType = node.get("valueType");
          // "EMPTY" is the marker that the serializer writes for a list with no elements. It
          // yields an immutable empty list, not an ArrayList. If "valueType" is absent, asText is
          // called on null and throws.
          if ("EMPTY".equals(valueType.asText())) {
            value = Collections.emptyList();
            break;
          }

          ValueType listValueType = JsonUtil.fromJsonNode(valueType, ValueType.class);
          // For example, {"type":"LIST","valueType":"LONG","value":[1,2]} builds an ArrayList of
          // the class that LONG's getTypeClass reports and fills it with 1 and 2.
          JavaType listType = JsonUtil.OBJECT_MAPPER.getTypeFactory()
              .constructCollectionType(ArrayList.class, listValueType.getTypeClass());
          value = JsonUtil.fromJson(valueNode.toString(), listType);
          break;
      }
      // Any type without a case above throws here, including DATE, which the serializer can emit
      // as a list element type.
      default:
        throw new UnsupportedOperationException("type not supported: " + type);
    }

    return new BindValueImpl(type, value);
  }
}
