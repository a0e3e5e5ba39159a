/*
 * Immutable pair. The JsonCreator constructor lets Jackson build it from the first and second
 * fields. Equality and hashing compare both values, and either value may be null.
 */
package oracle.pgx.common;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Two values; read from and written to JSON as {"first":..,"second":..}.
 */
public class Pair<A, B> {

  private final A first;
  private final B second;

  @JsonCreator
  public Pair(@JsonProperty("first") A first, @JsonProperty("second") B second) {
    this.first = first;
    this.second = second;
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    // Using instanceof lets a Pair subclass equal a plain Pair that holds the same values.
    if (!(o instanceof Pair)) {
      return false;
    }
    Pair<?, ?> p = (Pair<?, ?>) o;
    return Objects.equals(first, p.first) && Objects.equals(second, p.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }

  @Override
  public String toString() {
    return "(" + first + ", " + second + ")";
  }
}
