package oracle.pgx.common.pojo;

/**
 * Represents the parameters required for a PGQL result proxy creation request.
 */
public class CreatePgqlResultProxyRequest extends UnsafeHttpMethodRequest {

    /**
     * The only field this request carries; null when the client omits it.
     */
    public String resultSetId;
}
