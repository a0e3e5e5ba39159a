package oracle.pgx.api;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.internal.AnalysisResult;
import oracle.pgx.api.internal.Argument;
import oracle.pgx.api.internal.CompiledProgramMetaData;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.characteristic.CharacteristicPreset;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristic;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristicPreset;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristicSet;
import oracle.pgx.common.types.ArgumentType;
import oracle.pgx.common.types.Edge;
import oracle.pgx.common.types.Node;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.types.ReturnType;
import oracle.pgx.common.util.ErrorMessages;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class is used to run algorithms and expose feedback information from the compiler.
 */
public class CompiledProgram extends PgxManagedObject {
  private static final Logger LOG = LoggerFactory.getLogger(CompiledProgram.class);

  private final PgxSession session;
  private final String     id;
  private final String compilerOutput;
  private final Core       core;
  private final ReturnType returnType;
  private final ArgumentType[] argumentTypes;

  /**
   * Package-private constructor.
   */
  CompiledProgram(PgxSession session, CompiledProgramMetaData metaData, String compilerOutput) {
    this.session        = session;
    this.id             = metaData.getId();
    this.compilerOutput = compilerOutput;
    // The core is fetched once from the session. All runs and the destroy of this program go
    // through this same core.
    this.core           = this.session.getCore();
    this.returnType     = metaData.getReturnType();
    this.argumentTypes  = metaData.getArgumentTypes();
  }

  @Override
  public String getName() {
    return getId();
  }

  /**
   * Gets the server-side ID string used to identify this compiled program.
   *
   * @return
   *     the ID
   */
  public String getId() {
    return id;
  }

  /**
   * Gets the compiler output string holding an optional feedback about the compilation job.
   *
   * @return
   *     the compiler output
   */
  public String getCompilerOutput() {
    return compilerOutput;
  }

  /**
   * Gets the session which this compiled program belongs to.
   *
   * @return
   *     the session
   */
  public PgxSession getSession() {
    return session;
  }

