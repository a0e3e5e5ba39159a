package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to extract a number of rows from a frame.
 */
@XmlRootElement
public class FrameExtractionRequest extends FrameOperationRequest {

    /**
     * Boxed Long: null when omitted, distinct from asking for 0 rows.
     */
    @ApiModelProperty(value = "the number of rows to extract")
    public Long numRows;
}
