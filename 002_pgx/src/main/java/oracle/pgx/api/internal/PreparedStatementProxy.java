package oracle.pgx.api.internal;

import java.net.URI;

/**
 * Interface for wrapping the communication with the server
 */
public interface PreparedStatementProxy {

    String getId();

    /**
     * Sizes the bind array and sets the upper bound for parameter indices.
     */
    int getBindVariableCount();

    String getGraphName();

    URI getBaseUri();

}
