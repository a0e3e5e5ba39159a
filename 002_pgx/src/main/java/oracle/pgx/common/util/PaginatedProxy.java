package oracle.pgx.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This class provides additional functionality related to paginated retrieval of elements
 * linear to the already release functionality of {@link oracle.pgx.api.internal.CollectionProxy}.
 * This class keeps track of the current position in a collection in order to return the n-th following elements.
 * This functionality has been implemented to avoid requiring a strict interface for paged retrieval
 * (for example, passing 'size' and 'page' parameters). This allows implementations to decide on their
 * own to use the most suitable algorithm and data structures for their specific needs.
 * <br>
 * Please note, this instance variable to keep track of the position, is iterating over
 * the values of the underlying iterable. This means,
 * this relies on the correctness of the order in which values are returned via the
 * Iterator.iter() implementation in the corresponding Proxy implementation. (in particular,
 * it relies on the fact a call to Iterator.iter() is returning an Iterator which guarantees
 * always the same order of the elements it iterates on). If the underlying Collection proxy call to
 * Iterator.iter() guarantees that the order of the elements returned as always the same, then this
 * naive approach will work. Otherwise, this solution cannot work as it is working not with the index position
 * but with the value positioning in the data structure (the current implementation will be very inefficient anyway).
 *
 */
public class PaginatedProxy<T> {
  private Iterable<T> delegate;

  private Iterator<T> currentIterator = null;
  private int currentIteratorPosition = -1;

  /**
   * Constructor of PaginatedProxy
   *
   * @param delegate the iterable whose elements are paged over
   */
  public PaginatedProxy(Iterable<T> delegate) {
    this.delegate = delegate;
  }

  /**
   * Returns up to fetchSize elements starting at startIndexOffset. Consecutive pages reuse the
   * open iterator, and an earlier offset restarts from the beginning. An offset past the end
   * yields an empty collection.
   */
  public Collection<T> getNextElements(int startIndexOffset, int fetchSize) {
    Collection<T> ret = new ArrayList<>();
    // -1 means no iterator has been opened yet.
    if (currentIteratorPosition == -1 ||
      currentIterator == null ||
      currentIteratorPosition > startIndexOffset
    ) {
      currentIterator = delegate.iterator();
      currentIteratorPosition = 0;
    }

    assert(currentIteratorPosition <= startIndexOffset);

    currentIteratorPosition = fastForward(currentIterator, currentIteratorPosition, startIndexOffset);

    if (currentIteratorPosition == startIndexOffset) {
      // A fetchSize of 0 returns nothing. A negative one never equals the difference, so the loop
      // reads to the end.
      while ((currentIteratorPosition - startIndexOffset) != fetchSize && currentIterator.hasNext()) {
        ret.add(currentIterator.next());
        currentIteratorPosition++;
      }
    }
    return ret;
  }

  /**
   * Skips elements without collecting them and returns the position reached. That position is less
   * than desiredPosition if the iterator ends first.
   */
  protected int fastForward(Iterator<T> it, int currentPosition, int desiredPosition) {
    assert (currentPosition <= desiredPosition);

    while (currentPosition != desiredPosition && it.hasNext()) {
      it.next();
      currentPosition++;
    }
    return currentPosition;
  }
}
