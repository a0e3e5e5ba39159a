package oracle.pgx.common.pojo;

import java.util.Map;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.config.PgxConfig;

/**
 * Holds the parameters of a start request.
 */
@XmlRootElement
public class ControlStartRequest extends UnsafeHttpMethodRequest {
  // Either send config or json
  public Map<PgxConfig.Field, Object> mapConfig;
  public String json;
  // Optional parameters
  public boolean startWithConfig = false;
  /**
   * Both flags default to false when they are absent from the request.
   */
  public boolean startWithJson = false;
}
