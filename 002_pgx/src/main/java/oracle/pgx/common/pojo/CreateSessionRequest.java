package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the parameters required for a session creation request
 */
@XmlRootElement
public class CreateSessionRequest extends UnsafeHttpMethodRequest {
    public String source;
    /**
     * Boxed Longs stay null when omitted, which tells an absent timeout apart from 0.
     */
    public Long idleTimeout;
    public Long taskTimeout;
    public String timeUnitName;
}
