package oracle.pgx.api.internal;

import java.net.URI;
import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgqlResultElement;

/**
 * Interface which wraps all multi-step communication with the server in a unique location, with
 * cleaner method signatures working on plain data.
 */
public interface PgqlResultSetProxy {
    String getId();

    String getGraphName();

    List<? extends PgqlResultElement> getResultElements();

    Iterable<List<Object>> getResults();

    /**
     * rowNumber is 1-based. The result set asks only for 1..getNumResults().
     */
    List<Object> getResultRow(long rowNumber) throws PgqlException;

    long getNumResults();

    URI getBaseUri();
}
