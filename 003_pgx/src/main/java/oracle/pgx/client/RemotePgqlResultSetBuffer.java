/*
 * Random-access cache of PGQL result rows from a remote result set. getResultRow serves a
 * one-based cursor from the window [leftBoundary, rightBoundary]; on a miss, fetchResultRows
 * centers a window of up to bufferSize rows on the cursor, clamped to 1..maxNumResult, and
 * buildNewBuffer keeps rows shared by the old and new windows and fetches only the rest. Both
 * boundaries start at 0, so the first positive cursor always triggers a fetch.
 */
package oracle.pgx.client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.pgql.lang.PgqlException;
import oracle.pgx.api.PgqlResultElement;
import oracle.pgx.api.internal.ProxyException;
import oracle.pgx.common.util.ErrorMessages;

import org.apache.http.client.fluent.Executor;

public class RemotePgqlResultSetBuffer {

  private Executor httpExecutor;
  private String requestUrl;
  private List<PgqlResultElement> resultElements;

  private List<List<Object>> bufferedResultRows;
  private int bufferSize;
  // left and right value of current buffer
  private long leftBoundary;
  private long rightBoundary;
  private long maxNumResult;

  public RemotePgqlResultSetBuffer(int bufferSize, long maxNumResult, Executor httpExecutor, String requestUrl,
      List<PgqlResultElement> resultElements) {
    bufferedResultRows = new ArrayList<>(bufferSize);
    this.bufferSize = bufferSize;
    this.maxNumResult = maxNumResult;

    this.httpExecutor = httpExecutor;
    this.requestUrl = requestUrl;
    this.resultElements = resultElements;

    this.leftBoundary = 0;
    this.rightBoundary = 0;
  }


  public List<Object> getResultRow(long cursor) throws PgqlException {
    if (!availableInBuffer(cursor)) {
      try {
        fetchResultRows(cursor);
      } catch (ProxyException e) {
        throw new PgqlException(ErrorMessages.getMessage("FETCH_RESULT_ROWS_ERROR"), e);
      }
    }
    return getBufferedRow(cursor);
  }

  private boolean availableInBuffer(long cursor) {
    return cursor >= leftBoundary && cursor <= rightBoundary;
  }

  private List<Object> getBufferedRow(long cursor) {
    // Translates the one-based cursor to an index relative to the window start, e.g. window 46..55
    // and cursor 50 give index 4.
    return bufferedResultRows.get((int) (cursor - leftBoundary));
  }


  private void fetchResultRows(long cursor) throws ProxyException {
    // Window around the cursor: with bufferSize 10 and cursor 50 this gives 46..55, four rows
    // before and five after.
    long left = cursor - ((bufferSize - 1) / 2);
    long right = cursor + (bufferSize / 2);

    // Clamping keeps the window full where possible, e.g. bufferSize 10 and maxNumResult 100:
    // cursor 3 gives 1..10 and cursor 98 gives 91..100; with fewer than bufferSize results the
    // window is the whole set.
    long newLeftBoundary;
    long newRightBoundary;
    // keep buffer fixed-size if possible
    if (left < 1) {
      // move buffer to right
      newLeftBoundary = 1;
      newRightBoundary = Math.min(bufferSize, maxNumResult);
    } else if (right > maxNumResult) {
      // move buffer to left
      newLeftBoundary = Math.max(1, maxNumResult - bufferSize + 1);
      newRightBoundary = maxNumResult;
    } else {
      newLeftBoundary = left;
      newRightBoundary = right;
    }

    // The buffer is rebuilt before the boundaries change because buildNewBuffer reads reused rows
    // through getBufferedRow, which still indexes by the old leftBoundary.
    buildNewBuffer(newLeftBoundary, newRightBoundary);
    leftBoundary = newLeftBoundary;
    rightBoundary = newRightBoundary;
  }


  private void buildNewBuffer(long newLeftBoundary, long newRightBoundary) {

    // reuse rows of the current buffer that fall into the new range

    // left part of the new range overlaps with right part of current buffer range
    List<List<Object>> overlappingRowsLeft = new ArrayList<>();
    // Forward move, e.g. old 46..55 to new 51..60: rows 51..55 are kept from the old buffer's
    // tail.
    if (newRightBoundary > rightBoundary && newLeftBoundary < rightBoundary) {
      for (long i = newLeftBoundary; i <= rightBoundary; i++) {
        overlappingRowsLeft.add(getBufferedRow(i));
      }
    }

    // right part of the new range overlaps with left part of current buffer range
    List<List<Object>> overlappingRowsRight = new ArrayList<>();
    // Backward move: the old buffer's head, from leftBoundary up to newRightBoundary, becomes the
    // tail of the new one.
    if (newLeftBoundary < leftBoundary && newRightBoundary > leftBoundary) {
      for (long i = leftBoundary; i <= newRightBoundary; i++) {
        overlappingRowsRight.add(getBufferedRow(i));
      }
    }

    long nonOverlapSize = bufferSize - overlappingRowsLeft.size() - overlappingRowsRight.size();
    // The rows between the reused parts are fetched: in the forward example, 5 rows starting at
    // 56, the count capped by the rows from newLeftBoundary to maxNumResult.
    Collection<List<Object>> nonOverlappingRows =
        fetch(newLeftBoundary + overlappingRowsLeft.size(), Math.min(nonOverlapSize, (maxNumResult + 1) - newLeftBoundary));

    bufferedResultRows.clear();
    bufferedResultRows.addAll(overlappingRowsLeft);
    bufferedResultRows.addAll(nonOverlappingRows);
    bufferedResultRows.addAll(overlappingRowsRight);
  }

  /*
   * start is one-based
   */
  private Collection<List<Object>> fetch(long start, long size) throws ProxyException {
    // The one-based start becomes the zero-based offset that the prefetch request takes.
    String response = RemoteIteratorUtils.prefetch(httpExecutor, requestUrl, start - 1, size);
    try {
      return RemoteIteratorUtils.parseResults(response, bufferSize, resultElements);
    } catch (IOException e) {
      throw new ProxyException("FETCH_RESULT_ROWS_ERROR", e);
    }
  }
}
