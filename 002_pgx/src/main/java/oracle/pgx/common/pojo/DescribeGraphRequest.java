package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.loaders.location.GraphLocation;

/**
 * Request to describe a graph at the given location.
 */
@XmlRootElement
public class DescribeGraphRequest extends UnsafeHttpMethodRequest {

    /**
     * Uses default Jackson binding; no custom deserializer is attached here.
     */
    public GraphLocation graphLocation;
}
