package oracle.pgx.common.types;

/**
 * Marker class standing for an edge value: the type class of {@link PropertyType#EDGE}.
 */
public final class Edge {

  private Edge() {
  }
}
