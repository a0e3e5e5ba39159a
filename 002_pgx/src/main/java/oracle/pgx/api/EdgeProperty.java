package oracle.pgx.api;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.function.Function;

/**
 * {@link Property} class for edges, which stores additional information such as the name and the
 * graph.
 *
 * The class stores values of any type, which is specified upon creation. It comes with the two
 * pre-defined values {@link EdgeProperty#ALL}, and {@link EdgeProperty#NONE}.
 *
 * @param <V> The type of the values stored in this property.
 */
public class EdgeProperty<V> extends Property<Long, PgxEdge, V> {

  /**
   * Indicates that the operation should apply to all properties (only used in algorithms.)
   */
  public static final Set<EdgeProperty<?>> ALL = null;

  /**
   * Indicates that no property should be involved in the operation (only used in algorithms.)
   */
  public static final Set<EdgeProperty<?>> NONE = Collections.emptySet();

  /**
   * Package private constructor.
   *
   * See {@link Property} for an explanation of the parameters
   *
   * @param graph    owner graph
   * @param property property wrapped by this object
   */
  EdgeProperty(PgxGraph graph, oracle.pgx.api.internal.Property property) {
    super(graph, property);
  }

  /**
   * Protected constructor used by subclasses.
   *
   * See {@link Property} for an explanation of the parameters
   *
   * @param graph      owner graph
   * @param property   property wrapped by this object
   * @param isLabelKey whether this object is a label
   */
  protected EdgeProperty(PgxGraph graph, oracle.pgx.api.internal.Property property, boolean isLabelKey) {
    super(graph, property, isLabelKey);
  }

  /**
   * Gets a constructor function which wraps internal properties into edge property objects.
   *
   * @return a constructor function for edge property objects.
   */
  private <V> Function<oracle.pgx.api.internal.Property, EdgeProperty<V>> getConstructor() {
    // The returned function captures this property's graph. It uses the two-argument constructor,
    // so expanded and cloned properties do not get the label-key flag.
    return property -> new EdgeProperty<>(graph, property);
  }

  @Override
  protected PgxEdge getEntity(Long id) {
    return new PgxEdge(getGraph(), id);
  }

  /**
   * Asynchronous alternative to {@link #expand()}
   *
   * @see #expand()
   */
  public <S> PgxFuture<List<EdgeProperty<S>>> expandAsync() {
    // A null prefix is passed on unchanged to internalExpand.
    return expandAsync(null);
  }

  /**
   * Asynchronous alternative to {@link #expand(String)}
   *
   * @see #expand(String)
   */
  public <S> PgxFuture<List<EdgeProperty<S>>> expandAsync(String namePrefix) {
    return internalExpand(getConstructor(), namePrefix);
  }


  /**
   * Asynchronous alternative to {@link #clone()}.
   *
   * @see #clone()
   */
  public PgxFuture<EdgeProperty<V>> cloneAsync() {
    // A null name leaves the choice of the clone's name to internalClone.
    return cloneAsync(null);
  }

  /**
   * Asynchronous alternative to {@link #clone(String)}.
   *
   * @see #clone(String)
   */
  public PgxFuture<EdgeProperty<V>> cloneAsync(String newPropertyName) {
    return internalClone(newPropertyName, getConstructor());
  }

  /**
   * Clones this property, registers the clone in the associated graph, and returns the clone.
   *
   * @throws RuntimeException if the clone operation fails
   * @return the cloned property.
   */
  @Override
  public EdgeProperty<V> clone() {
    try {
      // Object.clone only declares CloneNotSupportedException, so this override cannot throw the
      // checked exceptions from get(). They are wrapped instead.
      return cloneAsync().get();
    } catch (ExecutionException | InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Clones this property, registers the clone in the associated graph, and returns the clone. If a
   * name is provided, it will be used as the name of the clone.
   *
   * @param newPropertyName name of the cloned property.
   */
  public EdgeProperty<V> clone(String newPropertyName) throws ExecutionException, InterruptedException {
    // Unlike clone(), this overload is not an override, so it can declare the checked exceptions.
    return cloneAsync(newPropertyName).get();
  }

  /**
   * Alternative to {@link #expandAsync()}
   *
   * @see #expandAsync()
   */
  public <S> List<EdgeProperty<S>> expand() throws ExecutionException, InterruptedException {
    // The type witness is needed because S cannot be inferred from a call with no arguments.
    return this.<S>expandAsync().get();
  }

  /**
   * Alternative to {@link #expandAsync(String)}
   *
   * @param namePrefix prefix for the expanded properties
   * @see #expandAsync(String)
   */
  public <S> List<EdgeProperty<S>> expand(String namePrefix) throws ExecutionException, InterruptedException {
    return this.<S>expandAsync(namePrefix).get();
  }
}
