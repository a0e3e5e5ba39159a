package oracle.pgx.common.pojo.admin;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * What the server tells an administrator about a session.
 */
@XmlRootElement
public final class SessionInfo {
    public String sessionId;
    public String source;
    /**
     * Boxed, so that "no timeout set" can be null.
     */
    public Long idleTimeoutMs;
    public Long taskTimeoutMs;
}
