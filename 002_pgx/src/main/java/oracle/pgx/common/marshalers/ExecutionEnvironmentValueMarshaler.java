/*
 * Marshals values of a single execution environment field. Each value is checked against the field
 * before it is written, and incoming values are read back as the field's declared type.
 */
package oracle.pgx.common.marshalers;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;
import oracle.pgx.common.util.JsonUtil;

/**
 * Marshaler for custom execution environment field value POJOs
 */
public class ExecutionEnvironmentValueMarshaler implements Marshaler<Object> {

    private final ExecutionEnvironmentField field;
    /**
     * Taken from field.getType() once at construction and used as the target type of every
     * unmarshal.
     */
    private final Class<?> typeClass;

    public ExecutionEnvironmentValueMarshaler(ExecutionEnvironmentField field) {
        this.field = field;
        this.typeClass = field.getType();
    }


    @Override
    public String marshal(Object object) throws IOException {
        // The check against the field runs before any JSON is produced.
        field.checkType(object);
        return JsonUtil.toJson(object);
    }

    @Override
    public Object unmarshal(String content) throws IOException {
        JsonNode node = JsonUtil.readTree(content);
        // Only the "entity" field of the input is bound, so for {"entity": v} the value v is
        // converted to typeClass.
        return JsonUtil.OBJECT_MAPPER.treeToValue(node.get("entity"), typeClass);
    }
}
