package oracle.pgx.common.pojo;

import io.swagger.annotations.ApiModelProperty;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.api.beta.frames.internal.GraphFrameDeclaration;

/**
 * Represents parameters required for the creation of a graph from frames
 */
@XmlRootElement
public class GraphFromFramesRequest extends UnsafeHttpMethodRequest {

    /**
     * Bound with default Jackson rules; unlike the config requests, no custom deserializer is
     * attached.
     */
    @ApiModelProperty(value = "Graph declaration object")
    public GraphFrameDeclaration declaration;
}
