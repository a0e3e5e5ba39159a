package oracle.pgx.common;

/**
 * Relation of a {@link Link} to the resource that carries it. {@link #toString()} gives the name used on the wire.
 */
public enum LinkRel {
  SELF,
  PARENT,
  RELATED;

  @Override
  public String toString() {
    return name().toLowerCase();
  }
}
