/*
 * Turns each way of supplying a server configuration into a JSON string and passes it to the
 * subclass's start(String). start() picks a config location, opens it and hands the stream on.
 * start(InputStream) reads the stream as UTF-8 text, and start(Map) serializes the map to JSON.
 * Each step runs synchronously through runOnCallerThread and is chained with thenCompose, so a
 * failure at any step fails the returned future.
 */
package oracle.pgx.api.admin;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.PgxConfig;
import oracle.pgx.vfs.VirtualFileManager;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core implementation for {@code Control} implementations. The final {@code start} methods of
 * this class run their work on the caller's thread and hand the resulting configuration to
 * {@link Control#start(String)}.
 */
public abstract class AbstractControl implements Control {

  private static final Logger LOG = LoggerFactory.getLogger(AbstractControl.class);

  /**
   * Warning message when no server configuration is found and defaults are used.
   */
  public static final String LOG_MESSAGE_NO_CONFIG_FOUND = "no server config file specified, will use defaults";

  private final VirtualFileManager vfm = VirtualFileManager.getInstance();

  /**
   * Any Throwable from the task, Errors included, becomes an exceptionally completed future
   * instead of being thrown to the caller.
   */
  public static <T> PgxFuture<T> runOnCallerThread(Callable<T> task) {
    try {
      final T result = task.call();
      return PgxFuture.completedFuture(result);
    } catch (Throwable th) {
      return PgxFuture.exceptionallyCompletedFuture(th);
    }
  }

  @Override
  public final PgxFuture<Void> start() {

    return runOnCallerThread(() -> {
      // The system property is returned without an existence check, while the two pgx.conf
      // candidates are chosen only when the file manager reports that they exist.
      String prop = System.getProperty(PGX_CONFIG_FILE_SYSTEM_PROPERTY);

      if (prop != null) {
        return prop;
      }

      prop = "res:/" + SERVER_CONFIG_FILE_NAME;
      if (vfm.resolve(prop).exists()) {
        return prop;
      }

      prop = SERVER_CONFIG_FILE_NAME;
      if (vfm.resolve(prop).exists()) {
        return prop;
      }

      return null;
    }).thenCompose(configPath -> {
      if (configPath != null) {
        // Closing after start(is) returns still works, because start(InputStream) reads the whole
        // stream on this thread before composing.
        try (InputStream is = vfm.getInputStream(configPath)) {
          return start(is);
        } catch (IOException e) {
          throw new RuntimeException("couldn't close InputStream", e);
        }
      } else {
        LOG.warn(LOG_MESSAGE_NO_CONFIG_FOUND);
        // The empty map becomes JSON through the same path as a caller-supplied map.
        return start(Collections.emptyMap());
      }
    });
  }

  @Override
  public final PgxFuture<Void> start(Map<PgxConfig.Field, Object> config) {
    return runOnCallerThread(() -> JsonUtil.toJson(config)).thenCompose(this::start);
  }

  @Override
  public final PgxFuture<Void> start(InputStream config) {
    return runOnCallerThread(
        () -> IOUtils.toString(config, StandardCharsets.UTF_8)).thenCompose(this::start);
  }

  @Override
  public PgxFuture<Void> shutdownNowIfRunning() {
    return isRunning().thenCompose(isRunning -> {
      // When the server is not running, the future completes with null and shutdownNow is never
      // called.
      if (isRunning) {
        return shutdownNow();
      }
      return PgxFuture.completedFuture(null);
    });
  }
}
