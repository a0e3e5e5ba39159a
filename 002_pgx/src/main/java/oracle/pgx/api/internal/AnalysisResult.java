package oracle.pgx.api.internal;

/**
 * The outcome of running an analysis on the server: its return value or the exception it ended with, how long it ran
 * and whether it was canceled.
 *
 * @param <T> type of the return value
 */
public class AnalysisResult<T> {

  private T returnValue;
  private Throwable exception;
  private long executionTimeMs;
  private boolean canceled;

  public AnalysisResult() {
  }

  public AnalysisResult(T returnValue, Throwable exception, long executionTimeMs, boolean canceled) {
    this.returnValue = returnValue;
    this.exception = exception;
    this.executionTimeMs = executionTimeMs;
    this.canceled = canceled;
  }

  public T getReturnValue() {
    return returnValue;
  }

  public Throwable getException() {
    return exception;
  }

  public long getExecutionTimeMs() {
    return executionTimeMs;
  }

  public boolean isCanceled() {
    return canceled;
  }
}
