/*
 * Holds the training settings of a DeepWalk model as a plain mutable object. Every field except
 * loss starts with an explicit value. The first thirteen fields each have a getter and a setter
 * that store the value as given, with no range or consistency check. loss and vertexIdPropertyType
 * have only getters, so they keep their initial values as far as this class goes.
 */
package oracle.pgx.config.mllib;

import oracle.pgx.common.types.PropertyType;

/**
 * Training parameters of a DeepWalk model (defaults as in the model metadata).
 */
public class DeepWalkModelConfig {

  private int minWordFrequency = 1;
  private int batchSize = 128;
  private int numEpochs = 2;
  private int layerSize = 200;
  /**
   * learningRate (0.025) starts above minLearningRate (0.001), but no setter keeps that order, so
   * a caller can set the two in either order and to any values.
   */
  private double learningRate = 0.025;
  private double minLearningRate = 0.001;
  private int windowSize = 5;
  private int walkLength = 5;
  private int walksPerVertex = 4;
  /**
   * 1.0E-5 is 0.00001. The setter accepts any double, including zero and negative values.
   */
  private double sampleRate = 1.0E-5;
  private int negativeSample = 10;
  /**
   * The default 0.05 is a fraction: 5 in every 100. Nothing here keeps the value between 0 and 1.
   */
  private double validationFraction = 0.05;
  /**
   * This is the default name, and setWalkPropertyName replaces it. Pg2vecModelConfig uses a
   * different default, so the two configs do not share a name by default.
   */
  private String walkPropertyName = "randomWalks-DeepWalk";
  /**
   * Boxed so that null can mean no value. This class has no setter for it, so it reads null unless
   * it is set from outside this class.
   */
  private Double loss;
  /**
   * Defaults to STRING and has no setter here, unlike the tuning fields above.
   */
  private PropertyType vertexIdPropertyType = PropertyType.STRING;

  public int getMinWordFrequency() {
    return minWordFrequency;
  }

  /**
   * Stores any int, zero and negative included. A bad value would only be rejected, if at all, by
   * the code that later uses this config.
   */
  public void setMinWordFrequency(int minWordFrequency) {
    this.minWordFrequency = minWordFrequency;
  }

  public int getBatchSize() {
    return batchSize;
  }

  public void setBatchSize(int batchSize) {
    this.batchSize = batchSize;
  }

  public int getNumEpochs() {
    return numEpochs;
  }

  public void setNumEpochs(int numEpochs) {
    this.numEpochs = numEpochs;
  }

  public int getLayerSize() {
    return layerSize;
  }

  public void setLayerSize(int layerSize) {
    this.layerSize = layerSize;
  }

  public double getLearningRate() {
    return learningRate;
  }

  public void setLearningRate(double learningRate) {
    this.learningRate = learningRate;
  }

  public double getMinLearningRate() {
    return minLearningRate;
  }

  public void setMinLearningRate(double minLearningRate) {
    this.minLearningRate = minLearningRate;
  }

  public int getWindowSize() {
    return windowSize;
  }

  public void setWindowSize(int windowSize) {
    this.windowSize = windowSize;
  }

  public int getWalkLength() {
    return walkLength;
  }

  public void setWalkLength(int walkLength) {
    this.walkLength = walkLength;
  }

  public int getWalksPerVertex() {
    return walksPerVertex;
  }

  public void setWalksPerVertex(int walksPerVertex) {
    this.walksPerVertex = walksPerVertex;
  }

  public double getSampleRate() {
    return sampleRate;
  }

  public void setSampleRate(double sampleRate) {
    this.sampleRate = sampleRate;
  }

  public int getNegativeSample() {
    return negativeSample;
  }

  public void setNegativeSample(int negativeSample) {
    this.negativeSample = negativeSample;
  }

  public double getValidationFraction() {
    return validationFraction;
  }

  public void setValidationFraction(double validationFraction) {
    this.validationFraction = validationFraction;
  }

  public String getWalkPropertyName() {
    return walkPropertyName;
  }

  public void setWalkPropertyName(String walkPropertyName) {
    this.walkPropertyName = walkPropertyName;
  }

  public Double getLoss() {
    return loss;
  }

  public PropertyType getVertexIdPropertyType() {
    return vertexIdPropertyType;
  }
}
