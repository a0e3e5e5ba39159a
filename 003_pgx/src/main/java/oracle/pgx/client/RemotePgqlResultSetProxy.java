/*
 * Client proxy for a PGQL result set stored on the server, reached under the stripped base path.
 * Column descriptions come from "<url>/elements" and are cached in elements. Rows come from
 * "<url>/results", either sequentially through a new RemotePgqlResultsIterator for each iteration,
 * or by cursor through the RemotePgqlResultSetBuffer the constructor creates. Both row paths
 * decode rows with the same element list and prefetch size.
 */
package oracle.pgx.client;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.internal.PgqlResultSetProxy;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.marshalers.GenericCollectionMarshaler;
import oracle.pgx.config.ClientConfig;

import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemotePgqlResultSetProxy implements PgqlResultSetProxy {

  private static final Logger LOG = LoggerFactory.getLogger(RemotePgqlResultSetProxy.class);

  private final Executor httpExecutor;
  private final String url;
  private final String id;
  private final String graphName;
  private final int prefetchSize;
  private final long numResults;
  private final RemotePgqlResultSetBuffer resultSetBuffer;
  private final URI baseUri;
  // lazily initialized upon first call to getResultElements()
  private List<PgqlResultElement> elements;

  /**
   * Constructor.
   *
   * @param httpExecutor HTTP executor
   * @param path the base URL
   * @param id the id of the result set
   * @param graphName the name of the graph on which the PGQL query was executed
   * @param prefetchSize the number of results fetched per request
   * @param numResults the total number of results in the remote result set
   */
  public RemotePgqlResultSetProxy(Executor httpExecutor, String path, String id, String graphName, int prefetchSize,
      long numResults) {
    this.httpExecutor = httpExecutor;
    // The trailing slash is stripped so the "/elements" and "/results" suffixes join with a single
    // slash.
    this.url = RemoteUtils.stripTrailingSlash(path);
    this.id = id;
    this.graphName = graphName;
    this.prefetchSize = prefetchSize;
    this.numResults = numResults;
    // url must already be set here: creating the buffer calls getResultElements, which requests
    // "<url>/elements", so the elements are fetched during construction.
    this.resultSetBuffer =
        new RemotePgqlResultSetBuffer(prefetchSize, numResults, httpExecutor, url + "/results", getResultElements());
    this.baseUri = URI.create(url);
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getGraphName() {
    return graphName;
  }

  @Override
  public long getNumResults() {
    return numResults;
  }

  @Override
  public URI getBaseUri() {
    return baseUri;
  }

  @Override
  public List<PgqlResultElement> getResultElements() {
    // After a successful request elements stays non-null and later calls reuse the cached list; a
    // failed request leaves it null, so the next call tries again.
    if (elements == null) {
      try {
        // initialize elements lazily on first call
        Request req = Request.Get(url + "/elements");
        if (LOG.isDebugEnabled()) {
          LOG.debug("Requesting {}", req);
        }
        String responseContent = RemoteUtils.getResponseContent(httpExecutor.execute(req));
        GenericCollectionMarshaler<PgqlResultElement> marshaler =
            new GenericCollectionMarshaler<>(ArrayList.class, PgqlResultElement.class);
        elements = (List<PgqlResultElement>) marshaler.unmarshal(responseContent);
      } catch (IOException | RemoteUtils.RequestPendingException e) {
        throw new ProxyException("could not get result elements", e);
      } catch (ExecutionException e) {
        // The executor's ExecutionException is unwrapped so its cause is what reaches the caller.
        throw new ProxyException(e.getCause());
      }
    }
    return elements;
  }

  @Override
  public Iterable<List<Object>> getResults() {
    // Each call returns a new iterable, and each iterator() on it starts a new sequential pass
    // from the server, independent of the cursor buffer.
    return new RemotePgqlResultsIterable(httpExecutor, url + "/results", prefetchSize, getResultElements());
  }

  private static class RemotePgqlResultsIterable implements Iterable<List<Object>> {

    private final Executor httpExecutor;
    private final String requestUrl;
    private final int prefetchSize;
    private final List<PgqlResultElement> elements;

    RemotePgqlResultsIterable(Executor httpExecutor, String requestUrl, int prefetchSize,
        List<PgqlResultElement> elements) {
      this.httpExecutor = httpExecutor;
      this.requestUrl = requestUrl;
      this.prefetchSize = prefetchSize;
      this.elements = elements;
    }

    @Override
    public Iterator<List<Object>> iterator() {
      return new RemotePgqlResultsIterator(httpExecutor, requestUrl, prefetchSize, elements);
    }

  }

  @Override
  public List<Object> getResultRow(long cursor) throws PgqlException {
    // The cursor is one-based, as the buffer's fetch treats it; a cursor outside the current
    // window triggers a windowed fetch there.
    return resultSetBuffer.getResultRow(cursor);
  }
}
