package oracle.pgx.common.util;

import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.common.types.CollectionType;

/**
 * This class provides additional functionality related to paginated retrieval of elements in a collection
 * linear to the already release functionality of {@link oracle.pgx.api.internal.CollectionProxy}.
 * This class keeps track of the current position in a collection in order to return the n-th following elements.
 * This functionality has been implemented to avoid requiring a strict interface for paged retrieval
 * (for example, passing 'size' and 'page' parameters). This allows implementations to decide on their
 * own to use the most suitable algorithm and data structures for their specific needs.
 * <br>
 * Please note, this instance variable to keep track of the position, is iterating over
 * the values of the underlying implementation ({@link CollectionProxy#getValues}. This means,
 * this relies on the correctness of the order in which values are returned via the
 * Iterator.iter() implementation in the corresponding Proxy implementation. (in particular,
 * it relies on the fact a call to Iterator.iter() is returning an Iterator which guarantees
 * always the same order of the elements it iterates on). If the underlying Collection proxy call to
 * Iterator.iter() guarantees that the order of the elements returned as always the same, then this
 * naive approach will work. Otherwise, this solution cannot work as it is working not with the index position
 * but with the value positioning in the data structure (the current implementation will be very inefficient anyway).
 * <br>
 * CollectionProxy delegates the work to instances of PaginatedCollectionProxy. Hence, this class should not be used directly
 * but only via instances of CollectionProxy.
 *
 */
public class PaginatedCollectionProxy extends PaginatedProxy<Object> {
  /**
   * Same object handed to the superclass as the paged iterable, exposed so callers can reach the
   * proxy itself.
   */
  public CollectionProxy collectionProxy;

  /**
   * Kept for callers only; paging itself never reads the collection type.
   */
  public CollectionType collectionType;

  /**
   * Constructor of PaginatedCollectionProxy
   *
   * @param proxy local or remote proxy on a collection
   */
  public PaginatedCollectionProxy(CollectionProxy proxy, CollectionType collectionType) {
    // The proxy itself is the iterable paged over. Every restart of paging calls its iterator()
    // again and relies on it returning elements in the same order each time.
    super(proxy);
    this.collectionProxy = proxy;
    this.collectionType = collectionType;
  }
}
