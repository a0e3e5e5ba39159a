package oracle.pgx.api.internal.mllib;

import java.util.Collection;

import oracle.pgx.common.Self;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.mllib.Pg2vecModelConfig;

/**
 * Pg2vec metadata containing configuration details of the model trained.
 */
public class Pg2vecModelMetadata extends Self {

    /**
     * Identifier of the model.
     */
    private String modelName;

    /**
     * Assign variable to be walkLength based on default model configuration initialized
     * in the pg2vec model.
     */
    private int walkLength = 5;
    /**
     * Assign variable to be walksPerVertex based on default model configuration initialized
     * in the pg2vec model.
     */
    private int walksPerVertex = 4;

    /**
     * Assign variable to be minWordFrequency based on default model configuration initialized
     * in the pg2vec model.
     */
    private int minWordFrequency = 1;
    /**
     * Assign variable to be batchSize based on default model configuration initialized
     * in the pg2vec model.
     */
    private int batchSize = 128;
    /**
     * Assign variable to be numEpochs based on default model configuration initialized
     * in the pg2vec model.
     */
    private int numEpochs = 2;
    /**
     * Assign variable to be layerSize based on default model configuration initialized
     * in the pg2vec model.
     */
    private int layerSize = 200;
    /**
     * Assign variable to be learningRate based on default model configuration initialized
     * in the pg2vec model.
     */
    private double learningRate = 0.025;
    /**
     * Assign variable to be minLearningRate based on default model configuration initialized
     * in the pg2vec model.
     */
    private double minLearningRate = 0.001;
    /**
     * Assign variable to be windowSize based on default model configuration initialized
     * in the pg2vec model.
     */
    private int windowSize = 5;

    /**
     * Assign variable to be vertexPropertyNames based on default model configuration initialized.
     * in the pg2vec model.
     */
    private Collection<String> vertexPropertyNames = null;

    /**
     * Assign variable to be graphLetIdname based on default model configuration initialized.
     * in pg2vec model
     */
    private String graphLetIdName = null;

    /**
     * The type of the property that stores the graphlet ids, only used when {@link #graphLetIdName} is set.
     */
    private PropertyType graphIdPropertyType;

    /**
     * Final loss of training the model.
     */
    private Double trainingLoss = null;
    /**
     * Assign variable to be validationFraction based on default model configuration initialized.
     * in the pg2vec model.
     */
    private double validationFraction = 0.05;

    /**
     * indicates whether to use size of the graphlet
     */
    private boolean useGraphletSize = true;

    /**
     * name of walk property used to build the model
     */
    private String walkPropertyName = "randomWalks-Pg2vec";

    /**
     * name of the property that stores the size of the graphlet
     */
    private String graphletSizePropertyName = "graphletSize-Pg2vec";

    /**
     * Default constructor for Pg2vecModelMetadata.
     */
    public Pg2vecModelMetadata() {
    }

    /**
     * Constructor for Pg2Vec metadata using parameters from the existing Pg2Vec metadata.
     *
     * @param modelName       Name of the model.
     * @param configMetaData Metadata of the existing model which provide the default configuration for pg2vec model.
     */
    public Pg2vecModelMetadata(String modelName, Pg2vecModelMetadata configMetaData) {
        // Copies every setting from another metadata object and takes only the name from the
        // argument. A null configMetaData throws NullPointerException at the first getter.
        this.modelName = modelName;

        this.walkLength = configMetaData.getWalkLength();
        this.walksPerVertex = configMetaData.getWalksPerVertex();
        this.minWordFrequency = configMetaData.getMinWordFrequency();
        this.batchSize = configMetaData.getBatchSize();
        this.numEpochs = configMetaData.getNumEpochs();
        this.layerSize = configMetaData.getLayerSize();
        this.learningRate = configMetaData.getLearningRate();
        this.minLearningRate = configMetaData.getMinLearningRate();
        this.windowSize = configMetaData.getWindowSize();

        // The collection is shared, not copied, because getVertexPropertyNames returns the field
        // itself. Later changes to it show in both objects.
        this.vertexPropertyNames = configMetaData.getVertexPropertyNames();
        this.graphLetIdName = configMetaData.getGraphLetIdPropertyName();
        // graphIdPropertyType has no initializer, so a source that never set it passes on null.
        this.graphIdPropertyType = configMetaData.getGraphIdPropertyType();
        // The getter boxes the source's primitive field, so unboxing here cannot fail.
        this.useGraphletSize = configMetaData.getUseGraphletSize();

        // The loss is a Double, so a null loss in the source stays null.
        this.trainingLoss = configMetaData.getLoss();
        this.validationFraction = configMetaData.getValidationFraction();
        this.walkPropertyName = configMetaData.getWalkPropertyName();
        this.graphletSizePropertyName = configMetaData.getGraphletSizePropertyName();
    }

