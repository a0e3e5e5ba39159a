package oracle.pgx.client;

import java.io.IOException;
import java.util.Collection;
import java.util.List;

import oracle.pgx.api.PgqlResultElement;

import org.apache.http.client.fluent.Executor;

/**
 * Iterates PGQL result rows page by page. Each row is decoded according to the result elements.
 */
public class RemotePgqlResultsIterator extends AbstractRemoteIterator<List<Object>> {

  private final List<PgqlResultElement> elements;

  /**
   * Constructor
   *
   * @param httpExecutor HTTP executor
   * @param requestUrl URL to request
   * @param prefetchSize fetch size
   * @param elements the result elements describing a result row
   */
  public RemotePgqlResultsIterator(Executor httpExecutor, String requestUrl, int prefetchSize,
      List<PgqlResultElement> elements) {
    super(httpExecutor, requestUrl, prefetchSize);
    this.elements = elements;
  }

  @Override
  protected Collection<List<Object>> parseResults(String jsonString) throws IOException {
    // Each page is parsed against the row elements, with the prefetch size passed as the expected
    // page size.
    return RemoteIteratorUtils.parseResults(jsonString, prefetchSize, elements);
  }
}
