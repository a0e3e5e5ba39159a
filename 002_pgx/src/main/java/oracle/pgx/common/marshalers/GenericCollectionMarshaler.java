package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.type.CollectionType;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.pgx.common.util.JsonUtil;

/**
 * generic Marshaler for collection POJOs.
 */
public class GenericCollectionMarshaler<T> implements Marshaler<Collection<T>> {

    /**
     * Element types are erased at runtime, so this type is built once and carries both the
     * collection class and the element class for every unmarshal.
     */
    private final CollectionType collectionJavaType;

    /**
     * Creates marshaler of collections of {@code collectionType}, where elements
     * are of the given {@code type}.
     *
     * @param collectionType
     *      type of the collection, e.g. List.class
     * @param type
     *      element type
     */
    public GenericCollectionMarshaler(Class<? extends Collection> collectionType, Class<T> type) {
        // Jackson resolves an interface such as List.class or Set.class to a default
        // implementation, for example ArrayList or HashSet.
        this.collectionJavaType =
            JsonUtil.OBJECT_MAPPER.getTypeFactory().constructCollectionType(collectionType, type);
    }

    @Override
    public String marshal(Collection<T> object) throws IOException {
        return JsonUtil.toJson(object);
    }

    @Override
    public Collection<T> unmarshal(String content) throws IOException {
        // the collection elements are read from the "items" field
        JsonNode node = JsonUtil.OBJECT_MAPPER.readTree(content);
        // Only the "items" field is read, while marshal writes the bare collection. Unmarshal
        // therefore expects a wrapper that marshal does not produce.
        JsonParser items = JsonUtil.OBJECT_MAPPER.treeAsTokens(node.get("items"));
        return JsonUtil.OBJECT_MAPPER.readValue(items, collectionJavaType);
    }

    /**
     * factory method if list type collection POJO is required.
     */
    public static <T> GenericCollectionMarshaler<T> forLists(Class<T> type) {
        return new GenericCollectionMarshaler<T>(List.class, type);
    }

    /**
     * factory method if set type collection POJO is required.
     */
    public static <T> GenericCollectionMarshaler<T> forSets(Class<T> type) {
        return new GenericCollectionMarshaler<T>(Set.class, type);
    }
}
