package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the parameters required for a prepared statement execution request
 */
@XmlRootElement
public class ExecutePreparedStatementRequest extends UnsafeHttpMethodRequest {

    /**
     * Null when omitted; otherwise the values keep the order of the JSON array.
     */
    public BindValueImpl[] bindValues;
    public String graphName;
}
