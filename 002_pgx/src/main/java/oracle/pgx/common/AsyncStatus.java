package oracle.pgx.common;

/**
 * Status of a server-side future, polled by the client until it is completed. Its {@link LinkRel#RELATED} link points
 * to the value.
 */
public class AsyncStatus extends Self {

  private boolean completed;
  private long intervalToPoll;

  public AsyncStatus() {
  }

  public AsyncStatus(Object futureId, boolean completed, long intervalToPoll) {
    super(futureId);
    this.completed = completed;
    this.intervalToPoll = intervalToPoll;
  }

  public boolean getCompleted() {
    return completed;
  }

  /**
   * @return milliseconds the client waits before it polls again
   */
  public long getIntervalToPoll() {
    return intervalToPoll;
  }
}
