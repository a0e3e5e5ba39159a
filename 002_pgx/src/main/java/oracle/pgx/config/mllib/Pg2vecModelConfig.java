/*
 * Holds the training settings of a Pg2vec model as a plain mutable object. It has the same tuning
 * fields as DeepWalkModelConfig, without sampleRate and negativeSample, and adds settings for
 * graphlets and vertex properties. The first fifteen fields each have a getter and a setter that
 * store the value unchecked. loss and graphIdPropertyType have only getters. Four fields start as
 * null: graphLetIdPropertyName, vertexPropertyNames, loss and graphIdPropertyType.
 */
package oracle.pgx.config.mllib;

import java.util.Collection;

import oracle.pgx.common.types.PropertyType;

/**
 * Training parameters of a Pg2vec model (defaults as in the model metadata).
 */
public class Pg2vecModelConfig {

  private int minWordFrequency = 1;
  private int batchSize = 128;
  private int numEpochs = 2;
  private int layerSize = 200;
  private double learningRate = 0.025;
  private double minLearningRate = 0.001;
  private int windowSize = 5;
  private int walkLength = 5;
  private int walksPerVertex = 4;
  /**
   * The default 0.05 is a fraction: 5 in every 100. The setter does not keep it between 0 and 1.
   */
  private double validationFraction = 0.05;
  /**
   * Each default name ends in -Pg2vec, so these property names differ from the DeepWalk default.
   */
  private String walkPropertyName = "randomWalks-Pg2vec";
  private String graphletSizePropertyName = "graphletSize-Pg2vec";
  /**
   * Has no default, unlike the two name fields above. It reads null until
   * setGraphLetIdPropertyName is called.
   */
  private String graphLetIdPropertyName;
  /**
   * A boxed Boolean, so besides true and false it can be set to null through setUseGraphletSize.
   * Code that unboxes it would then throw a NullPointerException.
   */
  private Boolean useGraphletSize = true;
  /**
   * Starts null. The setter keeps the caller's collection reference rather than a copy, so later
   * changes to that collection show through getVertexPropertyNames.
   */
  private Collection<String> vertexPropertyNames;
  private Double loss;
  /**
   * Starts null and has no setter here. DeepWalkModelConfig instead gives its id property type the
   * default STRING.
   */
  private PropertyType graphIdPropertyType;

  public int getMinWordFrequency() {
    return minWordFrequency;
  }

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

  public String getGraphletSizePropertyName() {
    return graphletSizePropertyName;
  }

  public void setGraphletSizePropertyName(String graphletSizePropertyName) {
    this.graphletSizePropertyName = graphletSizePropertyName;
  }

  public String getGraphLetIdPropertyName() {
    return graphLetIdPropertyName;
  }

  public void setGraphLetIdPropertyName(String graphLetIdPropertyName) {
    this.graphLetIdPropertyName = graphLetIdPropertyName;
  }

  public Boolean getUseGraphletSize() {
    return useGraphletSize;
  }

  public void setUseGraphletSize(Boolean useGraphletSize) {
    this.useGraphletSize = useGraphletSize;
  }

  public Collection<String> getVertexPropertyNames() {
    return vertexPropertyNames;
  }

  /**
   * Stores the reference as passed, which may be null or empty. No copy is made.
   */
  public void setVertexPropertyNames(Collection<String> vertexPropertyNames) {
    this.vertexPropertyNames = vertexPropertyNames;
  }

  public Double getLoss() {
    return loss;
  }

  public PropertyType getGraphIdPropertyType() {
    return graphIdPropertyType;
  }
}
