/*
 * MatrixFactorizationModel holds the output of a matrix factorization over a bipartite graph: the
 * analyst that ran it, the graph, a vertex property of feature vectors and the training RMSE.
 * getEstimatedRatingsAsync creates a new double vertex property on the graph, registers it with
 * the analyst as transient, and has the built-in recommendation algorithm fill it for one vertex.
 * The synchronous variant waits on that future.
 */
package oracle.pgx.api;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.ApiObject;
import oracle.pgx.common.ObjectHolder;
import oracle.pgx.common.types.PropertyType;

public class MatrixFactorizationModel<ID> extends ApiObject {
  private final Analyst analyst;
  private final BipartiteGraph graph;
  private final VertexProperty<ID, PgxVect<Double>> features;
  private final double rmse;

  MatrixFactorizationModel(Analyst analyst, BipartiteGraph graph,
                           VertexProperty<ID, PgxVect<Double>> features, double rmse) {
    this.analyst = analyst;
    this.graph = graph;
    this.features = features;
    this.rmse = rmse;
  }

  public VertexProperty<ID, PgxVect<Double>> getFeatures() {
    return features;
  }

  public double getRootMeanSquareError() {
    return rmse;
  }
  
  public PgxFuture<VertexProperty<ID, Double>> getEstimatedRatingsAsync(PgxVertex<ID> estimateRatingsFor) {
    PgxFuture<VertexProperty<ID, Double>> promise = new PgxFuture<>();
    // The property created in the first stage is needed again in the last stage, whose input is
    // only the algorithm's result, so it is passed along in this holder.
    ObjectHolder<VertexProperty<ID, Double>> ratingPropertyHolder = new ObjectHolder<>();
    return graph.<ID, Double>createVertexPropertyAsync(PropertyType.DOUBLE).thenCompose(rating -> {
      ratingPropertyHolder.set(rating);
      // Registers the new property with the analyst as a transient object.
      analyst.addTransientObject(rating);
      return analyst.getBuiltinAlgorithms().pgxBuiltinR2bMatrixFactorizationRecommendations(
          analyst.getSession().getId(),
          graph.getName(), 
          estimateRatingsFor.getId(),
          graph.getIsLeftName(),
          features.getDimension(),
          features.getName(), 
          rating.getName()
      ).cancelOn(promise);
    }).thenApply(arg -> {
      @SuppressWarnings("unchecked")
      VertexProperty<ID,Double> rating = ratingPropertyHolder.get();
      assert rating != null;
      return rating;
    }).thenComplete(promise);
  }
  
  public VertexProperty<ID, Double> getEstimatedRatings(PgxVertex<ID> estimateRatingsFor)
      throws InterruptedException, ExecutionException {
    // Blocks until the async chain completes; a failure in any stage comes out as
    // ExecutionException.
    return getEstimatedRatingsAsync(estimateRatingsFor).get();
  }

  @Override
  public String toString() {
    return toString(entry("graph", graph.getName()));
  }
}
