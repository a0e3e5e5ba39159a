package oracle.pgx.common.pojo;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import oracle.pgx.common.BindValue;
import oracle.pgx.common.types.internal.ValueType;

/**
 * A value bound to a variable of a PGQL prepared statement, with its type. Written and read as JSON by
 * {@link BindValueSerializer} and {@link BindValueDeserializer}.
 */
@JsonSerialize(using = BindValueSerializer.class)
@JsonDeserialize(using = BindValueDeserializer.class)
public class BindValueImpl implements BindValue {

  private final ValueType type;
  private final Object value;

  public BindValueImpl(ValueType type, Object value) {
    this.type = type;
    this.value = value;
  }

  public ValueType getType() {
    return type;
  }

  public Object getValue() {
    return value;
  }

  @Override
  public String toString() {
    return type + " " + value;
  }
}
