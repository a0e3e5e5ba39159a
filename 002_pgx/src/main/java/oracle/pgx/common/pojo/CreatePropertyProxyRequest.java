package oracle.pgx.common.pojo;

import oracle.pgx.common.types.EntityType;

/**
 * Represents the parameters required for creating a property proxy
 */
public class CreatePropertyProxyRequest extends UnsafeHttpMethodRequest {
    public String graphName; // the name of the graph
    public String propName; // the name of the property
    public EntityType entityType; // the type of entity
    /**
     * Primitive boolean, so an omitted flag reads as false.
     */
    public boolean labelFlag; // flag specifying if the property is a label
}