    /**
     * Constructor for Pg2Vec metadata using parameters from the Pg2VecModelConfig.
     *
     * @param modelName   Name of the model.
     * @param modelConfig Configuration of the model for pg2vec.
     * @see Pg2vecModelConfig
     */
    public Pg2vecModelMetadata(String modelName, Pg2vecModelConfig modelConfig) {
        // The assignment order differs from the copy constructor, but each line sets a separate
        // field, so the order has no effect.
        this.modelName = modelName;

        this.walkLength = modelConfig.getWalkLength();
        this.walksPerVertex = modelConfig.getWalksPerVertex();
        this.minWordFrequency = modelConfig.getMinWordFrequency();
        this.batchSize = modelConfig.getBatchSize();
        this.numEpochs = modelConfig.getNumEpochs();
        this.layerSize = modelConfig.getLayerSize();
        this.learningRate = modelConfig.getLearningRate();
        this.minLearningRate = modelConfig.getMinLearningRate();
        this.windowSize = modelConfig.getWindowSize();

        // Stores the configuration's collection reference directly; no copy is made here.
        this.vertexPropertyNames = modelConfig.getVertexPropertyNames();
        this.useGraphletSize = modelConfig.getUseGraphletSize();

        this.trainingLoss = modelConfig.getLoss();
        // The graphlet id name may stay null; the id property type only matters when that name is
        // set.
        this.graphLetIdName = modelConfig.getGraphLetIdPropertyName();
        this.graphIdPropertyType = modelConfig.getGraphIdPropertyType();
        this.validationFraction = modelConfig.getValidationFraction();
        this.walkPropertyName = modelConfig.getWalkPropertyName();
        this.graphletSizePropertyName = modelConfig.getGraphletSizePropertyName();
    }

    /**
     * Returns whether to use graphlet size.
     *
     * @return whether to use graphlet size.
     * @see Pg2vecModelConfig
     */
    public Boolean getUseGraphletSize() {
        // Never null, because the value comes from a primitive boolean field.
        return useGraphletSize;
    }

    /**
     * Sets whether to use graphlet size.
     *
     * @param useGraphletSize whether to use graphlet size.
     * @see Pg2vecModelConfig
     */
    public void setUseGraphletSize(Boolean useGraphletSize) {
        // The parameter is unboxed into a primitive field, so passing null throws
        // NullPointerException.
        this.useGraphletSize = useGraphletSize;
    }

    /**
     * Returns model name.
     *
     * @return model name.
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
     * Sets model name.
     *
     * @param modelName name of the model.
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns training loss, which is the final loss of the model.
     *
     * @return training loss
     */
    public Double getLoss() {
        return trainingLoss;
    }

    /**
     * Sets training loss, which is the final loss of the model.
     *
     * @param trainingLoss Final loss of the model.
     */
    public void setLoss(Double trainingLoss) {
        this.trainingLoss = trainingLoss;
    }

    /**
     * Returns length of each random walk.
     *
     * @return Length of each random walk.
     * @see Pg2vecModelConfig
     */
    public int getWalkLength() {
        return walkLength;
    }

