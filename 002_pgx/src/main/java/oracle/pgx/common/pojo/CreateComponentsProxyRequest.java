package oracle.pgx.common.pojo;

/**
 * Represents the parameters required for a component creation request.
 */
public class CreateComponentsProxyRequest extends UnsafeHttpMethodRequest {
    public String graphName;
    public String propName; // property name
    /**
     * Primitive long, so an omitted count reads as 0.
     */
    public long numComponents;
}
