package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the parameters of a compute request for MlModel (fit or inference).
 */
@XmlRootElement
@ApiModel(value = "Compute-MlModel-Request", description = "Holds the parameters of a compute request for MlModel (fit/inference)")
public class ComputeMlModelRequest extends UnsafeHttpMethodRequest {

  public String graphName;
  public String graphletIdPropertyType;
  /**
   * Boxed Boolean, so an absent field stays null rather than false.
   */
  public Boolean isBatch;
}
