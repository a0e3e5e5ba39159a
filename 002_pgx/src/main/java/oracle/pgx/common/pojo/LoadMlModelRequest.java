/*
 * Request body for loading an ML model, carrying a path plus the CSRF token inherited from
 * UnsafeHttpMethodRequest.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(value = "Load-MlModel-Request", description = "Holds the parameters of an Ml model load request")
public class LoadMlModelRequest extends UnsafeHttpMethodRequest {
  public String path;
}
