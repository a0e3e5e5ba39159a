package oracle.pgx.api.beta.mllib;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.internal.PgxFrameImpl;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;

/**
 * A trained DeepWalk model.
 */
public class DeepWalkModel {
  private final PgxSession session;
  private final Core core;
  private final DeepWalkModelMetadata modelMetadata;

  /**
   * Private, so instances come only from DeepWalkModelBuilder.build. That method finds this
   * constructor by reflection using the exact parameter types (PgxSession, Core,
   * DeepWalkModelMetadata). Changing this signature makes build fail with "could not find DeepWalk
   * model constructor".
   */
  private DeepWalkModel(PgxSession session, Core core, DeepWalkModelMetadata modelMetadata) {
    this.core = core;
    this.session = session;
    this.modelMetadata = modelMetadata;
  }

  /**
   * Asynchronous variant of {@link DeepWalkModel#fit(PgxGraph)}
   *
   * @param graph property graph on which the DeepWalk model is trained
   * @return future task
   */
  public PgxFuture<Void> fitAsync(PgxGraph graph) {
    // The walk property must not already exist on the graph. If it does, the returned future fails
    // with IllegalStateException (PROPERTY_EXISTS) and no training is started.
    return graph.getVertexPropertyAsync(modelMetadata.getWalkPropertyName()).thenCompose(property -> {
      if (property != null) {
        return PgxFuture.exceptionallyCompletedFuture(new IllegalStateException(
            ErrorMessages.getMessage("PROPERTY_EXISTS", modelMetadata.getWalkPropertyName())));
      } else {
        // Training is chained after this creation completes, so the STRING walk property is on the
        // graph before the server-side fit begins.
        return graph.createVertexPropertyAsync(PropertyType.STRING, modelMetadata.getWalkPropertyName());
      }
    }).thenCompose(ignore -> core.fitDeepWalkModel(session.getId(), modelMetadata.getModelName(), graph.getName())
        .thenApply(trainingLoss -> {
              // Records the training loss in this model's metadata, so getLoss reflects it only
              // after the returned future has completed.
              modelMetadata.setLoss(trainingLoss);
              return null;
            }
        ));
  }

  /**
   * Performs fitting on the DeepWalk model.
   *
   * @param graph property graph on which the DeepWalk model is trained
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */
  public void fit(PgxGraph graph) throws ExecutionException, InterruptedException {
    // The directed-graph check lives only in this blocking variant. fitAsync goes straight to
    // property creation for any graph.
    if (graph.isDirected()) {
      throw new IllegalStateException(ErrorMessages.getMessage("ML_INPUT_GRAPH_DIRECTED", "DeepWalkModel"));
    }
    // Blocks until done. A PROPERTY_EXISTS or server failure arrives as an ExecutionException
    // wrapping the original exception.
    fitAsync(graph).get();
  }

