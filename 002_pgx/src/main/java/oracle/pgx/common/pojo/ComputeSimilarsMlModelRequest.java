package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the parameters of a MlModel compute similars request
 */
@XmlRootElement
@ApiModel(value = "ComputeSimilars-MlModel-Request", description = "Holds the parameters of a MlModel compute similars request")
public class ComputeSimilarsMlModelRequest extends UnsafeHttpMethodRequest {
  public String id;
  /**
   * Primitive int: when k is absent from the JSON, it stays 0.
   */
  public int k;
}
