package oracle.pgx.common.types;

/**
 * Marker class standing for a vertex (node) value: the type class of {@link PropertyType#VERTEX}.
 */
public final class Node {

  private Node() {
  }
}
