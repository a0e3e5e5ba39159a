/*
 * Stand-in for the graph server (stubs/pgx-server): PGQL queries, result sets, prepared statements and
 * explain. The real server's query engine can't be had here; the stand-in parses and evaluates a plain
 * subset of PGQL itself (see Pgql).
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import oracle.pgx.api.MalformedQueryException;
import oracle.pgx.api.internal.PgqlResultProxy;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.marshalers.PreparedStatementMarshaler;
import oracle.pgx.common.pojo.BindValueImpl;
import oracle.pgx.common.pojo.ExecutePreparedStatementRequest;
import oracle.pgx.common.pojo.PgqlExplainRequest;
import oracle.pgx.common.pojo.PgqlQueryRequest;
import oracle.pgx.common.pojo.PrepareStatementRequest;
import oracle.pgx.api.internal.PreparedStatementProxy;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.config.LinkTemplate;

/**
 * {@code PGQL_RUN}, the result set proxies ({@code /elements}, {@code /results}), closing result sets,
 * {@code PGQL_RESULT_PROXIES}, {@code PGQL_PREPARE}, executing and closing prepared statements, and
 * {@code PGQL_EXPLAIN}. A query outside the subset or naming unknown variables or properties answers
 * the query-error format (malformed query).
 */
final class PgqlHandlers implements PgxStubServer.Area {

  /** The rows of a query, kept until the client closes the result set. */
  static final class ResultSet {
    final String id;
    final String sessionId;
    final GraphData graph;
    final Pgql.Result result;
    final List<Object[]> rows;

    ResultSet(String id, String sessionId, GraphData graph, Pgql.Result result) {
      this.id = id;
      this.sessionId = sessionId;
      this.graph = graph;
      this.result = result;
      this.rows = result.rows;
    }

    int column(String name) {
      int i = result.names.indexOf(name);
      if (i < 0) {
        throw new IllegalArgumentException("result set " + id + " has no column " + name);
      }
      return i;
    }
  }

  static final class PreparedStatement {
    final String id;
    final String sessionId;
    final String graphName;
    final Pgql.Query query;

    PreparedStatement(String id, String sessionId, String graphName, Pgql.Query query) {
      this.id = id;
      this.sessionId = sessionId;
      this.graphName = graphName;
      this.query = query;
    }
  }

  /** Result sets and prepared statements of all sessions, by their random ids. */
  static final class State {
    final Map<String, ResultSet> resultSets = new ConcurrentHashMap<>();
    final Map<String, PreparedStatement> statements = new ConcurrentHashMap<>();
  }

  static State state(Call c) {
    return c.state().area("pgql", State::new);
  }

  static ResultSet resultSet(Call c, String id) {
    ResultSet rs = state(c).resultSets.get(id);
    if (rs == null) {
      throw new NotFoundException("PGQL result set " + id + " not found");
    }
    return rs;
  }