  @Override
  public PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    return core.destroyAnalysis(session.getId(), id, ignoreNotFound);
  }


  /**
   * Asynchronous alternative to {@link #run}
   *
   * @see #run
   * @param args
   *     the arguments for the analysis
   * @param <T>
   *     the expected return type
   * @return a {@link PgxFuture} wrapping an {@link AnalysisResult} which can be used to retrieve the result of the computation
   */
  public <T> PgxFuture<AnalysisResult<T>> runAsync(Object... args) {
    // With no characteristics given, the ANALYSIS preset is used.
    return runAsync(CharacteristicPreset.ANALYSIS, args);
  }

  /**
   * Asynchronous alternative to {@link #run(Collection, Object...)}
   *
   * @see #run(Collection, Object...)
   * @param workloadCharacteristics
   *     the workload characteristic to use for this analysis
   * @param args
   *     the arguments for the analysis
   * @param <T>
   *     the expected return type
   * @return a {@link PgxFuture} wrapping an {@link AnalysisResult} which can be used to retrieve the result of the computation
   */
  public <T> PgxFuture<AnalysisResult<T>> runAsync(Collection<WorkloadCharacteristic> workloadCharacteristics,
      Object... args) {
    // This is built outside the private runAsync's try block. A failure here is thrown to the
    // caller directly instead of being returned as a failed future.
    WorkloadCharacteristicSet workloadCharacteristicSet = WorkloadCharacteristicSet.of(workloadCharacteristics);
    // The lambda captures the characteristic set, so the shared runAsync can do all argument
    // checking whichever way the server call is made.
    return runAsync(args, (sessionId, analysisId, arguments,
                           expectedReturnType) -> core.runAnalysis(sessionId, analysisId, arguments, expectedReturnType,
            workloadCharacteristicSet));
  }

  /**
   * Asynchronous alternative to {@link #run(WorkloadCharacteristicPreset, Object...)}
   *
   * @see #run(WorkloadCharacteristicPreset, Object...)
   * @param workloadCharacteristics
   *     the workload characteristic preset to use for this analysis
   * @param args
   *     the arguments for the analysis
   * @param <T>
   *     the expected return type
   * @return a {@link PgxFuture} wrapping an {@link AnalysisResult} which can be used to retrieve the result of the computation
   */
  public <T> PgxFuture<AnalysisResult<T>> runAsync(WorkloadCharacteristicPreset workloadCharacteristics,
      Object... args) {
    // The preset is expanded to its list and goes through the collection overload.
    return runAsync(workloadCharacteristics.toList(), args);
  }

  /**
   * From here on, every failure, including argument validation, is returned as an exceptionally
   * completed future instead of being thrown.
   */
  private <T> PgxFuture<AnalysisResult<T>> runAsync(Object[] args, RunAnalysisCall<T> runAnalysisCall) {
    try {
      // The count must match exactly. A null array is reported as 0 actual arguments. For example,
      // a program with 3 parameters called with 2 arguments fails before any server call.
      if (args == null || args.length != argumentTypes.length) {
        throw new IllegalArgumentException(ErrorMessages.getMessage("ARGUMENT_LENGTH_MISMATCH", argumentTypes.length,
            args == null ? 0 : args.length));
      }

      Argument[] arguments = new Argument[args.length];
      for (int i = 0; i < args.length; ++i) {
        // The index passed on is 1-based, so an error in the first argument reports index 1.
        arguments[i] = convertArg(args[i], argumentTypes[i], i + 1);
      }

      // The caller's T is not checked against the program's return type. A mismatch only shows up
      // where the result value is used.
      @SuppressWarnings("unchecked") Class<T> expectedReturnType = (Class<T>) returnType.getTypeClass();
      return runAnalysisCall.runAnalysis(session.getId(), id, arguments, expectedReturnType);
    } catch (Throwable th) {
      // Catching Throwable covers errors as well as exceptions, so no failure escapes
      // synchronously from this method.
      return PgxFuture.exceptionallyCompletedFuture(th);
    }
  }

  @Override
  public boolean equals(Object obj) {
    // The cast below relies on super.equals having returned false for any object that is not a
    // CompiledProgram.
    if (!super.equals(obj)) {
      return false;
    }
    CompiledProgram that = (CompiledProgram) obj;
    if (!session.equals(that.session)) {
      return false;
    }
    if (returnType != null && !returnType.equals(that.returnType)) {
      return false;
    }
    if (argumentTypes != null && !Arrays.equals(argumentTypes, that.argumentTypes)) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Objects.hashCode and Arrays.hashCode yield 0 for null, so a null return type or argument
    // array does not throw here.
    return super.hashCode() + Objects.hashCode(session) + Objects.hashCode(returnType) + Arrays.hashCode(argumentTypes);
  }

  /**
   * Converts a generic argument with a known expected {@link ArgumentType} into an {@link Argument} object that is expected
   * by the server.
   *
   * @param obj
   *     the argument
   * @param type
   *     the expected final argument type
   * @param idx
   *     the argument index (used for error reporting)
   * @return the argument converted into an {@link Argument} object
   *
   * @throws IllegalArgumentException
   *     if argument is not of the correct type
   */
  private static Argument convertArg(Object obj, ArgumentType type, int idx) {
    LOG.debug("convert {} into {} (index = {})", obj, type, idx);

    // Null is rejected for every argument kind, including out-arguments, before the type dispatch.
    if (obj == null) {
      throw new IllegalArgumentException(ErrorMessages.getMessage("ARGUMENT_CANNOT_BE_NULL"));
    }

    // IN kinds send the value itself. OUT kinds require a Scalar of the matching type and send
    // only its name. Collections, maps, graphs and properties are sent by name. Vertices and edges
    // are sent by id.
    switch (type) {
    case BOOL_IN:
      return Argument.createBooleanInArg(expect(obj, idx, Boolean.class));
    case BOOL_OUT:
      return Argument.createBooleanOutArg(expectScalar(obj, idx, Boolean.class));
    case COLLECTION:
      return Argument.createCollectionArg(expect(obj, idx, PgxCollection.class).getName());
    case DATE_IN:
      return Argument.createDateInArg(expect(obj, idx, Date.class));
    case DATE_OUT:
      return Argument.createDateOutArg(expectScalar(obj, idx, Date.class));
    case DOUBLE_IN:
      // BigDecimal is the only value converted. It becomes the nearest double, so precision can be
      // lost. An Integer or Long passed for a double argument is still rejected by expect.
      if (obj instanceof BigDecimal) {
        obj = ((BigDecimal) obj).doubleValue();
      }
      return Argument.createDoubleInArg(expect(obj, idx, Double.class));
    case DOUBLE_OUT:
      return Argument.createDoubleOutArg(expectScalar(obj, idx, Double.class));
    case EDGE_ID_IN:
      return Argument.createEdgeIdInArg(expect(obj, idx, PgxEdge.class).getId());
    case EDGE_ID_OUT:
      // Edge.class and Node.class serve only to look up the scalar's expected property type. The
      // argument itself must be a Scalar.
      return Argument.createEdgeIdOutArg(expectScalar(obj, idx, Edge.class));
    case EDGE_PROPERTY:
      return Argument.createEdgePropertyArg(expect(obj, idx, EdgeProperty.class).getName());
    case GENERIC_FILTER:
      return Argument.createGenericFilterArg(expect(obj, idx, GraphFilter.class));
    case FLOAT_IN:
      return Argument.createFloatInArg(expect(obj, idx, Float.class));
    case FLOAT_OUT:
      return Argument.createFloatOutArg(expectScalar(obj, idx, Float.class));
    case GRAPH:
      return Argument.createGraphArg(expect(obj, idx, PgxGraph.class).getName());
    case INT_IN:
      return Argument.createIntInArg(expect(obj, idx, Integer.class));
    case INT_OUT:
      return Argument.createIntOutArg(expectScalar(obj, idx, Integer.class));
    case LONG_IN:
      return Argument.createLongInArg(expect(obj, idx, Long.class));
    case LONG_OUT:
      return Argument.createLongOutArg(expectScalar(obj, idx, Long.class));
    case MAP:
      return Argument.createMapArg(expect(obj, idx, PgxMap.class).getName());
    case NODE_ID_IN:
      return Argument.createNodeIdInArg(expect(obj, idx, PgxVertex.class).getId());
    case NODE_ID_OUT:
      return Argument.createNodeIdOutArg(expectScalar(obj, idx, Node.class));
    case NODE_PROPERTY:
      return Argument.createNodePropertyArg(expect(obj, idx, VertexProperty.class).getName());
    case STRING_IN:
      return Argument.createStringInArg(expect(obj, idx, String.class));
    case STRING_OUT:
      return Argument.createStringOutArg(expectScalar(obj, idx, String.class));
    default:
      // An argument type with no case here fails. Inside runAsync this becomes a failed future.
      throw new UnsupportedOperationException(type.toString());
    }
  }

  private static <T> T expect(Object obj, int idx, Class<T> type) {
    // Only the exact type or a subtype passes. There is no numeric widening, so an Integer given
    // for a LONG_IN argument is rejected.
    if (!type.isAssignableFrom(obj.getClass())) {
      throw new IllegalArgumentException(ErrorMessages.getMessage("ARGUMENT_TYPE_MISMATCH", type.getSimpleName(), idx,
          obj.getClass().getSimpleName()));
    }
    return type.cast(obj);
  }

  /**
   * Expects a scalar argument of a specific type.
   *
   * @param obj
   *     the argument object
   * @param idx
   *     the argument index
   * @param type
   *     the expected unboxed type
   * @return the scalar name
   */
  private static String expectScalar(Object obj, int idx, Class<?> type) {
    final Scalar<?> scalar = expect(obj, idx, Scalar.class);
    // The scalar's element type must match the type derived from the expected class. For example,
    // an integer scalar passed where a Long out-argument is expected is rejected.
    if (scalar.getType() != PropertyType.getTypeFor(type)) {
      throw new IllegalArgumentException(
          ErrorMessages.getMessage("ARGUMENT_SCALAR_TYPE_MISMATCH", type.getSimpleName(), idx,
              scalar.getType().getTypeClass().getSimpleName()));
    }
    // Only the scalar's name goes to the server.
    return scalar.getName();
  }

  /**
   * Gets the return type of this compiled program
   * @return the return type
   */
  public ReturnType getReturnType() { return returnType; }

  /**
   * Gets the argument types of this compiled program
   * @return the argument types
   */
  public ArgumentType[] getArgumentTypes() { return argumentTypes; }

  @Override
  public String toString() {
    return toString(entry("name", getName()));
  }

  /**
   * Runs this analysis and returns the result once it has been calculated
   * @param args arguments for this analysis
   * @param <T> result value expected type
   * @return result wrapped by {@link AnalysisResult}
   *
   * @throws InterruptedException
   *     if the current thread was interrupted while waiting
   * @throws ExecutionException
   *     if the command threw an exception
   */
  public <T> AnalysisResult<T> run(Object... args) throws ExecutionException, InterruptedException {
    // Validation failures from runAsync surface here as ExecutionException, not as
    // IllegalArgumentException.
    return this.<T>runAsync(args).get();
  }

  /**
   * Runs this analysis with the given workload characteristics and returns the result once it has been calculated
   *
   * @see WorkloadCharacteristic
   *
   * @param workloadCharacteristics
   *     List of workload characteristics
   * @param args
   *     arguments for this analysis
   * @param <T> result value expected type
   * @return result wrapped by {@link AnalysisResult}
   *
   * @throws InterruptedException
   *     if the current thread was interrupted while waiting
   * @throws ExecutionException
   *     if the command threw an exception
   */
  public <T> AnalysisResult<T> run(Collection<WorkloadCharacteristic> workloadCharacteristics, Object... args)
      throws ExecutionException, InterruptedException {
    return this.<T>runAsync(workloadCharacteristics, args).get();
  }

  /**
   * Runs this analysis with the given workload characteristics and returns the result once it has been calculated
   *
   * @see WorkloadCharacteristicPreset
   *
   * @param workloadCharacteristics
   *     workload Characteristic Preset
   * @param args
   *     arguments for this analysis
   * @param <T> result value expected type
   * @return result wrapped by {@link AnalysisResult}
   *
   * @throws InterruptedException
   *     if the current thread was interrupted while waiting
   * @throws ExecutionException
   *     if the command threw an exception
   */
  public <T> AnalysisResult<T> run(WorkloadCharacteristicPreset workloadCharacteristics, Object... args)
      throws ExecutionException, InterruptedException {
    return this.<T>runAsync(workloadCharacteristics, args).get();
  }

  /**
   * Callback interface which runs an analysis in async.
   *
   * @param <T> Expected type of the result.
   */
  private interface RunAnalysisCall<T> {
    /**
     * This lets each runAsync overload choose how the server is called, while the argument checks
     * live in one place.
     */
    PgxFuture<AnalysisResult<T>> runAnalysis(String sessionId, String analysisId, Argument[] arguments,
        Class<T> expectedReturnType);
  }
}
