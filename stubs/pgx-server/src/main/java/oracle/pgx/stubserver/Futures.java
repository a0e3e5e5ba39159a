/*
 * Stand-in for the graph server (stubs/pgx-server): the table of running and finished tasks.
 */
package oracle.pgx.stubserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Each future-based call becomes a task with an id; the client polls its status, fetches its value
 * and may cancel it.
 */
final class Futures {

  static final class Task {
    final String id;
    final Future<String> future;

    Task(String id, Future<String> future) {
      this.id = id;
      this.future = future;
    }
  }

  private final Map<String, Task> tasks = new ConcurrentHashMap<>();

  Task submit(ExecutorService executor, Router.Handler handler, Call call) {
    String id = UUID.randomUUID().toString();
    Future<String> f = executor.submit(() -> handler.handle(call));
    Task t = new Task(id, f);
    tasks.put(id, t);
    return t;
  }

  Task get(String id) {
    return tasks.get(id);
  }

  /** Waits up to waitMs for the task; true when it is done. */
  static boolean await(Task t, long waitMs) {
    try {
      t.future.get(waitMs, TimeUnit.MILLISECONDS);
      return true;
    } catch (TimeoutException e) {
      return false;
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return t.future.isDone();
    } catch (ExecutionException | CancellationException e) {
      return true;
    }
  }

  /** The value of a finished task, or the failure it ended with. */
  static String value(Task t) throws Throwable {
    try {
      return t.future.get();
    } catch (ExecutionException e) {
      throw e.getCause();
    } catch (CancellationException e) {
      throw new CancellationException("task " + t.id + " was cancelled");
    }
  }

  boolean cancel(String id) {
    Task t = tasks.get(id);
    return t != null && t.future.cancel(true);
  }

  void forget(String id) {
    tasks.remove(id);
  }
}
