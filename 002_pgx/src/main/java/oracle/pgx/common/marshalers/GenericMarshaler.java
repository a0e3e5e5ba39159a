package oracle.pgx.common.marshalers;

import java.io.IOException;

import oracle.pgx.common.util.JsonUtil;

/**
 * generic Marshaler for POJOs.
 */
public final class GenericMarshaler<T> implements Marshaler<T> {

    /**
     * Kept because T is erased at runtime, and deserialization needs the concrete class.
     */
    private final Class<T> type;

    /**
     * Creates a generic marshaler for elements of the given {@code type}.
     *
     * @param type element type
     */
    public GenericMarshaler(Class<T> type) {
        this.type = type;
    }

    /**
     * Returns the type
     *
     * @return the type
     */
    public Class<T> getType() {
        return type;
    }

    @Override
    public String marshal(T object) throws IOException {
        // Both directions go through JsonUtil with no wrapping field, so marshal output unmarshals
        // back to the same type.
        return JsonUtil.toJson(object);
    }

    @Override
    public T unmarshal(String content) throws IOException {
        return JsonUtil.fromJson(content, type);
    }
}
