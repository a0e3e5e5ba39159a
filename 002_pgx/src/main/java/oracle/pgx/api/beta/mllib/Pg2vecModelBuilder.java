package oracle.pgx.api.beta.mllib;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;
import oracle.pgx.config.mllib.Pg2vecModelConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builder to set hyperparameters and build a Pg2vec model.
 * Pg2vec (PGQL to vector) is a two-step approach to infer
 * graph embeddings.  It treats a graph as a corpus in the form
 * {@code (n1, n2, n4, n1, n3...)} where the vertices are words
 * and the graphlet is a sentence. Then, it applies the doc2vec
 * model to infer graph embeddings on graphs.
 */
public class Pg2vecModelBuilder {

  /**
   * Only the debug message at the start of build() is logged here.
   */
  private static final Logger LOG = LoggerFactory.getLogger(Pg2vecModelBuilder.class);

  private final PgxSession session;
  private final Core core;

  private final Pg2vecModelConfig pg2vecModelConfig;

  /**
   * Private, so instances come from elsewhere. Every setter writes into the single config created
   * here, and build() sends that same object to the server.
   */
  private Pg2vecModelBuilder(PgxSession session, Core core) {
    this.session = session;
    this.core = core;
    // Fields not set through this builder keep whatever defaults Pg2vecModelConfig gives them.
    this.pg2vecModelConfig = new Pg2vecModelConfig();
  }

  /**
   * Sets useGraphletSize to true/false. If true computes the graphlet (subgraph)
   * size and adds as a graphlet feature.
   * If set to true, you should also set {@link #setGraphletSizePropertyName}
   * @param useGraphletSize true if you want the builder to compute and
   * use a graphlet size feature.
   * @return this builder instance
   */
  public Pg2vecModelBuilder setUseGraphletSize(Boolean useGraphletSize) {
    // Boxed Boolean, so null is passed on to the config unchanged.
    this.pg2vecModelConfig.setUseGraphletSize(useGraphletSize);
    return this;
  }

  public Boolean getUseGraphletSize() {
    return this.pg2vecModelConfig.getUseGraphletSize();
  }

  /**
   * Sets graphletIdPropertyName.
   * @param graphLetIdName the property name for the graphlet id
   * @return this builder instance
   */
  public Pg2vecModelBuilder setGraphLetIdPropertyName(String graphLetIdName) {
    // The name's spelling (capital L) must stay as is, because it mirrors the config's accessor.
    this.pg2vecModelConfig.setGraphLetIdPropertyName(graphLetIdName);
    return this;
  }

  public String getGraphLetIdPropertyName() {
    return this.pg2vecModelConfig.getGraphLetIdPropertyName();
  }

  /**
   * Sets vertexFeatureNames.
   * @param vertexPropertyNames the vertexFeatures to use
   * @return this builder instance
   */
  public Pg2vecModelBuilder setVertexPropertyNames(Collection<String> vertexPropertyNames) {
    // The collection is handed to the config as given.
    this.pg2vecModelConfig.setVertexPropertyNames(vertexPropertyNames);
    return this;
  }

  public Collection<String> getVertexPropertyNames() {
    return this.pg2vecModelConfig.getVertexPropertyNames();
  }

  /**
   * sets minWordFrequency.
   *
   * @param minWordFrequency minimum word frequency. Words with lesser frequencies are ignored.
   * @return this builder instance
   */
  public Pg2vecModelBuilder setMinWordFrequency(int minWordFrequency) {
    this.pg2vecModelConfig.setMinWordFrequency(minWordFrequency);
    return this;
  }

  public int getMinWordFrequency() {
    return this.pg2vecModelConfig.getMinWordFrequency();
  }

  /**
   * Sets the batchSize parameter. This determines how many samples are processed in a single cycle.
   * @param batchSize  batch size to use
   * @return this builder instance
   */
  public Pg2vecModelBuilder setBatchSize(int batchSize) {
    this.pg2vecModelConfig.setBatchSize(batchSize);
    return this;
  }

  public int getBatchSize() {
    return this.pg2vecModelConfig.getBatchSize();
  }

  /**
   * Sets the numEpochs parameter. This determines the number of iterations over the corpus the algorithm should
   * perform.
   *
   * @param numEpochs how many epochs should algorithm use
   * @return this builder instance
   */
  public Pg2vecModelBuilder setNumEpochs(int numEpochs) {
    this.pg2vecModelConfig.setNumEpochs(numEpochs);
    return this;
  }

  public int getNumEpochs() {
    return this.pg2vecModelConfig.getNumEpochs();
  }

  /**
   * Sets the layerSize parameter. This determines the dimension of the output. For instance,
   * if you set layerSize to 128, each word vertex will be represented by 128 x 1 vector.
   *
   * @param layerSize desired word vector size
   * @return this builder instance
   */
  public Pg2vecModelBuilder setLayerSize(int layerSize) {
    this.pg2vecModelConfig.setLayerSize(layerSize);
    return this;
  }

  public int getLayerSize() {
    return this.pg2vecModelConfig.getLayerSize();
  }

