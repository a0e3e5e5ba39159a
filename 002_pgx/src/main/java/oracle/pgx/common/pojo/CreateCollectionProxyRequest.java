package oracle.pgx.common.pojo;

/**
 * Represents the parameters required for creating a collection proxy.
 */
public class CreateCollectionProxyRequest extends UnsafeHttpMethodRequest {
    public String collectionName;
    public String collectionNamespace;
    public long id;
    /**
     * Defaults to false, so a proxy is not a component collection unless the client sets it.
     */
    public Boolean isComponentCollection = Boolean.valueOf(false);
}
