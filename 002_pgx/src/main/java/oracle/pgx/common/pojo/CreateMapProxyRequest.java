package oracle.pgx.common.pojo;

/**
 * Represents the parameters required for a map proxy creation request
 */
public class CreateMapProxyRequest extends UnsafeHttpMethodRequest {
    /**
     * Carries only the name; unlike CreateMapRequest, it has no key or value types.
     */
    public String mapName; // the name of the map
}