  @Override
  public void register(Router r) {
    r.future("POST", LinkTemplate.PGQL_RUN, c -> {
      PgqlQueryRequest req = c.body(PgqlQueryRequest.class);
      Pgql.Query q = parse(req.pgqlQuery);
      if (q.bindCount > 0) {
        throw new MalformedQueryException("the query has bind variables; prepare it to give their values");
      }
      return execute(c, q, req.graphName, Collections.emptyList());
    });
    r.direct("GET", LinkTemplate.PGQL_RESULT_PROXY_SELF, "/elements",
        c -> Json.items(resultSet(c, c.arg(0)).result.elements));
    r.direct("GET", LinkTemplate.PGQL_RESULT_PROXY_SELF, "/results", c -> {
      ResultSet rs = resultSet(c, c.arg(0));
      int start = PropertyHandlers.start(c);
      int size = PropertyHandlers.size(c);
      List<List<Object>> page = new ArrayList<>();
      synchronized (rs.graph) {
        for (int i = Math.max(0, start); i < Math.min(rs.rows.size(), (long) start + size); i++) {
          page.add(Pgql.cells(rs.graph, rs.rows.get(i), rs.result.elements));
        }
      }
      return Json.items(page);
    });
    r.future("DELETE", LinkTemplate.PGQL_QUERY_RESULT_SELF, c -> {
      if (state(c).resultSets.remove(c.arg(0)) == null) {
        throw new NotFoundException("PGQL result set " + c.arg(0) + " not found");
      }
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.PGQL_RESULT_PROXIES, c -> {
      ResultSet rs = state(c).resultSets.get(c.tree().path("resultSetId").asText());
      return rs == null ? JsonUtil.toJson(new PgqlResultProxy()) : proxyJson(c, rs);
    });
    r.future("POST", LinkTemplate.PGQL_PREPARE, c -> {
      PrepareStatementRequest req = c.body(PrepareStatementRequest.class);
      Pgql.Query q = parse(req.queryWithBindVariables);
      String graphName = req.graphName != null ? req.graphName : q.graphName;
      if (graphName != null) {
        check(q, c.session().graph(c.state(), graphName));
      }
      PreparedStatement ps = new PreparedStatement(UUID.randomUUID().toString(), c.session().id, graphName, q);
      state(c).statements.put(ps.id, ps);
      return new PreparedStatementMarshaler().marshal(new PreparedStatementProxy() {
        @Override
        public String getId() {
          return ps.id;
        }

        @Override
        public int getBindVariableCount() {
          return q.bindCount;
        }

        @Override
        public String getGraphName() {
          return ps.graphName;
        }

        @Override
        public java.net.URI getBaseUri() {
          return c.baseUri();
        }
      });
    });
    r.future("POST", LinkTemplate.PGQL_PREPARED_STATEMENT_EXECUTE, c -> {
      PreparedStatement ps = state(c).statements.get(c.arg(0));
      if (ps == null) {
        throw new NotFoundException("prepared statement " + c.arg(0) + " not found");
      }
      ExecutePreparedStatementRequest req = c.body(ExecutePreparedStatementRequest.class);
      List<Object> binds = new ArrayList<>();
      for (BindValueImpl b : req.bindValues == null ? new BindValueImpl[0] : req.bindValues) {
        binds.add(b == null ? null : b.getValue());
      }
      return execute(c, ps.query, req.graphName != null ? req.graphName : ps.graphName, binds);
    });
    r.future("DELETE", LinkTemplate.PGQL_PREPARED_STATEMENT, c -> {
      if (state(c).statements.remove(c.arg(0)) == null) {
        throw new NotFoundException("prepared statement " + c.arg(0) + " not found");
      }
      return Json.VOID;
    });
    r.future("POST", LinkTemplate.PGQL_EXPLAIN, c -> {
      PgqlExplainRequest req = c.body(PgqlExplainRequest.class);
      Pgql.Query q = parse(req.pgqlQuery);
      GraphData g = graph(c, q, req.graphName);
      synchronized (g) {
        check(q, g);
        return JsonUtil.toJson(Pgql.explain(q, g));
      }
    });
  }

  private static Pgql.Query parse(String text) throws MalformedQueryException {
    try {
      return Pgql.parse(text);
    } catch (IllegalArgumentException e) {
      throw new MalformedQueryException(e.getMessage());
    }
  }

  private static void check(Pgql.Query q, GraphData g) throws MalformedQueryException {
    try {
      Pgql.check(q, g);
    } catch (IllegalArgumentException e) {
      throw new MalformedQueryException(e.getMessage());
    }
  }

  /** The graph a query runs on: the one of the request, else the one the query names (ON / FROM). */
  private static GraphData graph(Call c, Pgql.Query q, String requestGraph) throws MalformedQueryException {
    String name = requestGraph != null ? requestGraph : q.graphName;
    if (name == null) {
      throw new MalformedQueryException("the query names no graph (ON <graph>)");
    }
    return c.session().graph(c.state(), name);
  }

  private static String execute(Call c, Pgql.Query q, String requestGraph, List<Object> binds) throws Exception {
    GraphData g = graph(c, q, requestGraph);
    Pgql.Result result;
    synchronized (g) {
      check(q, g);
      try {
        result = Pgql.run(q, g, binds);
      } catch (IllegalArgumentException e) {
        throw new MalformedQueryException(e.getMessage());
      }
    }
    ResultSet rs = new ResultSet(UUID.randomUUID().toString(), c.session().id, g, result);
    state(c).resultSets.put(rs.id, rs);
    return proxyJson(c, rs);
  }

  private static String proxyJson(Call c, ResultSet rs) throws Exception {
    return JsonUtil.toJson(new PgqlResultProxy(true, rs.graph.name, rs.id, rs.rows.size(), c.baseUri()));
  }
}
