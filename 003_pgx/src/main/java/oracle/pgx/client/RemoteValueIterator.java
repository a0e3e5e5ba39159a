/*
 * Parses pages for AbstractRemoteIterator, reading each fetched response body as a list of values
 * of one type. parseResults builds a Jackson ArrayList type from the value type's class, then
 * reads the list through the parser that JsonUtil.getValues gives for the "items" field. When the
 * value type is null, it logs a warning and returns an empty list without reading the body.
 */
package oracle.pgx.client;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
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

/**
 * Remote iterator that deserializes the fetched items as values of the given type.
 */
public final class RemoteValueIterator<K> extends AbstractRemoteIterator<K> {
    private static final Logger LOG = LoggerFactory.getLogger(RemoteValueIterator.class);
    /**
     * May be null; parseResults then returns an empty collection for every page.
     */
    private final Type valueType;

    public RemoteValueIterator(Executor httpExecutor, String url, int prefetchSize, Type valueType) {
        super(httpExecutor, url, prefetchSize);
        this.valueType = valueType;
    }

    @Override
    protected Collection<K> parseResults(String responseBody) throws JsonParseException, JsonMappingException, IOException {
        if (valueType != null) {
            JavaType valuesClass = JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(ArrayList.class,
                    valueType.getTypeClass());
            JsonNode node = JsonUtil.readTree(responseBody);
            JsonParser jsonParser = JsonUtil.getValues(node, "items");

            // Elements are typed by valueType's class, so the unchecked ArrayList<K> holds only
            // when K matches that class.
            ArrayList<K> fetchedValues = JsonUtil.OBJECT_MAPPER.readValue(jsonParser, valuesClass);
            return fetchedValues;
        } else {
            LOG.warn("valueType is null, I assume this means there was no entries in the List. Returning empty List.");
            return Collections.emptyList();
        }
    }
}
