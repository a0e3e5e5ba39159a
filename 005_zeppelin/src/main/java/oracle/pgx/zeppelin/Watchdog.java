package oracle.pgx.zeppelin;

import com.google.common.collect.Maps;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watchdog which can limit how long tasks execute before being interrupted.
 *
 * @param <T> key type of the watched jobs
 */
final class Watchdog<T> {

  private final Map<T, Watcher> watcherForKey = Maps.newConcurrentMap();
  private final Duration delay;
  private static final Logger LOG = LoggerFactory.getLogger(Watchdog.class);
  private final WatchdogManager manager;
  private final int owner;
  private volatile boolean shutdown;

  /**
   * Create a new watchdog which cancels methods which run for longer than the default delay.
   *
   * @param owner identity hash of the lessee owning this watchdog
   */
  Watchdog(WatchdogManager manager, int owner) {
    this(manager, Duration.ofMinutes(1).plus(Duration.ofSeconds(30)), owner);
  }


  /**
   * Package local ctor.
   * 
   * @param delay new delay
   * @param owner identity hash of the lessee owning this watchdog
   */
  Watchdog(WatchdogManager manager, Duration delay, int owner) {
    this.manager = manager;
    this.delay = delay;
    this.owner = owner;
  }


  /**
   * Get the duration after which tasks will get interrupted.
   * 
   * @return the current timeout duration
   */
  Duration timeout() {
    return this.delay;
  }


  int owner() {
    return this.owner;
  }


  /**
   * Signal the guard that a method should be watched. Intended for use in the use of a
   * try-with-resources statement.
   * 
   * @param logRecord a message to output to the log
   * @param key a key under which the job will be cancelled using {@code #cancel(Object)}
   * @return a closeable which should be closed once method completes
   */
  Watcher enter(String logRecord, T key, AtomicBoolean cancelled) {

    // shouldn't happen since interpreter is shut down after all requests are processed but in case
    // of bugs this makes sure not to hang forever
    if (shutdown) {
      throw new IllegalStateException(
          "Shutting down - cannot run '" + logRecord + "' for " + key);
    }

    // The flag is reset before the watcher exists, so an earlier job's explicit cancel does not
    // carry over to this one.
    cancelled.set(false);
    Watcher result = new Watcher(logRecord, key, Thread.currentThread(), cancelled);
    LOG.debug("Watch {} for '{}'", key, logRecord);
    manager.enqueue(result);
    // A second enter with the same key replaces the map entry, so cancel(key) reaches only the
    // latest watcher for that key.
    watcherForKey.put(key, result);
    return result;
  }


  /**
   * Cancel a job using the given key. A job must be
   * {@code #enter(String, Object, AtomicBoolean)}ed and not closed yet or it cannot be cancelled.
   * 
   * @param key key used for {@code #enter(String, Object, AtomicBoolean)}
   * @return whether a job was interrupted
   */
  boolean cancel(T key) {
    LOG.info("Explicit cancel {} ", key);
    Watcher watcher = watcherForKey.get(key);
    if (watcher == null) {
      LOG.warn("Cancel attempted for nonexistent key {}", key);
    }

    return (watcher != null) ? watcher.explicitlyCancel() : false;
  }


  void shutdown() {
    shutdown = true;
    // The watchers are copied before the map is cleared, then each is interrupted and gets a Kill
    // scheduled. The shutdown flag makes any later enter throw.
    Set<DelayCancellable> all = new HashSet<>(watcherForKey.values());
    watcherForKey.clear();
    all.forEach(w -> {
      w.cancel();
    });

    WatchdogManager.cancelLease(this);
    LOG.info("Shut down watchdog for {} cancelling {} tasks", owner, all.size());
  }


  @Override
  public String toString() {
    return "Watchdog {owner=" + owner + ", shutdown=" + shutdown + "}";
  }


  final class Watcher implements AutoCloseable, DelayCancellable {
    final String logRecord;

    final T key;

    final Thread thread;


    /**
     * Fixed at construction, that is, at enter time. The default delay is 90 s, so a job entered
     * at t expires at t+90000 ms.
     */
    private final long expiresAt = System.currentTimeMillis() + delay.toMillis();


    private volatile boolean closed;


    private Kill kill;

    private final AtomicBoolean explicitlyCancelled;

    public Watcher(String logRecord, T key, Thread thread, AtomicBoolean explicitlyCancelled) {
      this.logRecord = logRecord;
      this.key = key;
      this.thread = thread;
      this.explicitlyCancelled = explicitlyCancelled;
    }


    /**
     * Like {@link #cancel()} but does not set a flag that the job was cancelled explicitly. Called
     * from the background thread which executes the watchdog when it times out.
     */
    @Override
    public boolean timeout() {
      LOG.info("Timeout cancel {} for {}", key, logRecord);
      return cancel();
    }


    /**
     * Cancel the task and set the job as cancelled explicitly. May only be called from threads
     * which are not running a watched task.
     */
    boolean explicitlyCancel() {
      explicitlyCancelled.set(true);
      return cancel();
    }

    @Override
    public boolean cancel() {
      // Returns true only if the job is still open and its thread was not already interrupted. A
      // repeated cancel therefore returns false but still interrupts.
      boolean result = !closed;
      if (result) {
        result = !thread.isInterrupted();
        thread.interrupt(); // from here on thread may have already quit and fail stop() between
                            // both commands or not yet start our wait
        // synchronize to ensure we don't interrupt/stop more than once
        synchronized (this) {
          // At most one Kill per watcher, even when timeout and explicit cancel race.
          if (kill == null) {
            kill = new Kill();
            manager.enqueue(kill);
          }
        }

        LOG.info("Cancel {} with result {} for '{}'", key, result, logRecord);
        return result;
      }

      return false;
    }


    @Override
    public void close() {
      assert key != null;
      // Setting closed first turns any pending timeout, cancel or Kill into a no-op before the
      // queue entries are removed.
      closed = true; // cancel() is a no-op once this is set - stop() not called
      manager.dequeue(this);
      watcherForKey.remove(key, this);

      Kill k = null;
      synchronized (this) {
        k = kill; // read once since concurrent cancel() may write reference to field
      }

      if (k != null) {
        manager.dequeue(k);
      }

      LOG.debug("Stop watching {} for '{}'", key, logRecord);
    }


    @Override
    public synchronized long getDelay(TimeUnit unit) {
      return unit.convert(expiresAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    class Kill implements DelayCancellable {

      /**
       * Runs delay/8 after the cancel that created it. With the 90 s default that is 11250 ms,
       * giving the interrupted thread that long to exit before stop().
       */
      private final long killExpiration =
          System.currentTimeMillis() + (delay.toMillis() / 8);

      @Override
      public boolean cancel() {
        boolean result = !closed;
        if (result) {
          LOG.warn("Brutally kill {} for {}", key, logRecord);
          thread.stop(); // deprecated
        }

        return result;
      }

      @Override
      public long getDelay(TimeUnit unit) {
        return unit.convert(killExpiration - System.currentTimeMillis(),
            TimeUnit.MILLISECONDS);
      }
    }
  }
}
