package oracle.pgx.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.JsonUtil;

/**
 * A vector: the value of a vector property or scalar. Read from and written to JSON as {"type":..,"values":[..]};
 * read from JSON, its values take the class of its type.
 *
 * @param <T> the element type
 */
public class PgxVect<T> {

  private final PropertyType type;
  private final List<T> values;

  public PgxVect(List<T> values, PropertyType type) {
    this.values = new ArrayList<>(values);
    this.type = type;
  }

  @JsonCreator
  static PgxVect<Object> fromJson(@JsonProperty("values") List<Object> values,
      @JsonProperty("type") PropertyType type) {
    List<Object> typed = new ArrayList<>();
    for (Object value : values) {
      typed.add(JsonUtil.OBJECT_MAPPER.convertValue(value, type.getTypeClass()));
    }
    return new PgxVect<>(typed, type);
  }

  /**
   * @return the type of the elements
   */
  public PropertyType getType() {
    return type;
  }

  public List<T> getValues() {
    return values;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof PgxVect)) {
      return false;
    }
    PgxVect<?> other = (PgxVect<?>) o;
    return type == other.type && Objects.equals(values, other.values);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, values);
  }

  @Override
  public String toString() {
    return values.toString();
  }
}
