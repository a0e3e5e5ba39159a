package oracle.pgx.api.internal.mllib;

import oracle.pgx.common.Self;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.mllib.DeepWalkModelConfig;

/**
 * Metadata of a trained DeepWalk model: its training settings plus the model name and final loss.
 * The field initializers apply only to the no-argument constructor, because both other
 * constructors overwrite every field.
 */
public class DeepWalkModelMetadata extends Self {
    /**
     * Identifier of the model.
     */
    private String modelName;
    /**
     * Assign variable to be minWordFrequency based on default model configuration initialized
     * in the deep walk model.
     */
    private int minWordFrequency = 1;
    /**
     * Assign variable to be batchSize based on default model configuration initialized
     * in the deep walk model.
     */
    private int batchSize = 128;
    /**
     * Assign variable to be numEpochs based on default model configuration initialized
     * in the deep walk model.
     */
    private int numEpochs = 2;
    /**
     * Assign variable to be layerSize based on default model configuration initialized
     * in the deep walk model.
     */
    private int layerSize = 200;
    /**
     * Assign variable to be learningRate based on default model configuration initialized
     * in the deep walk model.
     */
    private double learningRate = 0.025;
    /**
     * Assign variable to be minLearningRate based on default model configuration initialized
     * in the deep walk model.
     */
    private double minLearningRate = 0.001;
    /**
     * Assign variable to be windowSize based on default model configuration initialized
     * in the deep walk model.
     */
    private int windowSize = 5;
    /**
     * Assign variable to be walkLength based on default model configuration initialized
     * in the deep walk model.
     */
    private int walkLength = 5;
    /**
     * Assign variable to be walksPerVertex based on default model configuration initialized
     * in the deep walk model.
     */
    private int walksPerVertex = 4;
    /**
     * Assign variable to be sampleRate based on default model configuration initialized
     * in the deep walk model.
     */
    private double sampleRate = 1.0E-5;
    /**
     * Assign variable to be negativeSample based on default model configuration initialized
     * in the deep walk model.
     */
    private int negativeSample = 10;

    /**
     * Final loss of training the model.
     */
    private Double trainingLoss = null;
    /**
     * Assign variable to be validationFraction based on default model configuration initialized
     * in the deep walk model.
     */
    private double validationFraction = 0.05;
    /**
     * Vertex id property type belonging to this model
     */
    private PropertyType vertexIdPropertyType =  PropertyType.STRING;

    /**
     * name of walk property used to build the model
     */
    private String walkPropertyName = "randomWalks-DeepWalk"; //$NON-NLS-1$

    /**
     * default constructor for DeepWalkModelMetadata
     */
    public DeepWalkModelMetadata(){}

    /**
     * constructor for DeepWalkModelMetadata based on existing {@link DeepWalkModelMetadata}
     *
     * @param modelName name of the model
     * @param configMetaData configuration details of the {@link DeepWalkModelMetadata}
     */
    public DeepWalkModelMetadata(String modelName, DeepWalkModelMetadata configMetaData){
        // Copies every setting from another metadata object and takes only the name from the
        // argument. A null configMetaData throws NullPointerException at the first getter.
        // References such as the property type and walk property name are shared with the source,
        // not duplicated.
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
        this.sampleRate = configMetaData.getSampleRate();
        this.negativeSample = configMetaData.getNegativeSample();
        // The loss is a Double, so a null loss in the source stays null here rather than becoming
        // zero.
        this.trainingLoss = configMetaData.getLoss();
        this.validationFraction = configMetaData.getValidationFraction();
        // This overwrites the STRING default, so a null type in the source becomes null here.
        this.vertexIdPropertyType = configMetaData.getVertexIdPropertyType();
        this.walkPropertyName = configMetaData.getWalkPropertyName();
    }

