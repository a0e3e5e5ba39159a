package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Base class for frame operation requests
 */
@XmlRootElement
public class FrameOperationRequest extends UnsafeHttpMethodRequest {

    /**
     * Boxed, so null when omitted; subclasses inherit this flag.
     */
    public Boolean inPlace;
}
