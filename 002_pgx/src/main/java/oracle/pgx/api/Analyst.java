package oracle.pgx.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.BuiltinAlgorithms;
import oracle.pgx.common.types.PropertyType;

/**
 * The entry point to run analyses in a session. Objects an analysis creates for the analyst alone (transient
 * objects) are destroyed when the analyst is destroyed.
 */
public abstract class Analyst extends Destroyable {

  private final PgxSession session;
  private final BuiltinAlgorithms builtinAlgorithms;
  private final List<Destroyable> transientObjects = new ArrayList<>();

  protected Analyst(PgxSession session) {
    this.session = session;
    this.builtinAlgorithms = new BuiltinAlgorithms(session.getCore());
  }

  public PgxSession getSession() {
    return session;
  }

  public BuiltinAlgorithms getBuiltinAlgorithms() {
    return builtinAlgorithms;
  }

  /**
   * Factorizes the weights of the left-to-right edges of a bipartite graph by gradient descent into one feature
   * vector of the given length per vertex (a new property, destroyed with this analyst).
   *
   * @return the model: the features, the root mean square error and the estimated ratings
   */
  public <ID> MatrixFactorizationModel<ID> matrixFactorizationGradientDescent(BipartiteGraph graph,
      EdgeProperty<Double> weight, double learningRate, double changePerStep, double lambda, int maxStep,
      int vectorLength) throws InterruptedException, ExecutionException {
    VertexProperty<ID, PgxVect<Double>> features = graph.createVertexVectorProperty(PropertyType.DOUBLE, vectorLength);
    addTransientObject(features);
    double rmse = builtinAlgorithms.pgxBuiltinR2aMatrixFactorizationTraining(session.getId(), graph.getName(),
        graph.getIsLeftName(), weight.getName(), learningRate, changePerStep, lambda, maxStep, vectorLength,
        features.getName()).get();
    return new MatrixFactorizationModel<>(this, graph, features, rmse);
  }

  /**
   * Registers an object to be destroyed together with this analyst.
   */
  public synchronized void addTransientObject(Destroyable object) {
    transientObjects.add(object);
  }

  @Override
  synchronized PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    List<PgxFuture<Void>> futures = new ArrayList<>();
    for (Destroyable object : transientObjects) {
      futures.add(object.destroyAsync(ignoreNotFound));
    }
    transientObjects.clear();
    return PgxFuture.allOf(futures);
  }

  @Override
  public String toString() {
    return toString(entry("session", session.getId()));
  }
}