  /**
   * Asynchronous variant of {@link DeepWalkModel#getTrainedVertexVectors()}
   *
   * @return future task
   */
  public PgxFuture<PgxFrame> getTrainedVertexVectorsAsync() {
    return core.getTrainedVertexVectorsDeepWalkModel(session.getId(), modelMetadata.getModelName())
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Gets the trained vertex vectors of the DeepWalk model.
   *
   * @return trained vertex vectors, with each row being a column vector of a vertex in the
   * DeepWalk model
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */

  public PgxFrame getTrainedVertexVectors() throws ExecutionException, InterruptedException {
    return getTrainedVertexVectorsAsync().get();
  }

  /**
   * Asynchronous variant of {@link DeepWalkModel#computeSimilars(Object, int)}
   *
   * @param vertexIdObject the vertex id for which similar vertices are to be found
   * @param k the number of similar vertices to be found
   * @return future task
   */
  public PgxFuture<PgxFrame> computeSimilarsAsync(Object vertexIdObject, int k) {
    // Ids of any type are sent in their string form; for example, the Integer 42 becomes "42". A
    // null id becomes the text "null" rather than failing here.
    String vertexId = String.valueOf(vertexIdObject);
    return core.computeSimilarsDeepWalkModel(session.getId(), modelMetadata.getModelName(), vertexId, k)
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Computes the vertices with the k most similar vectors to the input vertex's vector.
   *
   * @param vertexId the vertex id for which similar vertices are to be found
   * @param k the number of similar vertices to be found
   * @return frame containing the set of "k" vertices most similar to the input vertex
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */
  public PgxFrame computeSimilars(Object vertexId, int k) throws ExecutionException, InterruptedException {
    return computeSimilarsAsync(vertexId, k).get();
  }

  /**
   * Asynchronous variant of {@link DeepWalkModel#computeSimilars(List, int)}
   *
   * @param vertexIdObjects a list of vertex ids for which similar vertices are to be found
   * @param k the number of similar vertices to be found for each of the input vertices
   * @return future task
   */

  public PgxFuture<PgxFrame> computeSimilarsAsync(List<Object> vertexIdObjects, int k) {
    // Lists.transform gives a lazy view. Each id is converted when it is read, and later changes
    // to the input list show through. A null element throws NullPointerException at the point it
    // is read.
    List<String> vertexIds = Lists.transform(vertexIdObjects, Functions.toStringFunction());
    return core.computeSimilarsBatchedDeepWalkModel(session.getId(), modelMetadata.getModelName(), vertexIds, k)
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Computes the k most similar vertices to each of the input vertices. This is a batched
   * variant of {@link DeepWalkModel#computeSimilars(Object, int)}.
   *
   * @param vertexIds vertices for which similar vertices are to be found
   * @param k the number of similar vertices to be found for each of the input vertices
   * @return frame containing the set of "k" vertices for each of the input vertices
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */

  public PgxFrame computeSimilars(List<Object> vertexIds, int k) throws ExecutionException, InterruptedException {
    return computeSimilarsAsync(vertexIds, k).get();
  }

  /**
   * Asynchronous variant of {@link DeepWalkModel#store(String)}
   *
   * @param path the path to store the DeepWalk model
   * @return future task
   */

  public PgxFuture<Void> storeAsync(final String path) {
    return core.storeModel(session.getId(), modelMetadata.getModelName(), path);
  }

  /**
   * Stores the trained DeepWalk model to a file with the specified filePath.
   *
   * @param path the path to store the DeepWalk model
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */

  public void store(final String path) throws ExecutionException, InterruptedException {
    storeAsync(path).get();
  }

  /**
   * Asynchronous variant of {@link DeepWalkModel#destroy()}.
   *
   * @return a future that completes when the model is destroyed
   */

  public PgxFuture<Void> destroyAsync() {
    return core.destroyMlModel(session.getId(), modelMetadata.getModelName(), false);
  }

  /**
   * Eagerly removes the model.
   *
   * @throws ExecutionException
   * @throws InterruptedException
   */
  public void destroy() throws ExecutionException, InterruptedException {
    destroyAsync().get();
  }

  /**
   * Number of negative samples used during training, {@code 0} means {@code no negative sampling}.
   *
   * @return negative sample
   */
  public int getNegativeSample() {
    return modelMetadata.getNegativeSample();
  }

  /**
   * Returns the threshold for occurring words. Words with higher frequencies in the vocabulary will
   * be deleted with higher probability. Only used in {@code sub-sampling}.
   *
   * @return sample rate
   */
  public double getSampleRate() {
    return modelMetadata.getSampleRate();
  }

  /**
   * Returns the specified minimum number of occurrences for each word in the corpus.
   *
   * @return minimum word frequency
   */
  public int getMinWordFrequency() {
    return modelMetadata.getMinWordFrequency();
  }

  /**
   * Returns the number of epochs used during training.
   *
   * @return the number of epochs
   */
  public int getNumEpochs() {
    return modelMetadata.getNumEpochs();
  }

  /**
   * Returns the size of the vector.
   *
   * @return vector size
   */
  public int getLayerSize() {
    return modelMetadata.getLayerSize();
  }

  /**
   * Returns the initial learning rate.
   *
   * @return the initial learning rate
   */
  public double getLearningRate() {
    return modelMetadata.getLearningRate();
  }

  /**
   * Returns the final learning rate.
   *
   * @return the final learning rate
   */
  public double getMinLearningRate() {
    return modelMetadata.getMinLearningRate();
  }

  /**
   * Returns the number of words to use as context from each side. In other words, if this value is
   * {@code 5}, {@code 5} words to the {@code left} and {@code 5} words to the {@code right} of the
   * current term will be considered as context terms.
   *
   * @return window size
   */
  public int getWindowSize() {
    return modelMetadata.getWindowSize();
  }

  /**
   * Returns the length of the walk used for the DeepWalk model.
   *
   * @return walk length
   */
  public int getWalkLength() {
    return modelMetadata.getWalkLength();
  }

  /**
   * Returns the number of walks per each vertex used while generating walks.
   *
   * @return number of walks per vertex
   */
  public int getWalksPerVertex() {
    return modelMetadata.getWalksPerVertex();
  }

  /**
   * Returns the name of the vertex property to hold the generated walks. The type of this
   * property is <code>String</code>
   *
   * @return walk property name
   */
  public String getWalkPropertyName() {
    return modelMetadata.getWalkPropertyName();
  }

  /**
   * Returns the fraction of vertices in the input property graph that are used for validation.
   *
   * @return validation fraction
   */
  public double getValidationFraction() {
    return modelMetadata.getValidationFraction();
  }

  /**
   * Returns the validation metric on held-out data used to evaluate model goodness-of-fit.
   *
   * @return fitting loss
   */
  public double getLoss() {
    // Holds the value written by the latest completed fit; before any fit, it is whatever the
    // metadata started with.
    return modelMetadata.getLoss();
  }

}