  /**
   * Sets the learning rate for the algorithm. This parameter sets the initial learning rate
   * and any decay will come from {@link #setMinLearningRate(double)}. If you set higher values
   * for learning rate some of the float values may become -Infinity or NaN.
   * @param lr learning rate
   * @return this builder instance
   */
  public Pg2vecModelBuilder setLearningRate(double lr) {
    this.pg2vecModelConfig.setLearningRate(lr);
    return this;
  }

  public double getLearningRate() {
    return this.pg2vecModelConfig.getLearningRate();
  }

  /**
   * Sets the minimumLearningRate for decay. If you set the learning rate too low
   * it will not project the vertex vectors to sufficiently different directions, hence you may get very similar
   * vectors for different vertices.
   * @param minLr minimum learning rate
   * @return this builder instance
   */
  public Pg2vecModelBuilder setMinLearningRate(double minLr) {
    this.pg2vecModelConfig.setMinLearningRate(minLr);
    return this;
  }

  public double getMinLearningRate() {
    return this.pg2vecModelConfig.getMinLearningRate();
  }

  /**
   * Sets the window size of the random walker
   * @param windowSize windows size
   * @return this builder instance
   */
  public Pg2vecModelBuilder setWindowSize(int windowSize) {
    this.pg2vecModelConfig.setWindowSize(windowSize);
    return this;
  }

  public int getWindowSize() {
    return this.pg2vecModelConfig.getWindowSize();
  }

  /**
   * Sets the walk length. This sets how long random walk is.
   * @param walkLength the desired length of the walk. Has to be positive.
   * @return this builder instance
   */
  public Pg2vecModelBuilder setWalkLength(int walkLength) {
    // The positive-length rule from the javadoc is not checked in this method.
    this.pg2vecModelConfig.setWalkLength(walkLength);
    return this;
  }

  public int getWalkLength() {
    return this.pg2vecModelConfig.getWalkLength();
  }

  /**
   * Sets the number of random walks that will be generated from starting vertex.
   * @param walksPerVertex number of walks per vertex
   * @return this builder instance
   */
  public Pg2vecModelBuilder setWalksPerVertex(int walksPerVertex) {
    this.pg2vecModelConfig.setWalksPerVertex(walksPerVertex);
    return this;
  }

  public int getWalksPerVertex() {
    return this.pg2vecModelConfig.getWalksPerVertex();
  }

  public Pg2vecModelBuilder setValidationFraction(double validationFraction) {
    this.pg2vecModelConfig.setValidationFraction(validationFraction);
    return this;
  }

  public double getValidationFraction() {
    return this.pg2vecModelConfig.getValidationFraction();
  }

  /**
   * Set the vertex property name we will store the random walks in. This is useful for debugging
   * as you see what the Random Walk is like.
   * @param walkPropertyName property on the vertex where we will store the random walks.
   * @return this builder instance
   */
  public Pg2vecModelBuilder setWalkPropertyName(String walkPropertyName) {
    this.pg2vecModelConfig.setWalkPropertyName(walkPropertyName);
    return this;
  }

  public String getWalkPropertyName() {
    return this.pg2vecModelConfig.getWalkPropertyName();
  }

  /**
   * Set the vertex property name we will store the graphlet size features. This is
   * useful for debugging
   * @param graphletSizePropertyName name of the graphlet size feature
   * @return this builder instance
   */
  public Pg2vecModelBuilder setGraphletSizePropertyName(String graphletSizePropertyName) {
    this.pg2vecModelConfig.setGraphletSizePropertyName(graphletSizePropertyName);
    return this;
  }

  public String getGraphletSizePropertyName() {
    return this.pg2vecModelConfig.getGraphletSizePropertyName();
  }

  /**
   * Build the Pg2vec model
   * @return a pg2vecmodel
   */
  public Pg2vecModel build() throws InterruptedException, ExecutionException {
    // build() blocks the calling thread until the server has created the model and the local
    // wrapper exists.
    LOG.debug("Building Model...");
    // The metadata passed in has a null first argument, and the server fills in the metadata
    // returned in the callback.
    return core.createPg2vecModel(this.session.getId(), new Pg2vecModelMetadata(null, this.pg2vecModelConfig))
            .thenApply(metaData -> {
              // These types must match a declared Pg2vecModel constructor exactly and in this
              // order, or the lookup throws NoSuchMethodException.
              Class<?>[] modelArgs = new Class[]{PgxSession.class, Core.class, Pg2vecModelMetadata.class};
              try {
                Constructor<Pg2vecModel> constructor = Pg2vecModel.class.getDeclaredConstructor(modelArgs);
                // This lets the reflective call reach a constructor that is not public.
                constructor.setAccessible(true);
                // The metadata used is the one the server returned, not the one that was sent.
                Pg2vecModel pg2vecModel = constructor.newInstance(this.session, this.core, metaData);
                return pg2vecModel;
              } catch (InstantiationException e) {
                throw new IllegalArgumentException("could not instantiate Pg2vec model constructor");
              } catch (IllegalAccessException e) {
                throw new IllegalArgumentException("could not access Pg2vec model constructor");
              } catch (InvocationTargetException e) {
                throw new IllegalArgumentException("could not invoke Pg2vec model constructor");
              } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("could not find Pg2vec model constructor");
              }
            }).get();
  }
}