    /**
     * constructor for DeepWalkModelMetadata based on existing {@link DeepWalkModelConfig}
     *
     * @param modelName name of the model
     * @param modelConfig {@link DeepWalkModelConfig}
     */
    public DeepWalkModelMetadata(String modelName, DeepWalkModelConfig modelConfig){
        // Copies the same fields as the copy constructor, but from a model configuration. No value
        // is checked or defaulted here; the result is exactly what the config getters return.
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
        this.sampleRate = modelConfig.getSampleRate();
        this.negativeSample = modelConfig.getNegativeSample();
        // The loss also comes from the configuration as it is at construction time. setLoss can
        // replace it later.
        this.trainingLoss = modelConfig.getLoss();
        this.validationFraction = modelConfig.getValidationFraction();
        this.vertexIdPropertyType = modelConfig.getVertexIdPropertyType();
        this.walkPropertyName = modelConfig.getWalkPropertyName();
    }
    /**
     * Returns model name of this model.
     *
     * @return model name
     */
    public String getModelName() {
        return this.modelName;
    }

    /**
     * Set model name of this model.
     *
     * @param modelName
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns final training loss of the model.
     *
     * @return training loss
     */
    public Double getLoss() {
        // Null until a constructor or setLoss supplies a value; the default is null, not zero.
        return trainingLoss;
    }

    /**
     * Set the training loss of this model.
     *
     * @param trainingLoss
     */
    public void setLoss(Double trainingLoss) {
        // Accepts null, which clears any loss stored before.
        this.trainingLoss = trainingLoss;
    }

    /**
     * Returns length of each random walk.
     *
     * @see DeepWalkModelConfig
     * @return random walk length
     */
    public int getWalkLength() {
        return walkLength;
    }

    /**
     * Set length of each random walk.
     *
     * @param walkLength
     * @see DeepWalkModelConfig
     */
    public void setWalkLength(int walkLength) {
        // Stored as given with no range check, so zero or negative lengths are not rejected here.
        this.walkLength = walkLength;
    }

    /**
     * Returns the number of walks per vertex.
     *
     * @see DeepWalkModelConfig
     * @return walks per vertex
     */
    public int getWalksPerVertex() {
        return walksPerVertex;
    }

    /**
     * Set the number of walks per vertex
     *
     * @param walksPerVertex
     * @see DeepWalkModelConfig

     */
    public void setWalksPerVertex(int walksPerVertex) {
        // Stored as given; together with walkLength it sets the walk workload. With the defaults,
        // 4 walks of length 5 per vertex give 20 steps per vertex.
        this.walksPerVertex = walksPerVertex;
    }

    /**
     * Returns minimum number of times a word in the walks appears to be included in the model.
     *
     * @see DeepWalkModelConfig
     * @return minimum word frequency
     */
    public int getMinWordFrequency() {
        return minWordFrequency;
    }

    /**
     * Set minimum number of times a word in the walks appears to be included in the model.
     *
     * @param minWordFrequency
     * @see DeepWalkModelConfig
     */
    public void setMinWordFrequency(int minWordFrequency) {
        // With the default of 1, every word that appears at least once in the walks is kept.
        this.minWordFrequency = minWordFrequency;
    }

    /**
     * Returns the size of a mini-batch.
     *
     * @see DeepWalkModelConfig
     * @return batch size
     */
    public int getBatchSize() {
        return batchSize;
    }

    /**
     * Set the size of a mini-batch.
     *
     * @param batchSize
     * @see DeepWalkModelConfig
     */
    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    /**
     * Returns number of epochs used to train the model.
     *
     * @return number of epochs
     * @see DeepWalkModelConfig
     */
    public int getNumEpochs() {
        return numEpochs;
    }

    /**
     * Sets the epoch size for training the model.
     *
     * @param numEpochs
     * @see DeepWalkModelConfig
     */
    public void setNumEpochs(int numEpochs) {
        this.numEpochs = numEpochs;
    }

    /**
     * Returns layer size that determines the size of each word vector representing each vertex.
     *
     * @return layer size
     * @see DeepWalkModelConfig
     */
    public int getLayerSize() {
        return layerSize;
    }

