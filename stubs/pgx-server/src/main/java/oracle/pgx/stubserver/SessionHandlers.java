/*
 * Stand-in for the graph server (stubs/pgx-server): version, CSRF token, sessions, futures and the
 * per-session execution environment.
 */
package oracle.pgx.stubserver;

import java.util.concurrent.TimeUnit;

import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;
import oracle.pgx.common.AsyncStatus;
import oracle.pgx.common.Link;
import oracle.pgx.common.LinkRel;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.pojo.CreateSessionRequest;
import oracle.pgx.common.pojo.ExecutionEnvironmentUpdateRequest;
import oracle.pgx.config.LinkTemplate;

/**
 * Connection set-up and the future protocol: {@code /version}, {@code /token}, session create, get and
 * close, the status, value and cancel resources of futures, and the execution environment.
 */
final class SessionHandlers implements PgxStubServer.Area {
  /** Path prefix of the futures; a future is {@code FUTURES + id + "/status"}, its value {@code .../value}. */
  static final String FUTURES = "/core/v1/futures/";
  /** Version the stand-in reports. */
  static final String VERSION = serverVersion();
  /** How long a status or value request waits for its task before answering "not yet". */
  private static final long WAIT_MS = 200;

  /**
   * The version reported is read from the client library's Pgx class, with a fixed fallback string
   * when none can be read, so it follows the client on the classpath rather than the build of a
   * real graph server.
   */
  private static String serverVersion() {
    String v = oracle.pgx.common.util.Versions.getVersionOf(oracle.pgx.api.Pgx.class);
    return v != null ? v : "1.0-SNAPSHOT";
  }

  @Override
  public void register(Router r) {
    // With extendedInfo the answer pairs that version with fixed strings instead of the details a
    // real graph server reports about itself.
    r.fixed("GET", "/version", Router.Kind.DIRECT, c -> "true".equals(c.query("extendedInfo"))
        ? Json.bare(new VersionInfo(VERSION, "1.3", "stand-in"))
        : Json.bare(VERSION));
    r.fixed("GET", "/token", Router.Kind.DIRECT, c -> {
      c.setCookie("_csrf_token", c.state().newToken(24));
      return Json.VOID;
    });
    r.direct("POST", LinkTemplate.SESSIONS, "", SessionHandlers::createSession);
    r.direct("DELETE", LinkTemplate.DESTROY_SESSION, "", c -> {
      Session s = c.session();
      c.state().removeSession(s.id);
      return Json.VOID;
    });
    // GET from a core (getSession) or control (getSessionInfo); DELETE from control (killSession)
    r.future("GET", LinkTemplate.SESSION_SELF, c -> Json.entity(ControlHandlers.sessionInfo(c.state(), sessionOf(c))));
    r.future("DELETE", LinkTemplate.SESSION_SELF, c -> {
      c.state().removeSession(sessionOf(c).id);
      return Json.VOID;
    });

    r.fixed("GET", "/core/v1/futures/([^/]+)/status", Router.Kind.DIRECT, SessionHandlers::status);
    r.fixed("GET", "/core/v1/futures/([^/]+)/value", Router.Kind.DIRECT, SessionHandlers::value);
    r.fixed("DELETE", "/core/v1/futures/([^/]+)/", Router.Kind.DIRECT,
        c -> Json.entity(c.state().futures.cancel(c.arg(0))));

    r.fixed("GET", "/core/v1/executionEnvironment", Router.Kind.FUTURE, SessionHandlers::getEnvironmentValue);
    r.fixed("POST", "/core/v1/executionEnvironment/update", Router.Kind.FUTURE, SessionHandlers::updateEnvironment);
  }

  private static Session sessionOf(Call c) {
    Session s = c.state().session(c.arg(0));
    if (s == null) {
      throw new NotFoundException("session " + c.arg(0) + " not found");
    }
    return s;
  }

  private static String createSession(Call c) throws Exception {
    CreateSessionRequest req = c.body(CreateSessionRequest.class);
    if (!c.state().engineRunning) {
      throw new IllegalStateException("the engine is not running");
    }
    TimeUnit unit = req.timeUnitName == null ? TimeUnit.MILLISECONDS : TimeUnit.valueOf(req.timeUnitName);
    long idle = req.idleTimeout == null ? 0 : unit.toMillis(req.idleTimeout);
    long task = req.taskTimeout == null ? 0 : unit.toMillis(req.taskTimeout);
    Session s = c.state().createSession(req.source, idle, task);
    c.setCookie("SID", s.id);
    return Json.VOID;
  }

  private static Futures.Task task(Call c) {
    Futures.Task t = c.state().futures.get(c.arg(0));
    if (t == null) {
      throw new NotFoundException("future " + c.arg(0) + " not found");
    }
    return t;
  }

  private static String status(Call c) throws Exception {
    Futures.Task t = task(c);
    boolean done = Futures.await(t, WAIT_MS);
    AsyncStatus status = new AsyncStatus(t.id, done, done ? 0 : 20);
    status.addLinks(new Link(LinkRel.RELATED, c.baseUri().resolve(FUTURES + t.id + "/value")));
    return Json.bare(status);
  }

  private static String value(Call c) throws Exception {
    Futures.Task t = task(c);
    // the blocking client mode asks for the value at once: wait for it here
    while (!Futures.await(t, 1000)) {
      if (Thread.currentThread().isInterrupted()) {
        throw new IllegalStateException("interrupted");
      }
    }
    try {
      return Futures.value(t);
    } catch (Exception | Error e) {
      throw e;
    } catch (Throwable e) {
      throw new IllegalStateException(e);
    } finally {
      c.state().futures.forget(t.id);
    }
  }

  private static String envKey(Object pool, ExecutionEnvironmentField field) {
    return (field.isPoolBound() ? pool + "." : "") + field.name();
  }

  private static String getEnvironmentValue(Call c) throws Exception {
    Session s = c.session();
    ExecutionEnvironmentField field = ExecutionEnvironmentField.valueOf(c.query("field"));
    String key = envKey(c.query("poolType"), field);
    Object value;
    synchronized (s) {
      value = s.executionEnvironment.containsKey(key) ? s.executionEnvironment.get(key) : defaultOf(field);
    }
    return Json.entity(value);
  }

  private static String updateEnvironment(Call c) throws Exception {
    Session s = c.session();
    ExecutionEnvironmentUpdateRequest req = c.body(ExecutionEnvironmentUpdateRequest.class);
    req.field.verify(req.value);
    String key = envKey(req.poolType == null ? null : req.poolType.name(), req.field);
    synchronized (s) {
      if (req.value == null) {
        s.executionEnvironment.remove(key);
      } else {
        s.executionEnvironment.put(key, req.value);
      }
    }
    return Json.VOID;
  }

  /** The value a field has until the session sets it: thread counts are the machine's processors. */
  private static Object defaultOf(ExecutionEnvironmentField field) {
    Class<?> type = field.getType();
    if (Number.class.isAssignableFrom(type) || type == int.class || type == long.class) {
      return Runtime.getRuntime().availableProcessors();
    }
    if (type.isEnum()) {
      Object[] constants = type.getEnumConstants();
      for (Object o : constants) {
        if (((Enum<?>) o).name().equals("MEDIUM")) {
          return o;
        }
      }
      return constants.length > 0 ? constants[0] : null;
    }
    return null;
  }
}
