/*
 * Stand-in for the graph server (stubs/pgx-server): graph filters as the client sends them.
 */
package oracle.pgx.stubserver;

import java.util.List;

import com.fasterxml.jackson.databind.JsonNode;

import oracle.pgx.common.types.EntityType;

/**
 * Selects the vertices or edges a graph filter names (the expressions are evaluated by
 * {@link FilterExpressions}).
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

  private Filters() {
  }

  /** The entity type a filter is about (VERTEX or EDGE; the filter's "type" field). */
  public static EntityType entityTypeOf(JsonNode filter) {
    String type = filter.path("type").asText("VERTEX").toUpperCase();
    return type.startsWith("EDGE") ? EntityType.EDGE : EntityType.VERTEX;
  }
}
