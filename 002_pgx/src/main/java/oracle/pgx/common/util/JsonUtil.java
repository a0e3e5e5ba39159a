package oracle.pgx.common.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

/**
 * JSON reading and writing with the one object mapper client and server share. The mapper ignores unknown properties
 * and writes java.time values as ISO strings.
 */
public final class JsonUtil {

  public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
      .registerModule(new JavaTimeModule())
      .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
      .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
      .disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);

  public static final JavaType STRING_SET_CLASS =
      OBJECT_MAPPER.getTypeFactory().constructCollectionType(Set.class, String.class);

  private JsonUtil() {
  }

  public static <T> T fromJson(String json, Class<T> type) throws IOException {
    return OBJECT_MAPPER.readValue(json, type);
  }

  public static <T> T fromJson(String json, JavaType type) throws IOException {
    return OBJECT_MAPPER.readValue(json, type);
  }

  public static <T> T fromJsonNode(JsonNode node, Class<T> type) throws IOException {
    return OBJECT_MAPPER.treeToValue(node, type);
  }

  public static JsonNode readTree(String json) throws IOException {
    return OBJECT_MAPPER.readTree(json);
  }

  /**
   * @return a parser over the value of the given field of the node (a parser over JSON null if the field is missing)
   */
  public static JsonParser getValues(JsonNode node, String field) throws IOException {
    JsonNode values = node.get(field);
    return OBJECT_MAPPER.treeAsTokens(values == null ? OBJECT_MAPPER.nullNode() : values);
  }

  /**
   * Converts an object into another class through its JSON form, e.g. an Integer read from JSON into the Long it
   * stands for.
   */
  public static <T> T reparseObject(Object object, Class<T> type) throws IOException {
    return OBJECT_MAPPER.readValue(OBJECT_MAPPER.writeValueAsString(object), type);
  }

  public static String toJson(Object object) throws IOException {
    return OBJECT_MAPPER.writeValueAsString(object);
  }

  public static InputStream toJsonInputStream(Object object) throws IOException {
    return new ByteArrayInputStream(OBJECT_MAPPER.writeValueAsBytes(object));
  }
}
