package oracle.pgx.common.util;

import java.util.List;

import oracle.pgx.api.internal.PgqlResultSetProxy;

/**
 * This class provides additional functionality related to paginated retrieval of elements in a Pgql Result Set
 * linear to the already release functionality of {@link PgqlResultSetProxy}.
 * This class keeps track of the current position in a collection in order to return the n-th following elements.
 * This functionality has been implemented to avoid requiring a strict interface for paged retrieval
 * (for example, passing 'size' and 'page' parameters). This allows implementations to decide on their
 * own to use the most suitable algorithm and data structures for their specific needs.
 * <br>
 * Please note, this instance variable to keep track of the position, is iterating over
 * the values of the underlying implementation ({@link PgqlResultSetProxy#getResults()}). This means,
 * this relies on the correctness of the order in which values are returned via the
 * Iterator.iter() implementation in the corresponding Proxy implementation. (in particular,
 * it relies on the fact a call to Iterator.iter() is returning an Iterator which guarantees
 * always the same order of the elements it iterates on). If the underlying Collection proxy call to
 * Iterator.iter() guarantees that the order of the elements returned as always the same, then this
 * naive approach will work.
 * <br>
 * PgqlResultSetProxy delegates the work to instances of PaginatedPgqlResultSetProxy. Hence, this class should not be used directly
 * but only via instances of PgqlResultSetProxy.
 *
 */
public class PaginatedPgqlResultSetProxy extends PaginatedProxy<List<Object>> {

  /**
   * Kept for callers; paging reads only the results captured at construction.
   */
  public final PgqlResultSetProxy resultSetProxy;

  /**
   * Constructor of PaginatedPgqlResultSetProxy
   *
   * @param proxy local or remote proxy on a {@link PgqlResultSetProxy}
   */
  public PaginatedPgqlResultSetProxy(PgqlResultSetProxy proxy) {
    // getResults() is called once here, and later restarts call iterator() on that same iterable
    // rather than asking the proxy again.
    super(proxy.getResults());
    this.resultSetProxy = proxy;
  }

}
