package oracle.pgx.common.pojo;

import javax.xml.bind.annotation.XmlRootElement;

import oracle.pgx.common.types.PropertyType;

/**
 * Represents the parameters required for a property creation request
 */
@XmlRootElement
public class CreatePropertyRequest extends AbstractPropertyRequest {

    public PropertyType type;
    public String name;
    public boolean hardName;
    /**
     * Primitive int, so an absent dimension arrives as 0, not null.
     */
    public int dimension;
}
