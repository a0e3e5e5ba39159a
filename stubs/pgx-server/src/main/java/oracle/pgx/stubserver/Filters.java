/*
 * Stand-in for the graph server (stubs/pgx-server): graph filters as the client sends them.
 */
package oracle.pgx.stubserver;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.common.types.EntityType;

/**
 * Selects the vertices or edges a graph filter names. The stand-in itself knows the constant
 * expressions {@code true} and {@code false}; an evaluator for other expressions can be plugged in
 * with {@link #setEvaluator(Evaluator)}.
 */
public final class Filters {

  /** The entities a filter selects. */
  public static final class Selection {
    public final EntityType entityType;
    public final List<Object> keys;

    public Selection(EntityType entityType, List<Object> keys) {
      this.entityType = entityType;
      this.keys = keys;
    }
  }

  /** Decides for one vertex or edge (by index) whether a filter expression holds. */
  public interface Evaluator {
    Selection evaluate(Call call, GraphData graph, JsonNode filter) throws Exception;
  }

  private static volatile Evaluator evaluator = Filters::constantOnly;

  private Filters() {
  }

  public static void setEvaluator(Evaluator e) {
    evaluator = e;
  }

  static Selection evaluate(Call call, GraphData graph, JsonNode filter) throws Exception {
    if (filter == null || filter.isNull()) {
      throw new IllegalArgumentException("no filter given");
    }
    return evaluator.evaluate(call, graph, filter);
  }

  /** The entity type a filter is about (VERTEX or EDGE; the filter's "type" field). */
  public static EntityType entityTypeOf(JsonNode filter) {
    String type = filter.path("type").asText("VERTEX").toUpperCase();
    return type.startsWith("EDGE") ? EntityType.EDGE : EntityType.VERTEX;
  }

  private static Selection constantOnly(Call call, GraphData graph, JsonNode filter) {
    EntityType et = entityTypeOf(filter);
    String expr = filter.path("filterExpression").asText("").trim();
    List<Object> keys = new ArrayList<>();
    if (expr.equals("true")) {
      for (int i = 0; i < graph.size(et); i++) {
        keys.add(graph.keyAt(et, i));
      }
    } else if (!expr.equals("false")) {
      throw new UnsupportedOperationException("the stand-in evaluates only the filter expressions true and false, not: "
          + expr);
    }
    return new Selection(et, keys);
  }
}
