package oracle.pgx.common.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Measures the time of a task and its steps and logs it at debug level: each split logs the time since the previous
 * split, stop logs the total.
 */
public class StopWatch {

  private static final Logger LOG = LoggerFactory.getLogger(StopWatch.class);

  private final String name;
  private final long start;
  private long lastSplit;

  private StopWatch(String name) {
    this.name = name;
    this.start = System.nanoTime();
    this.lastSplit = start;
  }

  public static StopWatch startSummaryWatch(String name) {
    return new StopWatch(name);
  }

  public void split(String message) {
    long now = System.nanoTime();
    LOG.debug("{}: {} after {} ms", name, message, (now - lastSplit) / 1_000_000);
    lastSplit = now;
  }

  public void stop() {
    LOG.debug("{}: done after {} ms", name, (System.nanoTime() - start) / 1_000_000);
  }
}
