/*
 * One typed argument for an analysis call: an ArgumentType paired with an untyped value. Factory
 * methods set that pair. An input argument carries the actual value, an output argument carries
 * only a name, and graph, property, collection and map arguments carry a name string too.
 */
package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.common.pojo.ArgumentDeserializer;
import oracle.pgx.common.types.ArgumentType;

@JsonDeserialize(using = ArgumentDeserializer.class)
public class Argument {

  private ArgumentType type;
  private Object value;

  public static Argument createBooleanInArg(boolean value) {
    return new Argument(ArgumentType.BOOL_IN, value);
  }

  /**
   * An output argument stores the name of the result rather than a value; getName later returns
   * that name.
   */
  public static Argument createBooleanOutArg(String name) {
    return new Argument(ArgumentType.BOOL_OUT, name);
  }

  public static Argument createIntInArg(int value) {
    return new Argument(ArgumentType.INT_IN, value);
  }

  public static Argument createIntOutArg(String name) {
    return new Argument(ArgumentType.INT_OUT, name);
  }

  public static Argument createFloatInArg(float value) {
    return new Argument(ArgumentType.FLOAT_IN, value);
  }

  public static Argument createFloatOutArg(String name) {
    return new Argument(ArgumentType.FLOAT_OUT, name);
  }

  public static Argument createDoubleInArg(double value) {
    return new Argument(ArgumentType.DOUBLE_IN, value);
  }

  public static Argument createDoubleOutArg(String name) {
    return new Argument(ArgumentType.DOUBLE_OUT, name);
  }

  public static Argument createLongInArg(long value) {
    return new Argument(ArgumentType.LONG_IN, value);
  }

  public static Argument createLongOutArg(String name) {
    return new Argument(ArgumentType.LONG_OUT, name);
  }

  public static Argument createStringInArg(String value) {
    return new Argument(ArgumentType.STRING_IN, value);
  }

  public static Argument createStringOutArg(String name) {
    return new Argument(ArgumentType.STRING_OUT, name);
  }

  public static Argument createDateInArg(Date value) {
    return new Argument(ArgumentType.DATE_IN, value);
  }

  public static Argument createDateOutArg(String name) {
    return new Argument(ArgumentType.DATE_OUT, name);
  }

  public static Argument createNodeIdInArg(Object value) {
    return new Argument(ArgumentType.NODE_ID_IN, value);
  }

  public static Argument createNodeIdOutArg(String name) {
    return new Argument(ArgumentType.NODE_ID_OUT, name);
  }

  public static Argument createEdgeIdInArg(Object value) {
    return new Argument(ArgumentType.EDGE_ID_IN, value);
  }

  public static Argument createEdgeIdOutArg(String name) {
    return new Argument(ArgumentType.EDGE_ID_OUT, name);
  }

  /**
   * Graph arguments carry the graph's name as their value. getGraphs picks out these names.
   */
  public static Argument createGraphArg(String name) {
    return new Argument(ArgumentType.GRAPH, name);
  }

  public static Argument createNodePropertyArg(String name) {
    return new Argument(ArgumentType.NODE_PROPERTY, name);
  }

  public static Argument createEdgePropertyArg(String name) {
    return new Argument(ArgumentType.EDGE_PROPERTY, name);
  }

  public static Argument createCollectionArg(String name) {
    return new Argument(ArgumentType.COLLECTION, name);
  }

  public static Argument createMapArg(String name) {
    return new Argument(ArgumentType.MAP, name);
  }

  /**
   * The filter object itself is the value, so getName on this argument returns the filter's
   * toString.
   */
  public static Argument createGenericFilterArg(GraphFilter graphFilter) {
    return new Argument(ArgumentType.GENERIC_FILTER, graphFilter);
  }

  /**
   * Leaves type and value null until setType and setValue fill them in.
   */
  public Argument() {
  }

  private Argument(ArgumentType type, Object value) {
    this.type = type;
    this.value = value;
  }

  /**
   * Sets the type.
   *
   * @param type
   *   Type
   */
  public void setType(ArgumentType type) {
    this.type = type;
  }

  /**
   * Gets the type.
   *
   * @return
   *   Type
   */
  public ArgumentType getType() {
    return type;
  }

  /**
   * Sets the value.
   *
   * @param value
   *   Value
   */
  public void setValue(Object value) {
    this.value = value;
  }

  /**
   * Gets the value.
   *
   * @return
   *   Value
   */
  public Object getValue() {
    return value;
  }

  /**
   * Gets the name, i.e. the string form of the value.
   *
   * @return
   *   name, or null if the value is null
   */
  @JsonIgnore
  public String getName() {
    // Works for every kind of argument. For the factories that take a String, it returns that
    // name; for an int argument of 5, it returns "5".
    Object value = getValue();
    if (value == null) {
      return null;
    }
    return value.toString();
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, so equal arguments always get the same
    // hash.
    return Objects.hash(type, value);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    Argument other = (Argument) obj;
    // ArgumentType values are compared by reference; two arguments with the same value but
    // different types, such as INT_IN 5 and LONG_IN 5L, are never equal.
    if (type != other.type) {
      return false;
    }
    // Two null values count as equal. Otherwise the comparison uses the value's own equals, so an
    // Integer 5 and a Long 5 differ.
    if (value == null) {
      if (other.value != null) {
        return false;
      }
    } else if (!value.equals(other.value)) {
      return false;
    }
    return true;
  }

  /**
   * Gets the names of the graph arguments.
   *
   * @param arguments
   *   Arguments
   * @return
   *   Graph names
   */
  public static String[] getGraphs(Argument[] arguments) {
    // Keeps only GRAPH arguments, in their original order, and maps each to its name. For [GRAPH
    // "g1", INT_IN 5, GRAPH "g2"] the result is ["g1", "g2"], and an array with no graph arguments
    // gives an empty array.
    return Stream.of(arguments).filter(arg -> arg.getType() == ArgumentType.GRAPH).map(Argument::getName).toArray(String[]::new);
  }

  @Override
  public String toString() {
    return "Argument [type=" + type + ", value=" + value + "]";
  }
}
