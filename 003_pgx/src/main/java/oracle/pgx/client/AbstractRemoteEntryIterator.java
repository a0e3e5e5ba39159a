package oracle.pgx.client;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import oracle.pgx.api.PgxVect;
import oracle.pgx.common.Entry;
import oracle.pgx.common.types.Type;
import oracle.pgx.common.util.JsonUtil;

import org.apache.http.client.fluent.Executor;

/**
 * Abstract iterator class implementation for use with remote execution.
 *
 */
public abstract class AbstractRemoteEntryIterator<K, V>
    extends AbstractRemoteIterator<Map.Entry<K, V>> {

  // Key Type
  private final Type keyType;
  // Value Type
  private final Type valueType;
  // Dimension
  private final int dimension;

  /**
   * Requires an Executor to perform the HTTP requests, the URL to query, and the number of elements
   * to prefetch each time. Also needs to know which data type to deserialize.
   *
   * @param httpExecutor
   *          to perform the HTTP requests
   * @param requestUrl
   *          to query
   * @param prefetchSize
   *          the number of elements to prefetch each time
   * @param keyType
   *          the data type of key
   * @param valueType
   *          the data type of value
   *
   */
  public AbstractRemoteEntryIterator(Executor httpExecutor, String requestUrl, int prefetchSize,
      Type keyType, Type valueType) {
    // A dimension of 0 means scalar values, not vectors.
    this(httpExecutor, requestUrl, prefetchSize, keyType, valueType, 0);
  }

  /**
   * Requires an Executor to perform the HTTP requests, the URL to query, and the number of elements
   * to prefetch each time. Also needs to know which data type to deserialize.
   *
   * @param httpExecutor
   *          to perform the HTTP requests
   * @param requestUrl
   *          to query
   * @param prefetchSize
   *          the number of elements to prefetch each time
   * @param keyType
   *          the data type of key
   * @param valueType
   *          the data type of value
   * @param dimension
   *          the dimension of the value, greater than 0 for a vector.
   */
  public AbstractRemoteEntryIterator(Executor httpExecutor, String requestUrl, int prefetchSize,
      Type keyType, Type valueType, int dimension) {
    super(httpExecutor, requestUrl, prefetchSize);
    // Only valueType is checked here. keyType is dereferenced in parseResults, so it must be
    // non-null by the time results are parsed.
    if (valueType == null) {
      throw new IllegalArgumentException("value type cannot be null");
    }
    this.keyType = keyType;
    this.valueType = valueType;
    this.dimension = dimension;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected Collection<Map.Entry<K, V>> parseResults(String jsonString)
      throws JsonParseException, JsonMappingException, IOException {

    final Class typeClass;
    // For vectors, values are deserialised as PgxVect whatever valueType says. The element type is
    // not used for the value class.
    if (dimension > 0) {
      typeClass = PgxVect.class;
    } else {
      typeClass = valueType.getTypeClass();
    }

    // Raw types are needed because the key and value classes are known only at runtime. The built
    // type is ArrayList<Entry<key, value>>, so Jackson produces typed entries.
    JavaType entryClass = JsonUtil.OBJECT_MAPPER.getTypeFactory().constructParametricType(
        Entry.class, keyType.getTypeClass(), typeClass);
    JavaType collectionClass =
        JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, entryClass);

    final JsonNode node = JsonUtil.readTree(jsonString);
    // Only the "items" array of the response object is read. Any other fields are ignored.
    JsonParser items = JsonUtil.OBJECT_MAPPER.treeAsTokens(node.get("items"));

    ArrayList<Map.Entry<K, V>> fetchedValues =
        JsonUtil.OBJECT_MAPPER.readValue(items, collectionClass);
    return fetchedValues;
  }
}