    /**
     * Sets layer size which determines size of the word vector representing each vertex.
     *
     * @param layerSize
     * @see DeepWalkModelConfig
     */
    public void setLayerSize(int layerSize) {
        this.layerSize = layerSize;
    }

    /**
     * Returns learning rate controlling the step size during SGD.
     *
     * @return learning rate
     * @see DeepWalkModelConfig
     */
    public double getLearningRate() {
        return learningRate;
    }

    /**
     * Sets learning rate used during SGD.
     *
     * @param learningRate
     * @see DeepWalkModelConfig
     */
    public void setLearningRate(double learningRate) {
        this.learningRate = learningRate;
    }

    /**
     * Returns minimum learning rate at which training will be stopped during SGD.
     *
     * @return minimum learning rate
     * @see DeepWalkModelConfig
     */
    public double getMinLearningRate() {
        return minLearningRate;
    }

    /**
     * Sets minimum learning rate at which training will be stopped during SGD.
     *
     * @param minLearningRate
     * @see DeepWalkModelConfig
     */
    public void setMinLearningRate(double minLearningRate) {
        // Set independently of learningRate; nothing here keeps the minimum below the starting
        // rate. The defaults, 0.001 and 0.025, satisfy that ordering.
        this.minLearningRate = minLearningRate;
    }

    /**
     * Returns context window size.
     *
     * @return context window size
     * @see DeepWalkModelConfig
     */
    public int getWindowSize() {
        return windowSize;
    }

    /**
     * Sets window size that is used to control the context.
     *
     * @param windowSize
     * @see DeepWalkModelConfig
     */
    public void setWindowSize(int windowSize) {
        this.windowSize = windowSize;
    }

    /**
     * get the name of the property on which model is built
     * @return name of the property
     */
    public String getWalkPropertyName(){
        return walkPropertyName;
    }

    /**
     * set the name of the walk property used for building the model
     * @param walkPropertyName name of the walk property
     */
    public void setWalkPropertyName(String walkPropertyName){
        // Replaces the "randomWalks-DeepWalk" default; a null is stored as is.
        this.walkPropertyName = walkPropertyName;
    }

    /**
     * Returns sampling rate used to control subsampling.
     *
     * @return sampling rate
     * @see DeepWalkModelConfig
     */
    public double getSampleRate() {
        return sampleRate;
    }

    /**
     * Sets sampling rate used to control subsampling.
     *
     * @param sampleRate
     * @see DeepWalkModelConfig
     */
    public void setSampleRate(double sampleRate) {
        this.sampleRate = sampleRate;
    }

    /**
     * Returns number of words to be used as negative samples.
     *
     * @return number of words to be used as negative samples
     * @see DeepWalkModelConfig
     */
    public int getNegativeSample() {
        return negativeSample;
    }

    /**
     * Sets number of words to be used as negative samples.
     *
     * @param negativeSample
     * @see DeepWalkModelConfig
     */
    public void setNegativeSample(int negativeSample) {
        this.negativeSample = negativeSample;
    }

    /**
     * Returns fraction of the parallel training data to be used as validation set.
     *
     * @return fraction of the parallel training data to be used as validation set
     * @see DeepWalkModelConfig
     */
    public double getValidationFraction() {
        return validationFraction;
    }

    /**
     * Sets fraction of the parallel training data to be used as validation set.
     *
     * @param validationFraction
     * @see DeepWalkModelConfig
     */
    public void setValidationFraction(double validationFraction) {
        // Stored with no range check. With the default 0.05, a set of 2,000 training items would
        // give about 100 to validation.
        this.validationFraction = validationFraction;
    }

    /**
     * Returns the vertex id property type belonging to this model.
     *
     * @return property type of vertex id
     */
    public PropertyType getVertexIdPropertyType(){
        return vertexIdPropertyType;
    }

    /**
     * Sets the vertex id property type belonging to this model
     *
     * @param vertexIdPropertyType
     */
    public void setVertexIdPropertyType(PropertyType vertexIdPropertyType){
        // Also overwrites the STRING default; null is accepted.
        this.vertexIdPropertyType = vertexIdPropertyType;
    }

}
