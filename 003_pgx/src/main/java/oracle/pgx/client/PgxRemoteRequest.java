package oracle.pgx.client;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

/**
 * Interface for implementing a PGX remote request.
 * @param <T> A java type
 */
public interface PgxRemoteRequest<T> {

    /**
     * Request the remote request.
     *
     * @return The marshaled response of the request.
     */
    T request() throws IOException, ExecutionException, InterruptedException, RemoteUtils.RequestPendingException;
}
