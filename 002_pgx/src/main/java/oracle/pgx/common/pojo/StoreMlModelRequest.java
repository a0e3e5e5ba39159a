/*
 * Request body for storing an ML model, carrying a path plus the inherited CSRF token.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModel;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@ApiModel(value = "Store-MlModel-Request", description = "Holds the parameters of a MlModel storing request")
public class StoreMlModelRequest extends UnsafeHttpMethodRequest {
  public String path;
}
