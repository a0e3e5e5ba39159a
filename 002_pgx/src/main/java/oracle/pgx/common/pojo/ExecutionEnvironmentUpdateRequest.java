/*
 * Names a pool type, an execution environment field and the new value, which stays an untyped
 * Object. A custom deserializer builds the request instead of default field mapping.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import oracle.pgx.api.PoolType;
import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;

@JsonDeserialize(using = ExecutionEnvironmentUpdateRequestDeserializer.class)
public class ExecutionEnvironmentUpdateRequest extends UnsafeHttpMethodRequest {
    public PoolType poolType;
    public ExecutionEnvironmentField field;
    public Object value;
}
