package oracle.pgx.client;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Queue;

import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.util.ErrorMessages;

import org.apache.http.client.fluent.Executor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Iterator implementation that fetches its elements through REST calls.
 *
 * @param <T>
 *          the type of the values stored in the collection to which the iterator belongs
 */
public abstract class AbstractRemoteIterator<T> implements Iterator<T> {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractRemoteIterator.class);
  /** Fifo queue to keep the data that has been prefetched */
  private final Queue<T> elementCache;
  /** Object responsible for executing HTTP requests */
  private final Executor httpExecutor;
  /** Base URL for the HTTP requests */
  private final String requestUrl;
  /**
   * Indicates whether the iterator is positioned at the end of the data stored in the REST service
   */
  private boolean hasReachedEnd = false;
  /** Index of the element that will be returned next time next is called */
  private int currentTailPosition = 0;
  /** Number of elements to prefetch for each REST call */
  protected final int prefetchSize;

  /**
   * Requires an Executor to perform the HTTP requests, the URL to query, and the number of elements
   * to prefetch each time. Also needs to know which data type to deserialize.
   *
   * @param httpExecutor
   *          to perform the HTTP requests
   * @param requestUrl
   *          to query
   * @param prefetchSize
   *          the number of elements to prefetch each time
   *
   */
  public AbstractRemoteIterator(Executor httpExecutor, String requestUrl, int prefetchSize) {
    super();
    this.httpExecutor = httpExecutor;
    this.requestUrl = requestUrl;
    this.prefetchSize = prefetchSize;
    this.elementCache = new LinkedList<T>();
  }

  /**
   * Prefetches the data from <code>requestUrl</code> with the current tail position and the
   * prefetch size. The tail position is the index of the element that the iterator will return
   * next. The data is stored in the Fifo {@link AbstractRemoteIterator#elementCache} and the tail
   * position is updated accordingly (increased with the size of the prefetched data). If the
   * response contains less values than expected, hasReachedEnd is set to true, marking any further
   * prefetch calls out of bounds.
   */
  private synchronized void prefetch() {
    // hasNext calls this only when the cache is empty and the end has not been reached, so this
    // guards against direct misuse.
    if (this.hasReachedEnd) {
      throw new ProxyException(
          "Trying to prefetch, but we are already at the end of the iterator.");
    } else {
      try {
        final String response = RemoteIteratorUtils.prefetch(this.httpExecutor, this.requestUrl,
            this.currentTailPosition, this.prefetchSize);
        final Collection<T> fetchedValues = parseResults(response);
        elementCache.addAll(fetchedValues);
        // The offset advances by the count actually received. With prefetchSize 100 and tail 200,
        // a full page moves it to 300. A page of 40 moves it to 240 and marks the end.
        currentTailPosition += fetchedValues.size();
        // A short page marks the end. If the last page is exactly full, one more request returns
        // an empty page and sets the end then. With prefetchSize 0 no page is ever short, so the
        // end is never marked and every hasNext issues another request.
        if (fetchedValues.size() < this.prefetchSize) {
          this.hasReachedEnd = true;
        }
      } catch (ProxyException | IOException e) {
        // Fetch and parse failures, including JSON errors, which are IOExceptions, are logged and
        // propagated so that the caller does not mistake a partial result for a complete one.
        this.hasReachedEnd = true;
        LOG.error("Failed to fetch elements from {} at offset {}", this.requestUrl,
            this.currentTailPosition, e);
        if (e instanceof ProxyException) {
          throw (ProxyException) e;
        }
        throw new UncheckedIOException((IOException) e);
      }
    }
  }

  /**
   * Parse json string into an instance of a class extending a {@link Collection}.
   *
   * @param jsonString
   *          the JSON string to parse
   *
   * @exception JsonMappingException
   *              for errors related to incompatibilities of json with fields of the deserialized
   *              class
   * @exception JsonParseException
   *              for errors during parsing of json
   * @exception IOException
   *              for other errors while reading the JSON string
   */
  protected abstract Collection<T> parseResults(String jsonString)
      throws JsonParseException, JsonMappingException, IOException;

  @Override
  public synchronized boolean hasNext() {
    // hasNext may block on a network request when the cache is empty.
    if (elementCache.isEmpty() && this.hasReachedEnd) {
      return false;
    }
    if (elementCache.isEmpty() && !this.hasReachedEnd) {
      prefetch();
    }
    return !elementCache.isEmpty();
  }

  @Override
  public synchronized T next() {
    // hasNext and next share the same lock through reentrancy, so the check and the poll happen
    // atomically with respect to other threads.
    if (hasNext()) {
      return elementCache.poll();
    } else {
      throw new NoSuchElementException();
    }
  }

  @Override
  /** Removing elements from the iterator is not supported. */
  public void remove() {
    throw new UnsupportedOperationException(ErrorMessages.getMessage("CANNOT_REMOVE_COLLECTION_ELEMENT"));
  }
}
