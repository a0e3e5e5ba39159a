package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;

import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the parameters of a MlModel compute similars request (batch)
 */
@XmlRootElement
@ApiModel(value = "ComputeSimilarsBatched-MlModel-Request", description = "Holds the parameters of a MlMode compute similars request (batch processing)")
public class ComputeSimilarsBatchedMlModelRequest extends UnsafeHttpMethodRequest {
  public List<String> idList;
  /**
   * Primitive int, so an absent field reads as 0.
   */
  public int k;
}
