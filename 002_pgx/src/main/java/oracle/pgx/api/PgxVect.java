package oracle.pgx.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import oracle.pgx.common.types.PropertyType;

/**
 * A vector: the value of a vector property or scalar. Read from and written to JSON as {"type":..,"values":[..]}.
 *
 * @param <T> the element type
 */
public class PgxVect<T> {

  private PropertyType type;
  private List<T> values = new ArrayList<>();

  public PgxVect() {
  }

  public PgxVect(List<T> values, PropertyType type) {
    this.values = new ArrayList<>(values);
    this.type = type;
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
