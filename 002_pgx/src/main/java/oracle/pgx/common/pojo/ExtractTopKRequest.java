package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Represents the parameters required for a topk extraction request
 */
@XmlRootElement
public class ExtractTopKRequest extends UnsafeHttpMethodRequest {
    public String collectionName;
    /**
     * Primitive int, so an omitted k reads as 0.
     */
    public int k;
}
