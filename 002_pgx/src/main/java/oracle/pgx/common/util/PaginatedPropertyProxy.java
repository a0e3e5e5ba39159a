package oracle.pgx.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import oracle.pgx.api.internal.PropertyProxy;

/**
 * This class provides additional functionality related to paginated retrieval of top-k, bottom-k elements
 * (not full set) in a PropertyProxy linear to the already release functionality of
 * {@link oracle.pgx.api.internal.PropertyProxy}.
 * This class keeps track of the current position in a collection in order to return the n-th following elements.
 * This functionality has been implemented to avoid requiring a strict interface for paged retrieval
 * (for example, passing 'size' and 'page' parameters). This allows implementations to decide on their
 * own to use the most suitable algorithm and data structures for their specific needs.
 * <br>
 * Please note, this instance variable to keep track of the position, is iterating over
 * the values of the underlying implementation ({@link PropertyProxy#getTopKValues} and
 * {@link PropertyProxy#getBottomKValues}). This means, this relies on the correctness
 * of the order in which values are returned via the Iterator.iter() implementation in the
 * corresponding Proxy implementation. (in particular, it relies on the fact a call to Iterator.iter()
 * is returning an Iterator which guarantees always the same order of the elements it iterates on).
 * If the underlying Collection proxy call to Iterator.iter() guarantees that the order of the elements
 * returned as always the same, then this naive approach will work.
 * <br>
 * PropertyProxy delegates the work to instances of PaginatedPropertyProxy. Hence, this class should not be used directly
 * but only via instances of PropertyProxy.
 *
 */
public class PaginatedPropertyProxy<T> extends PaginatedProxy<Map.Entry<Object, T>> {
  public PropertyProxy<T> propertyProxy;

  /**
   * Top and bottom each keep their own cursor and the k they were fetched with, so alternating
   * between them does not restart the other.
   */
  private Iterator<Map.Entry<Object, T>> topCurrentIterator;
  private int topCurrentIteratorPosition;
  private int topCurrentK;

  private Iterator<Map.Entry<Object, T>> bottomCurrentIterator;
  private int bottomCurrentIteratorPosition;
  private int bottomCurrentK;


  public PaginatedPropertyProxy(PropertyProxy<T> proxy) {
    // The base cursor pages over all values; top-k and bottom-k use the separate cursors below.
    super(proxy.getValues());
    this.propertyProxy = proxy;
    this.topCurrentIterator = null;
    this.bottomCurrentIterator = null;
    // -1 marks a cursor that was never used and forces a fetch on the first call.
    this.topCurrentIteratorPosition = -1;
    this.bottomCurrentIteratorPosition = -1;
  }

  public Collection<Map.Entry<Object, T>> getNextTopElements(int startIndexOffset, int fetchSize, int k) {
    Collection<Map.Entry<Object, T>> ret = new ArrayList<>();
    // Refetch only when the page runs past the k last fetched and a larger k is requested.
    // Example: after k=10, offset 8 with size 5 and k=20 refetches, while the same request with
    // k=10 reuses the cursor and returns two elements.
    boolean queryExceedsCurrentRange = ((startIndexOffset + fetchSize) > topCurrentK) && (k > topCurrentK);

    // A cursor already past the offset cannot move back, so it is replaced by a fresh fetch
    // starting at 0.
    if (topCurrentIteratorPosition == -1 || topCurrentIterator == null
        || topCurrentIteratorPosition > startIndexOffset || queryExceedsCurrentRange) {
      topCurrentIterator = propertyProxy.getTopKValues(k).iterator();
      topCurrentIteratorPosition = 0;
      topCurrentK = k;
    }

    assert (topCurrentIteratorPosition <= startIndexOffset);

    topCurrentIteratorPosition = fastForward(topCurrentIterator, topCurrentIteratorPosition, startIndexOffset);

    // If the source ran out before the offset, the page is empty.
    if (topCurrentIteratorPosition == startIndexOffset) {
      while ((topCurrentIteratorPosition - startIndexOffset) != fetchSize && topCurrentIterator.hasNext()) {
        ret.add(topCurrentIterator.next());
        topCurrentIteratorPosition++;
      }
    }
    return ret;
  }

  public Collection<Map.Entry<Object, T>> getNextBottomElements(int startIndexOffset, int fetchSize, int k) {
    Collection<Map.Entry<Object, T>> ret = new ArrayList<>();
    // Same refetch rule as the top-k path, applied to the bottom cursor.
    boolean queryExceedsCurrentRange = ((startIndexOffset + fetchSize) > bottomCurrentK) && (k > bottomCurrentK);

    if (bottomCurrentIteratorPosition == -1 || bottomCurrentIterator == null
      || bottomCurrentIteratorPosition > startIndexOffset || queryExceedsCurrentRange) {
      bottomCurrentIterator = propertyProxy.getBottomKValues(k).iterator();
      bottomCurrentIteratorPosition = 0;
      bottomCurrentK = k;
    }

    assert (bottomCurrentIteratorPosition <= startIndexOffset);

    bottomCurrentIteratorPosition = fastForward(bottomCurrentIterator, bottomCurrentIteratorPosition, startIndexOffset);

    if (bottomCurrentIteratorPosition == startIndexOffset) {
      while ((bottomCurrentIteratorPosition - startIndexOffset) != fetchSize && bottomCurrentIterator.hasNext()) {
        ret.add(bottomCurrentIterator.next());
        bottomCurrentIteratorPosition++;
      }
    }
    return ret;
  }

}
