/*
 * Stand-in for the graph server (stubs/pgx-server): the route table of the stand-in.
 */
package oracle.pgx.stubserver;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.pgx.config.LinkTemplate;

/**
 * Maps an HTTP method and path to a handler. Paths come from the client's own {@link LinkTemplate}s,
 * so the stand-in follows whatever layout the templates define; a few paths the client hard-codes
 * are registered as plain regular expressions.
 */
public final class Router {

  /** What a route does with a call; the returned string is the JSON body of the answer. */
  @FunctionalInterface
  public interface Handler {
    String handle(Call call) throws Exception;
  }

  /** How the client reads the answer of a route. */
  public enum Kind {
    /** answered at once with the body (status 200) */
    DIRECT,
    /** answered with 202 and a Location of a future whose value is the body */
    FUTURE
  }

  static final class Route {
    final String method;
    final Pattern pattern;
    final Kind kind;
    final Handler handler;

    Route(String method, Pattern pattern, Kind kind, Handler handler) {
      this.method = method;
      this.pattern = pattern;
      this.kind = kind;
      this.handler = handler;
    }
  }

  static final class Match {
    final Route route;
    final List<String> args;

    Match(Route route, List<String> args) {
      this.route = route;
      this.args = args;
    }
  }

  private static final URI PROBE_BASE = URI.create("http://stub.invalid");
  private static final String MARK = "ZqXargX";

  private final List<Route> routes = new ArrayList<>();

  /** Registers a future-based route on a link template. */
  public void future(String method, LinkTemplate template, Handler handler) {
    add(method, template, "", Kind.FUTURE, handler);
  }

  /** Registers a direct route on a link template plus a fixed suffix given as a regex (may hold groups). */
  public void direct(String method, LinkTemplate template, String suffixRegex, Handler handler) {
    add(method, template, suffixRegex, Kind.DIRECT, handler);
  }

  /** Registers a route on a fixed path regex (groups become arguments). */
  public void fixed(String method, String pathRegex, Kind kind, Handler handler) {
    routes.add(new Route(method, Pattern.compile(pathRegex), kind, handler));
  }

  private void add(String method, LinkTemplate template, String suffixRegex, Kind kind, Handler handler) {
    routes.add(new Route(method, Pattern.compile(templateRegex(template) + suffixRegex), kind, handler));
  }

  /**
   * Turns a template into a path regex: the template is expanded with marker arguments and each
   * marker becomes a group matching one path segment.
   */
  static String templateRegex(LinkTemplate template) {
    String path = null;
    for (int n = 0; n <= 4 && path == null; n++) {
      String[] args = new String[n];
      for (int i = 0; i < n; i++) {
        args[i] = MARK + i;
      }
      try {
        String url = template.generateUrl(PROBE_BASE, args);
        if (n == 4 || !url.contains(MARK + n)) {
          path = URI.create(url).getRawPath();
        }
      } catch (RuntimeException wrongArgCount) {
        // try the next count
      }
    }
    if (path == null) {
      throw new IllegalStateException("cannot expand link template " + template);
    }
    StringBuilder regex = new StringBuilder();
    Matcher m = Pattern.compile(MARK + "\\d").matcher(path);
    int last = 0;
    while (m.find()) {
      regex.append(Pattern.quote(path.substring(last, m.start()))).append("([^/]+)");
      last = m.end();
    }
    regex.append(Pattern.quote(path.substring(last)));
    return regex.toString();
  }

  /** Finds the route for a method and raw path; null when none. Throws 405 when only the method differs. */
  Match find(String method, String rawPath) {
    boolean pathKnown = false;
    Match best = null;
    for (Route r : routes) {
      Matcher m = r.pattern.matcher(rawPath);
      if (m.matches()) {
        pathKnown = true;
        // of several matching templates the one with the fewest free segments wins
        if (r.method.equals(method) && (best == null || m.groupCount() < best.args.size())) {
          List<String> args = new ArrayList<>();
          for (int i = 1; i <= m.groupCount(); i++) {
            args.add(m.group(i) == null ? null : Call.decode(m.group(i)));
          }
          best = new Match(r, args);
        }
      }
    }
    if (best != null) {
      return best;
    }
    if (pathKnown) {
      throw new UnsupportedOperationException(method + " is not supported on " + rawPath);
    }
    return null;
  }
}
