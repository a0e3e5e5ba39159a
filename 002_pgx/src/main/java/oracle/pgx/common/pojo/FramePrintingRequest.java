/*
 * Holds the print options for a frame: row count, start offset, truncation and line separator. All
 * fields are wrapper types, so an omitted value stays null rather than zero or false.
 */
package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Request to print rows from a frame.
 */
@XmlRootElement
public class FramePrintingRequest extends UnsafeHttpMethodRequest {

    @ApiModelProperty(value = "the number of rows to print")
    public Long numResults;
    @ApiModelProperty(value = "the offset at which to start printing")
    public Long from;
    @ApiModelProperty(value = "whether or not to truncate the output")
    public Boolean truncate;
    @ApiModelProperty(value = "the lineSeparator to use")
    public String lineSeparator;
}
