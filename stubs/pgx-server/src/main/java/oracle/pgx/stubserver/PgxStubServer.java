/*
 * Stand-in for the graph server (stubs/pgx-server): the HTTP front of the stand-in and its start.
 * The real graph server (its engine and the algorithms it runs) can't be had here; this plain
 * stand-in answers the client library's protocol from state it keeps in memory.
 */
package oracle.pgx.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.pojo.SerializedException;
import oracle.pgx.common.marshalers.ExceptionMarshaler;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plain stand-in for the graph server, listening on the loopback address. Start it with
 * {@code java -cp ... oracle.pgx.stubserver.PgxStubServer [port]} (default port 7007), or in-JVM with
 * {@link #start(int)}.
 *
 * <p>Requests are routed by the client's own link templates to the handler classes of each area
 * ({@link #AREAS}); a later area is added by listing its class there.</p>
 */
public final class PgxStubServer {
  private static final Logger LOG = LoggerFactory.getLogger(PgxStubServer.class);

  public static final int DEFAULT_PORT = 7007;

  /** The handler areas, one class per area, each registering its routes. */
  static final List<Area> AREAS = Arrays.asList(
      new SessionHandlers(),
      new ControlHandlers(),
      new GraphHandlers(),
      new ChangeSetHandlers(),
      new TopologyHandlers(),
      new PropertyHandlers(),
      new CollectionHandlers(),
      new MapHandlers(),
      new ScalarHandlers(),
      new FrameHandlers(),
      new MlHandlers(),
      new AnalysisHandlers(),
      new ProgramHandlers(),
      new MutationHandlers(),
      new PgqlHandlers());

  /** A group of routes. */
  public interface Area {
    void register(Router router);
  }

  private final HttpServer http;
  private final ExecutorService httpThreads;
  private final ExecutorService controlTasks;
  private final Router router = new Router();
  private final ServerState state = new ServerState();

  private PgxStubServer(int port) throws IOException {
    for (Area a : AREAS) {
      a.register(router);
    }
    // answers go out at once (no delayed small packets), read by the JDK server when it starts
    System.setProperty("sun.net.httpserver.nodelay", "true");
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 64);
    httpThreads = Executors.newCachedThreadPool(daemon("stub-http"));
    controlTasks = Executors.newCachedThreadPool(daemon("stub-control"));
    http.setExecutor(httpThreads);
    http.createContext("/", this::handle);
  }

  private static java.util.concurrent.ThreadFactory daemon(String prefix) {
    return r -> {
      Thread t = new Thread(r, prefix);
      t.setDaemon(true);
      return t;
    };
  }

  /**
   * Starts a stand-in on the loopback address.
   *
   * @param port the port, 0 for any free port
   * @return the running server; {@link #getBaseUrl()} gives the URL to hand to {@code Pgx.getInstance}
   */
  public static PgxStubServer start(int port) throws IOException {
    PgxStubServer s = new PgxStubServer(port);
    s.http.start();
    LOG.info("graph server stand-in listening on {}", s.getBaseUrl());
    return s;
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
    PgxStubServer s = start(port);
    System.out.println("graph server stand-in listening on " + s.getBaseUrl());
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  /** The base URL, e.g. {@code http://127.0.0.1:7007}. */
  public String getBaseUrl() {
    return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + getPort();
  }

  public ServerState getState() {
    return state;
  }

  /** Stops listening and drops all sessions. */
  public void stop() {
    http.stop(0);
    state.removeAllSessions();
    httpThreads.shutdownNow();
    controlTasks.shutdownNow();
  }

  private void handle(HttpExchange ex) throws IOException {
    try {
      String method = ex.getRequestMethod();
      URI uri = ex.getRequestURI();
      String host = ex.getRequestHeaders().getFirst("Host");
      URI base = URI.create("http://" + (host != null ? host : "127.0.0.1:" + getPort()));
      Map<String, String> cookies = Call.parseCookies(ex.getRequestHeaders().get("Cookie"));
      String body = readBody(ex.getRequestBody());
      Router.Match match = router.find(method, uri.getRawPath());
      if (match == null) {
        throw new oracle.pgx.common.NotFoundException("no resource at " + uri.getRawPath());
      }
      Call call = new Call(state, match.args, Call.parseQuery(uri.getRawQuery()), cookies, body, base);
      if (match.route.kind == Router.Kind.DIRECT) {
        String answer = match.route.handler.handle(call);
        for (String c : call.setCookies) {
          ex.getResponseHeaders().add("Set-Cookie", c);
        }
        send(ex, 200, answer);
      } else {
        Session session = call.sessionOrNull();
        ExecutorService executor = session != null ? session.tasks : controlTasks;
        Futures.Task task = state.futures.submit(executor, match.route.handler, call);
        ex.getResponseHeaders().add("Location", base + SessionHandlers.FUTURES + task.id + "/status");
        send(ex, 202, "{\"futureId\":\"" + task.id + "\"}");
      }
    } catch (Throwable t) {
      sendError(ex, t);
    } finally {
      ex.close();
    }
  }

  private static String readBody(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    in.transferTo(out);
    return out.toString(StandardCharsets.UTF_8);
  }

  static void send(HttpExchange ex, int status, String json) throws IOException {
    byte[] bytes = (json == null ? "null" : json).getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
    // an empty body still goes out as a (chunked) entity, so the client reads "" and not nothing
    ex.sendResponseHeaders(status, bytes.length == 0 ? 0 : bytes.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(bytes);
    }
  }

  /** The error format: the client's exception marshaler, with the status of its error code. */
  static void sendError(HttpExchange ex, Throwable t) throws IOException {
    if (ExceptionMarshaler.getErrorCode(t) == SerializedException.ErrorCode.INTERNAL_ENGINE_EXCEPTION) {
      LOG.warn("call failed", t);
    } else {
      LOG.debug("call failed: {}", t.toString());
    }
    int status = ExceptionMarshaler.getErrorCode(t).getStatus();
    if (status < 400) {
      status = 500;
    }
    String body;
    try {
      body = Marshalers.EXCEPTION_MARSHALER.marshal(t);
    } catch (IOException | RuntimeException e) {
      body = "{\"title\":\"internal_engine_exception\",\"detail\":\"" + t + "\"}";
    }
    send(ex, status, body);
  }
}