    /**
     * Sets length of each random walk.
     *
     * @param walkLength Length of each random walk.
     * @see Pg2vecModelConfig
     */
    public void setWalkLength(int walkLength) {
        // Stored as given with no range check, so zero or negative lengths are not rejected here.
        this.walkLength = walkLength;
    }

    /**
     * Returns the number of walks per vertex.
     *
     * @return Number of walks per vertex.
     * @see Pg2vecModelConfig
     */
    public int getWalksPerVertex() {
        return walksPerVertex;
    }

    /**
     * Sets the number of walks per vertex.
     *
     * @param walksPerVertex Number of walks per vertex.
     * @see Pg2vecModelConfig
     */
    public void setWalksPerVertex(int walksPerVertex) {
        // With the defaults, 4 walks of length 5 per vertex give 20 walk steps per vertex.
        this.walksPerVertex = walksPerVertex;
    }

    /**
     * Returns minimum number of times a word in the walks appears to be included in the model.
     *
     * @return minWordFrequency Minimum number of times a word in the walks appears to be included in the model.
     * @see Pg2vecModelConfig
     */
    public int getMinWordFrequency() {
        return minWordFrequency;
    }

    /**
     * Sets minimum number of times a word in the walks appears to be included in the model.
     *
     * @param minWordFrequency minimum number of times a word in the walks appears to be included in the model.
     * @see Pg2vecModelConfig
     */
    public void setMinWordFrequency(int minWordFrequency) {
        this.minWordFrequency = minWordFrequency;
    }

    /**
     * Returns the size of the mini-batch.
     *
     * @return batchSize size of the mini-batch.
     * @see Pg2vecModelConfig
     */
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Sets the size of the mini-batch.
     *
     * @param batchSize size of the mini-batch.
     * @see Pg2vecModelConfig
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Returns number of epochs to train the model.
     *
     * @return numEpochs Number of epochs to train the model.
     * @see Pg2vecModelConfig
     */
    public int getNumEpochs() {
        return numEpochs;
    }

    /**
     * Sets the number of epochs to train the model.
     *
     * @param numEpochs Number of epochs to train the model.
     * @see Pg2vecModelConfig
     */
    public void setNumEpochs(int numEpochs) {
        this.numEpochs = numEpochs;
    }

    /**
     * Returns layer size that determines the size of the word vector representing each vertex.
     *
     * @return layerSize that determines the size of the word vector representing each vertex.
     * @see Pg2vecModelConfig
     */
    public int getLayerSize() {
        return layerSize;
    }

    /**
     * Sets layer size that determines the size of the word vector representing each vertex.
     *
     * @param layerSize that determines the size of the word vector representing each vertex.
     * @see Pg2vecModelConfig
     */
    public void setLayerSize(int layerSize) {
        this.layerSize = layerSize;
    }

    /**
     * Returns learning Rate that controls the step size during Stochastic Gradient Descent.
     *
     * @return learning Rate that controls the step size during Stochastic Gradient Descent.
     * @see Pg2vecModelConfig
     */
    public double getLearningRate() {
        return learningRate;
    }

    /**
     * Sets learning Rate that controls the step size during Stochastic Gradient Descent.
     *
     * @param learningRate that controls the step size during Stochastic Gradient Descent.
     * @see Pg2vecModelConfig
     */
    public void setLearningRate(double learningRate) {
        this.learningRate = learningRate;
    }

    /**
     * Returns minimum learning rate at which training will be stopped during SGD.
     *
     * @return minLearningRate at which training will be stopped during SGD.
     * @see Pg2vecModelConfig
     */
    public double getMinLearningRate() {
        return minLearningRate;
    }

    /**
     * Sets minimum learning rate at which training will be stopped during SGD.
     *
     * @param minLearningRate at which training will be stopped during SGD.
     * @see Pg2vecModelConfig
     */
    public void setMinLearningRate(double minLearningRate) {
        // Set independently of learningRate; nothing here keeps the minimum below the starting
        // rate.
        this.minLearningRate = minLearningRate;
    }

