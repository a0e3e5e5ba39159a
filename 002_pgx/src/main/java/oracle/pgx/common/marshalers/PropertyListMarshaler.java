/*
 * Converts a list of Property values to and from a JSON array.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.databind.JavaType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oracle.pgx.api.internal.Property;
import oracle.pgx.common.util.JsonUtil;

public class PropertyListMarshaler implements Marshaler<List<Property>> {

  @Override
  public String marshal(List<Property> object) throws IOException {
    return JsonUtil.toJson(object);
  }

  @Override
  public List<Property> unmarshal(String jsonString) throws IOException {
    // The element type is spelled out because, without it, Jackson would fill the list with maps
    // rather than Property objects.
    JavaType collectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory()
        .constructCollectionType(ArrayList.class, Property.class);
    return JsonUtil.fromJson(jsonString, collectionClass);
  }
}
