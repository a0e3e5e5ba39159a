package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to flatten a frame to the specified columns.
 */
@XmlRootElement
public class FlattenFrameRequest extends FrameOperationRequest {

    /**
     * Null when omitted; an empty array stays distinct from null.
     */
    public String[] columns;
}