    /**
     * Returns Context window size.
     *
     * @return windowSize that is used to control the context.
     * @see Pg2vecModelConfig
     */
    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Sets window size that is used to control the context.
     *
     * @param windowSize that is used to control the context.
     * @see Pg2vecModelConfig
     */
    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * Returns vertex property names whose value is used along with random walks while building the model.
     *
     * @return vertex property names whose value is used along with random walks.
     * @see Pg2vecModelConfig
     */
    public Collection<String> getVertexPropertyNames() {
        // Returns the stored collection itself, or null when none was set. A caller that modifies
        // it changes this metadata.
        return vertexPropertyNames;
    }

    /**
     * Sets the vertex property names whose value is used along with random walks while building the model.
     *
     * @param vertexPropertyNames whose value is used along with random walks.
     * @see Pg2vecModelConfig
     */
    public void setVertexPropertyNames(Collection<String> vertexPropertyNames) {
        // Keeps the caller's collection rather than a copy, so the caller's later changes are
        // visible here.
        this.vertexPropertyNames = vertexPropertyNames;
    }

    /**
     * Returns graphlet Id property name.
     *
     * @return graph Id property name
     * @see Pg2vecModelConfig
     */
    public String getGraphLetIdPropertyName() {
        return graphLetIdName;
    }

    /**
     * Sets graphlet Id property name.
     *
     * @param graphLetIdName graph Id property name.
     * @see Pg2vecModelConfig
     */
    public void setGraphLetIdPropertyName(String graphLetIdName) {
        this.graphLetIdName = graphLetIdName;
    }

    /**
     * Returns the type of the property that stores the graphlet ids, only used when graphlet id name is set.
     *
     * @return the type of the property storing graphlet ids, {@code null} when no graphlet ids are used.
     * @see Pg2vecModelConfig
     */
    public PropertyType getGraphIdPropertyType() {
        // Null on a default-constructed object until it is set.
        return graphIdPropertyType;
    }

    /**
     * Sets the property type of the graphlet-id property.
     *
     * @param graphIdPropertyType property type of graphlet-id property.
     * @see Pg2vecModelConfig
     */
    public void setGraphIdPropertyType(PropertyType graphIdPropertyType) {
        this.graphIdPropertyType = graphIdPropertyType;
    }

    /**
     * get the name of the walk property used for building the model
     *
     * @return the name of walk property
     */
    public String getWalkPropertyName() {
        return walkPropertyName;
    }

    /**
     * set the name of the walk property used for building the model
     *
     * @param walkPropertyName name of the walk property
     */
    public void setWalkPropertyName(String walkPropertyName) {
        // Replaces the "randomWalks-Pg2vec" default; a null is stored as is.
        this.walkPropertyName = walkPropertyName;
    }

    /**
     * get the name of the graphlet size property used for building the model
     *
     * @return the name of graphlet size property
     */
    public String getGraphletSizePropertyName() {
        return graphletSizePropertyName;
    }

    /**
     * Set the name of the graphlet size property used for building the model
     *
     * @param graphletSizePropertyName name of the graphlet size property
     */
    public void setGraphletSizePropertyName(String graphletSizePropertyName) {
        // Replaces the "graphletSize-Pg2vec" default; a null is stored as is.
        this.graphletSizePropertyName = graphletSizePropertyName;
    }

    /**
     * Returns validation fraction of the parallel training data to be used as validation set.
     *
     * @return fraction of the parallel training data to be used as validation set
     * @see Pg2vecModelConfig
     */
    public double getValidationFraction() {
        return validationFraction;
    }

    /**
     * Sets fraction of the parallel training data to be used as validation set.
     *
     * @param validationFraction of the parallel training data.
     * @see Pg2vecModelConfig
     */
    public void setValidationFraction(double validationFraction) {
        // Stored with no range check. With the default 0.05, 2,000 training items would give about
        // 100 to validation.
        this.validationFraction = validationFraction;
    }
}
