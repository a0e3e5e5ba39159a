/*
 * Turns one fetched JSON page of a remote key listing into a list of keys, decoding each key to
 * the Java class of valueType. Paging, the HTTP executor and the prefetch size are handled by the
 * AbstractRemoteIterator base class.
 */
package oracle.pgx.client;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import oracle.pgx.common.types.Type;
import oracle.pgx.common.util.JsonUtil;

import org.apache.http.client.fluent.Executor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Iterator over the keys of a remote collection, fetched from the server in portions.
 *
 * @param <K> key type
 */
public class RemoteKeyIterator<K> extends AbstractRemoteIterator<K> {
    private static final Logger LOG = LoggerFactory.getLogger(RemoteKeyIterator.class);

    /**
     * Type of the keys being read; when it is null, every page yields an empty list.
     */
    private final Type valueType;

    public RemoteKeyIterator(Executor httpExecutor, String requestUrl, int prefetchSize, Type valueType) {
        super(httpExecutor, requestUrl, prefetchSize);
        this.valueType = valueType;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Collection<K> parseResults(String jsonString) throws JsonParseException, JsonMappingException, IOException {
        if (valueType != null) {
            JavaType collectionClass = JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, valueType.getTypeClass());
            JsonNode node = JsonUtil.fromJson(jsonString, JsonNode.class);
            // findValues collects every "key" field under "items", at any depth. That list is
            // written back to JSON and read as an ArrayList of valueType's class, so items
            // [{"key":1},{"key":2}] give [1, 2].
            ArrayList<K> fetchedValues = JsonUtil.OBJECT_MAPPER.readValue(node.get("items").findValues("key").toString(), collectionClass);
            return fetchedValues;
        } else {
            // jsonString is not read on this path.
            LOG.warn("valueType is null, I assume this means there was no entries in the List. Returning empty List.");
            return Collections.emptyList();
        }
    }
}
