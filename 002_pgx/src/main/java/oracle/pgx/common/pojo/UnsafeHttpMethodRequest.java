/*
 * Base of the request pojos. It contributes the CSRF token, which Jackson reads and writes under
 * the JSON name _csrf_token.
 */
package oracle.pgx.common.pojo;

import com.fasterxml.jackson.annotation.JsonProperty;

import io.swagger.annotations.ApiModelProperty;

public class UnsafeHttpMethodRequest {
  @ApiModelProperty(value = "crsf token")
  @JsonProperty(value = "_csrf_token")
  public String csrfToken;
}
