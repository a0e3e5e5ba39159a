package oracle.pgx.api.beta.mllib;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.config.mllib.DeepWalkModelConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows users to build an DeepWalk Model from an PGX DeepWalkModelConfig object.
 */
public class DeepWalkModelBuilder {
  /**
   * The logger is obtained under the Pg2vecModelBuilder class. This builder's debug output is
   * therefore filed under that logger name and follows that logger's configuration.
   */
  private static final Logger LOG = LoggerFactory.getLogger(DeepWalkModelBuilder.class);

  private final PgxSession session;
  private final Core core;

  private final DeepWalkModelConfig deepWalkModelConfig;

  private DeepWalkModelBuilder(PgxSession session, Core core) {
    this.session = session;
    this.core = core;
    // Starts from a fresh DeepWalkModelConfig, so any parameter that is never set keeps that
    // config's default value.
    deepWalkModelConfig = new DeepWalkModelConfig();
  }

  /**
   * Sets the specified minimum number of occurrences for each word in the corpus.
   *
   * @param minWordFrequency minimum word frequency
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setMinWordFrequency(int minWordFrequency) {
    // Every setter writes straight into the shared config and returns this for chaining. This
    // builder checks no ranges itself, so values reach the config setter exactly as given.
    deepWalkModelConfig.setMinWordFrequency(minWordFrequency);
    return this;
  }

  /**
   * Gets the specified minimum number of occurrences for each word in the corpus.
   *
   * @return minimum word frequency
   */
  public int getMinWordFrequency() {
    return deepWalkModelConfig.getMinWordFrequency();
  }

  /**
   * Sets the batch size used during training.
   *
   * @param batchSize batch size
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setBatchSize(int batchSize) {
    deepWalkModelConfig.setBatchSize(batchSize);
    return this;
  }

  /**
   * Gets the batch size used during training.
   *
   * @return batch size
   */
  public int getBatchSize() {
    return deepWalkModelConfig.getBatchSize();
  }

  /**
   * Sets the number of epochs to be used during training.
   *
   * @param numEpochs number of epochs
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setNumEpochs(int numEpochs) {
    deepWalkModelConfig.setNumEpochs(numEpochs);
    return this;
  }

  /**
   * Gets the number of epochs used during training.
   *
   * @return the number of epochs
   */
  public int getNumEpochs() {
    return deepWalkModelConfig.getNumEpochs();
  }

  /**
   * Sets the specified vector size to be used for vertex vectors.
   *
   * @param layerSize vector size
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setLayerSize(int layerSize) {
    deepWalkModelConfig.setLayerSize(layerSize);
    return this;
  }

  /**
   * Gets the size of the vector.
   *
   * @return vector size
   */
  public int getLayerSize() {
    return deepWalkModelConfig.getLayerSize();
  }

  /**
   * Sets the specified initial learning rate.
   *
   * @param lr initial learning rate
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setLearningRate(double lr) {
    deepWalkModelConfig.setLearningRate(lr);
    return this;
  }

  /**
   * Gets the initial learning rate.
   *
   * @return the initial learning rate
   */
  public double getLearningRate() {
    return deepWalkModelConfig.getLearningRate();
  }

  /**
   * Sets the specified final learning rate.
   *
   * @param minLr final learning rate
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setMinLearningRate(double minLr) {
    deepWalkModelConfig.setMinLearningRate(minLr);
    return this;
  }

  /**
   * Gets the final learning rate.
   *
   * @return the final learning rate
   */
  public double getMinLearningRate() {
    return deepWalkModelConfig.getMinLearningRate();
  }

  /**
   * Sets the specified window size. This translates to the numbers of words to use as context from
   * each side. In other words, if this value is {@code 5}, {@code 5} words to the {@code left} and
   * {@code 5} words to the {@code right} of the current term will be considered as context terms.
   *
   * @param windowSize window size
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setWindowSize(int windowSize) {
    // With a window size of 5, a term in the middle of a walk has up to 10 context terms, 5 on
    // each side. A term at the start of a walk has none to its left.
    deepWalkModelConfig.setWindowSize(windowSize);
    return this;
  }

  /**
   * Gets the number of words to use as context from each side. In other words, if this value is
   * {@code 5}, {@code 5} words to the {@code left} and {@code 5} words to the {@code right} of the
   * current term will be considered as context terms.
   *
   * @return window size
   */
  public int getWindowSize() {
    return deepWalkModelConfig.getWindowSize();
  }

  /**
   * Sets the specified length of the walk used for the DeepWalk model.
   *
   * @param walkLength walk length
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setWalkLength(int walkLength) {
    deepWalkModelConfig.setWalkLength(walkLength);
    return this;
  }

  /**
   * Gets the length of the walk used for the DeepWalk model.
   *
   * @return walk length
   */
  public int getWalkLength() {
    return deepWalkModelConfig.getWalkLength();
  }

