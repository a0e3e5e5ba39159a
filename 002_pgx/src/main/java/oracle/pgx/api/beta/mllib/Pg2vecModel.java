package oracle.pgx.api.beta.mllib;

import com.google.common.base.Functions;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.internal.PgxFrameImpl;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;
import oracle.pgx.common.ObjectHolder;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;

/**
 * A trained graph2vec model.
 */
public class Pg2vecModel {
  private final PgxSession session;
  private final Core core;
  private final Pg2vecModelMetadata modelMetadata;

  private Pg2vecModel(PgxSession session, Core core, Pg2vecModelMetadata modelMetadata) {
    this.core = core;
    this.session = session;
    this.modelMetadata = modelMetadata;
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#fit(PgxGraph)}
   *
   * @param graph the graph containing graphlets on which the model will be trained.
   * @return future task
   */
  public PgxFuture<Void> fitAsync(PgxGraph graph) {
    // Carries the graphlet id property's type name from the lookup stage to the final fit stage.
    // The value is known only once the lookup future completes, and the lambdas cannot assign a
    // local variable.
    ObjectHolder<String> graphletIdPropertyTypeHolder = new ObjectHolder<>();

    // Stage order is: create the STRING walk property, then the LONG graphlet size property, then
    // read the graphlet id property's type, then train. Each stage starts only after the previous
    // one succeeds.
    return graph.getVertexPropertyAsync(modelMetadata.getWalkPropertyName()).thenCompose(property -> {
      // An existing walk property fails the returned future with IllegalStateException
      // (PROPERTY_EXISTS) before anything is created.
      if (property != null) {
        return PgxFuture.exceptionallyCompletedFuture(new IllegalStateException(
            ErrorMessages.getMessage("PROPERTY_EXISTS", modelMetadata.getWalkPropertyName())));
      } else {
        return graph.createVertexPropertyAsync(PropertyType.STRING, modelMetadata.getWalkPropertyName());
      }
    }).thenCompose(ignore -> graph.getVertexPropertyAsync(modelMetadata.getGraphletSizePropertyName())
                       .thenCompose(property -> {
                         // An existing graphlet size property fails the future here. By this point
                         // the walk property has already been created, so it remains on the graph.
                         if (property != null) {
                           return PgxFuture.exceptionallyCompletedFuture(new IllegalStateException(
                               ErrorMessages.getMessage("PROPERTY_EXISTS", modelMetadata.getGraphletSizePropertyName())));
                         } else {
                           return graph.createVertexPropertyAsync(PropertyType.LONG, modelMetadata.getGraphletSizePropertyName());
                         }
                       })
        ).thenCompose(ignore -> graph.getVertexPropertyAsync(modelMetadata.getGraphLetIdPropertyName())
        .thenApply(property -> {
          // The graphlet id property must already exist. A null lookup result makes this line
          // throw NullPointerException, which fails the returned future. The type is passed to the
          // server in its toString form.
          graphletIdPropertyTypeHolder.set(property.getType().toString());
          return null;
        })
    ).thenCompose(ignore -> core.fitPg2vecModel(session.getId(), modelMetadata.getModelName(), graph.getName(),
                                                graphletIdPropertyTypeHolder.get())
        .thenApply(trainingLoss -> {
          // Records the training loss in this model's metadata, so getLoss reflects it only after
          // the returned future has completed.
          modelMetadata.setLoss(trainingLoss);
          return null;
        }));
  }

  /**
   * Performs fitting on the Pg2vec model.
   *
   * @param graph the graph containing graphlets on which the model will be trained.
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */
  public void fit(PgxGraph graph) throws ExecutionException, InterruptedException {
    // The directed-graph check lives only in this blocking variant; fitAsync accepts any graph.
    if (graph.isDirected()) {
      throw new IllegalStateException(ErrorMessages.getMessage("ML_INPUT_GRAPH_DIRECTED", "Pg2vecModel"));
    }
    fitAsync(graph).get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#computeSimilars(Object, int)}
   *
   * @param graphletIdObject the graphlet id for which similar graphlets are to be found
   * @param k the number of similar graphlets to be found
   * @return future task
   */
  public PgxFuture<PgxFrame> computeSimilarsAsync(Object graphletIdObject, int k) {
    // Ids of any type are sent in their string form, and a null id becomes the text "null" rather
    // than failing here.
    String graphletId = String.valueOf(graphletIdObject);
    return core.computeSimilarsPg2vecModel(session.getId(), modelMetadata.getModelName(), graphletId, k)
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Computes the graphlets with the k most similar vectors to the graphlet's vector provided by id
   *
   * @param graphletId id of the graphlet of interest
   * @param k the number of similar graphlets to be found
   * @return frame containing the set of "k" graphlets most similar to the graphlet
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */
  public PgxFrame computeSimilars(Object graphletId, int k) throws ExecutionException, InterruptedException {
    return computeSimilarsAsync(graphletId, k).get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#computeSimilars(List, int)}
   *
   * @param graphletIdObjects a list of graphlet ids for which similar graphlets are to be found
   * @param k the number of similar graphlets to be found for each of the input graphlets
   * @return future task
   */
  public PgxFuture<PgxFrame> computeSimilarsAsync(List<Object> graphletIdObjects, int k) {
    // Lists.transform gives a lazy view. Each id is converted when it is read, and a null element
    // throws NullPointerException at that read.
    List<String> graphletIds = Lists.transform(graphletIdObjects, Functions.toStringFunction());
    return core.computeSimilarsBatchedPg2vecModel(session.getId(), modelMetadata.getModelName(), graphletIds, k)
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Computes the k most similar graphlets to each of the input graphlets. This is a batched variant
   * of {@link Pg2vecModel#computeSimilars(Object, int)}.
   *
   * @param graphletIds graphlets for which similar graphlets are to be found
   * @param k the number of similar graphlets to be found for each of the input graphlets
   * @return frame containing the set of "k" graphlets for each of the input graphlets
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */

  public PgxFrame computeSimilars(List<Object> graphletIds, int k) throws ExecutionException, InterruptedException {
    return computeSimilarsAsync(graphletIds, k).get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#inferGraphletVector(PgxGraph)}
   *
   * @param graph containing graphlets for which vectors are to be inferred
   * @return future task
   */
  public PgxFuture<PgxFrame> inferGraphletVectorAsync(PgxGraph graph) {
    // Unlike fitAsync, these calls block and run on the caller's thread before any future is
    // returned. The two properties are reused when fitting or an earlier inference made them.
    graph.getOrCreateVertexProperty(PropertyType.STRING, modelMetadata.getWalkPropertyName());
    graph.getOrCreateVertexProperty(PropertyType.LONG, modelMetadata.getGraphletSizePropertyName());
    // Read synchronously. A missing graphlet id property throws NullPointerException from this
    // method itself instead of failing the returned future.
    String graphletIdPropertyType =
        graph.getVertexProperty(modelMetadata.getGraphLetIdPropertyName()).getType().toString();

    return core.inferGraphletVectorPg2vecModel(session.getId(), modelMetadata.getModelName(), graph.getName(),
                                               graphletIdPropertyType)
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Performs inference on the provided graph to derive the vectors for all graphlets in the graph
   * and return said vectors in a {@code PgxFrame}
   *
   * @param graph containing graphlets for which vectors are to be inferred
   * @return a frame containing a list of all of the vectors for each of the graphlets in the graph
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */
  public PgxFrame inferGraphletVector(PgxGraph graph) throws ExecutionException, InterruptedException {
    // The directed-graph check happens only here; inferGraphletVectorAsync accepts any graph.
    if (graph.isDirected()) {
      throw new IllegalStateException(ErrorMessages.getMessage("ML_INPUT_GRAPH_DIRECTED", "Pg2vecModel"));
    }
    return inferGraphletVectorAsync(graph).get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#inferGraphletVectorBatched(PgxGraph)}
   *
   * @param graph containing graphlets for which vectors are to be inferred
   * @return future task
   */
  public PgxFuture<PgxFrame> inferGraphletVectorBatchedAsync(PgxGraph graph) {
    // Same blocking preparation as inferGraphletVectorAsync; only the server call that follows
    // differs.
    graph.getOrCreateVertexProperty(PropertyType.STRING, modelMetadata.getWalkPropertyName());
    graph.getOrCreateVertexProperty(PropertyType.LONG, modelMetadata.getGraphletSizePropertyName());
    String graphletIdPropertyType =
        graph.getVertexProperty(modelMetadata.getGraphLetIdPropertyName()).getType().toString();

    return core.inferGraphletVectorBatchedPg2vecModel(session.getId(), modelMetadata.getModelName(), graph.getName(),
                                                      graphletIdPropertyType)
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Performs batched inference on the provided graph to derive the vectors for all graphlets in the
   * graph and return said vectors in a {@code PgxFrame}
   *
   * @param graph containing graphlets for which vectors are to be inferred
   * @return a frame containing a list of all of the vectors for each of the graphlets in the graph
   */
  public PgxFrame inferGraphletVectorBatched(PgxGraph graph) throws ExecutionException, InterruptedException {
    // The directed-graph check happens only here; inferGraphletVectorBatchedAsync accepts any
    // graph.
    if (graph.isDirected()) {
      throw new IllegalStateException(ErrorMessages.getMessage("ML_INPUT_GRAPH_DIRECTED", "Pg2vecModel"));
    }
    return inferGraphletVectorBatchedAsync(graph).get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#getTrainedGraphletVectors()}
   *
   * @return future task
   */
  public PgxFuture<PgxFrame> getTrainedGraphletVectorsAsync() {
    return core.getTrainedGraphletVectorsPg2vecModel(session.getId(), modelMetadata.getModelName())
        .thenApply((FrameMetaData frameMetaData) -> new PgxFrameImpl(session, core, frameMetaData));
  }

  /**
   * Returns the vectors for all graphlets in the training set. These vectors are the ones which are
   * trained in the Pg2vec model's {@code fit} function.
   *
   * @return trained graphlet vectors, with each row being a column vector of a graphlet in the
   * Pg2vec model's training set
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */

  public PgxFrame getTrainedGraphletVectors() throws ExecutionException, InterruptedException {
    return getTrainedGraphletVectorsAsync().get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#store(String)}
   *
   * @param path the path to store the Pg2vec model
   * @return future task
   */
  public PgxFuture<Void> storeAsync(final String path) {
    return core.storeModel(session.getId(), modelMetadata.getModelName(), path);
  }

  /**
   * Stores the trained Pg2vec model to a file at the specified location
   *
   * @param path the path to store the Pg2vec model
   * @throws java.util.concurrent.ExecutionException
   * @throws InterruptedException
   */
  public void store(final String path) throws ExecutionException, InterruptedException {
    storeAsync(path).get();
  }

  /**
   * Asynchronous variant of {@link Pg2vecModel#destroy()}
   *
   * @return a Future that completes when the model is destroyed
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
   * Gets the name of the graphlet Id property used when training the model.
   *
   * @return The name of the graphlet Id property
   */
  public String getGraphLetIdPropertyName() {
    return modelMetadata.getGraphLetIdPropertyName();
  }

  /**
   * Gets a set of the vertex property names to use when selecting informative vertices for random
   * walk generation.
   *
   * @return the vertex property names
   */
  public Collection<String> getVertexPropertyNames() {
    return modelMetadata.getVertexPropertyNames();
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
   * Returns the length of the walk used for the Pg2vec model.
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
   * Returns the name of the vertex property to hold the graphlet size. The type of this property is
   * <code>Long</code>
   *
   * @return the name of the graphlet size property
   */
  public String getGraphletSizePropertyName() {
    return modelMetadata.getGraphletSizePropertyName();
  }

  /**
   * Returns the name of the vertex property to hold the generated walks. The type of this property
   * is <code>String</code>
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
    // Holds the value written by the latest completed fit.
    return modelMetadata.getLoss();
  }
}
