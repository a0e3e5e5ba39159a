package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Holds the parameters of a shutdown request.
 */
@XmlRootElement
public class ControlShutdownRequest extends UnsafeHttpMethodRequest {
  // Optional parameters
  public boolean shutdownIfRunning = false;
  /**
   * timeout and timeUnit are kept as text, and either is null when not sent.
   */
  public String timeout;
  public String timeUnit;
  public boolean forceShutdown = false;
}