  /**
   * Sets the number of walks per each vertex used while generating walks.
   *
   * @param walksPerVertex walks per vertex
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setWalksPerVertex(int walksPerVertex) {
    // Walks are generated per vertex. For example, 10 walks per vertex on a graph of 1,000
    // vertices gives 10,000 walks, each of the configured walk length.
    deepWalkModelConfig.setWalksPerVertex(walksPerVertex);
    return this;
  }

  /**
   * Gets the number of walks per each vertex used while generating walks.
   *
   * @return number of walks per vertex
   */
  public int getWalksPerVertex() {
    return deepWalkModelConfig.getWalksPerVertex();
  }

  /**
   * Sets the specified threshold for occurring words. Words with higher frequencies in the
   * vocabulary will be deleted with higher probability. Only used in {@code sub-sampling}.
   *
   * @param sampleRate sample rate
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setSampleRate(double sampleRate) {
    deepWalkModelConfig.setSampleRate(sampleRate);
    return this;
  }

  /**
   * Gets the threshold for occurring words. Words with higher frequencies in the vocabulary will be
   * deleted with higher probability. Only used in {@code sub-sampling}.
   *
   * @return sample rate
   */
  public double getSampleRate() {
    return deepWalkModelConfig.getSampleRate();
  }

  /**
   * Sets the specified number of negative samples used during training, {@code 0} means {@code no
   * negative sampling}.
   *
   * @param negativeSample negative sample
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setNegativeSample(int negativeSample) {
    deepWalkModelConfig.setNegativeSample(negativeSample);
    return this;
  }

  /**
   * Gets the number of negative samples used during training, {@code 0} means {@code no negative
   * sampling}.
   *
   * @return negative sample
   */
  public int getNegativeSample() {
    return deepWalkModelConfig.getNegativeSample();
  }

  /**
   * Sets the specified fraction of vertices in the input property graph that are used for
   * validation.
   *
   * @param validationFraction validation fraction
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setValidationFraction(double validationFraction) {
    deepWalkModelConfig.setValidationFraction(validationFraction);
    return this;
  }

  /**
   * Gets the fraction of vertices in the input property graph that are used for validation.
   *
   * @return validation fraction
   */
  public double getValidationFraction() {
    return deepWalkModelConfig.getValidationFraction();
  }

  /**
   * Sets the specified name of the vertex property to hold the generated walks. The type of this
   * property is <code>String</code>
   *
   * @param walkPropertyName walk property name
   * @return this {@code DeepWalkModelBuilder} instance, for chaining method calls
   */
  public DeepWalkModelBuilder setWalkPropertyName(String walkPropertyName) {
    // Must name a vertex property that is absent from the graph later passed to DeepWalkModel.fit;
    // otherwise fit fails with PROPERTY_EXISTS.
    deepWalkModelConfig.setWalkPropertyName(walkPropertyName);
    return this;
  }

  /**
   * Gets the name of the vertex property to hold the generated walks. The type of this property is
   * <code>String</code>
   *
   * @return walk property name
   */
  public String getWalkPropertyName() {
    return deepWalkModelConfig.getWalkPropertyName();
  }

  /**
   * Builds and returns a {@code DeepWalk} model object.
   *
   * @return model a built {@code DeepWalk} model object
   * @throws InterruptedException
   * @throws ExecutionException
   */
  public DeepWalkModel build() throws InterruptedException, ExecutionException {
    LOG.debug("Building Model...");
    // The model is created on the server first, and the Java wrapper is built only after that
    // future completes. get() blocks, so creation failures surface here as ExecutionException.
    return core.createDeepWalkModel(session.getId(), new DeepWalkModelMetadata(null, deepWalkModelConfig))
        .thenApply(metaData -> {
          // Must list the private DeepWalkModel constructor's parameter types in order. The
          // newInstance arguments below follow the same order.
          Class[] modelArgs =
              new Class[]{PgxSession.class, Core.class, DeepWalkModelMetadata.class};
          try {
            Constructor<DeepWalkModel> constructor = DeepWalkModel.class.getDeclaredConstructor(modelArgs);
            // Needed because the constructor is private; without it, newInstance throws
            // IllegalAccessException.
            constructor.setAccessible(true);
            DeepWalkModel deepWalkModel = constructor.newInstance(session, core, metaData);
            return deepWalkModel;
          } catch (InstantiationException e) {
            // Each reflective failure is rethrown inside thenApply as an IllegalArgumentException
            // without its cause. build therefore reports it as an ExecutionException carrying only
            // this message.
            throw new IllegalArgumentException("could not instantiate DeepWalk model constructor");
          } catch (IllegalAccessException e) {
            throw new IllegalArgumentException("could not access DeepWalk model constructor");
          } catch (InvocationTargetException e) {
            throw new IllegalArgumentException("could not invoke DeepWalk model constructor");
          } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("could not find DeepWalk model constructor");
          }
        }).get();
  }

}
