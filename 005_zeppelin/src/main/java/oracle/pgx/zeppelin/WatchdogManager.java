package oracle.pgx.zeppelin;

import java.time.Duration;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sole instance shared by all watchdogs. It owns one delay queue and a single daemon thread that
 * times out expired entries.
 */
final class WatchdogManager implements Thread.UncaughtExceptionHandler {

  private final AtomicBoolean started = new AtomicBoolean();


  private final DelayQueue<DelayCancellable> interruptQueue = new DelayQueue<>();

  private final Canceller canceller = new Canceller(interruptQueue);


  /**
   * Identity hashes of the current lessees.
   */
  private final Set<Integer> lessees = new CopyOnWriteArraySet<>();

  private static final Logger LOG = LoggerFactory.getLogger(WatchdogManager.class);

  private static final WatchdogManager INSTANCE = new WatchdogManager();


  public static <T> Watchdog<T> lease(Object lessee, Duration delay) {
    return INSTANCE.doLease(lessee, delay);
  }


  public static <T> void cancelLease(Watchdog<?> watchdog) {
    INSTANCE.doCancelLease(watchdog);
  }


  /**
   * Lease a new watchdog for caller 'lessee'.
   * 
   * @param <T> param for key type
   * @param lessee a reference to a caller holding the lease
   * @param delay duration after which watched tasks get interrupted
   * @return a new watchdog
   */
  synchronized <T> Watchdog<T> doLease(Object lessee, Duration delay) {
    int owner = System.identityHashCode(lessee);
    lessees.add(owner);
    return new Watchdog<>(this, delay, owner);
  }


  private synchronized void doCancelLease(Watchdog<?> watchdog) {
    // Releasing the last lease stops the thread. Clearing started lets the next enqueue start a
    // fresh one; entries still queued stay for that thread.
    if (lessees.remove(watchdog.owner())) {
      if (lessees.isEmpty()) {
        LOG.info("Last interpreter closed, stopping watchdog thread.");
        canceller.shutdown();
        started.set(false);
      }
    }
  }


  private synchronized void startWatchdogThread() {

    // happens when the interpreter is closed and then a command is entered again immediately
    canceller.reset();

    Thread poller = new Thread(canceller, "PGX interpreter watchdog thread");
    // Daemon, so a blocked take() never keeps the JVM alive.
    poller.setDaemon(true);
    poller.setPriority(2);
    poller.setUncaughtExceptionHandler(this);
    poller.start();
  }


  @Override
  public void uncaughtException(Thread t, Throwable e) {
    LOG.error("Uncaught exception in " + t.getName(), e);
  }


  void enqueue(DelayCancellable cancellable) {
    // The compare-and-set ensures only one thread is started per start/stop cycle.
    if (started.compareAndSet(false, true)) {
      startWatchdogThread();
    }

    interruptQueue.offer(cancellable);
  }


  void dequeue(DelayCancellable cancellable) {
    interruptQueue.remove(cancellable);
  }

  /**
   * Times out the cancellables taken from the queue until {@link #shutdown()} is called.
   */
  private static final class Canceller implements Runnable {
    private volatile boolean cancelled;
    private volatile Thread runnerThread;
    private final DelayQueue<DelayCancellable> interruptQueue;

    public Canceller(DelayQueue<DelayCancellable> interruptQueue) {
      this.interruptQueue = interruptQueue;
    }

    /**
     * Signal that runner is not shutdown. For reuse.
     */
    synchronized void reset() {
      cancelled = false;
      runnerThread = null;
    }


    /**
     * Trigger shutdown.
     */
    synchronized void shutdown() {
      cancelled = true;
      if (runnerThread != null) {
        runnerThread.interrupt();
      }
    }


    /**
     * Whether {@link #shutdown()} has been called.
     * 
     * @return whether {@link #run()} no longer runs/is in the process of exiting
     */
    boolean isStopped() {
      return cancelled;
    }


    @Override
    public void run() {
      LOG.debug("Start {}", Thread.currentThread().getName());
      try {
        if (cancelled) {
          return;
        }

        // Published under the lock so shutdown() can interrupt a blocked take().
        synchronized (this) {
          if (cancelled || runnerThread != null) {
            return;
          }
          runnerThread = Thread.currentThread();
        }

        do {
          try {
            DelayCancellable w = interruptQueue.take();
            if (w != null) {
              w.timeout();
            }
          } catch (InterruptedException ex) {
            // An interrupt without shutdown is logged and the loop keeps polling.
            if (!cancelled) {
              LOG.warn("Spurious interrupt in watchdog thread", ex);
            }
          }
        } while (!cancelled && runnerThread == Thread.currentThread());
      } finally {
        LOG.info("{} exit", Thread.currentThread().getName());
      }
    }
  }


}
