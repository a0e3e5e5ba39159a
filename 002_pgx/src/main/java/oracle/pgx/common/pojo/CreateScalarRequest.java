package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.PropertyType;

/**
 * Represents the parameters required for a scalar creation request.
 */
@XmlRootElement
public class CreateScalarRequest extends UnsafeHttpMethodRequest {
    public PropertyType type;
    public String scalarName;
    /**
     * Primitive int, so an absent dimension arrives as 0, not null.
     */
    public int dimension;
    public String graphName;
}
