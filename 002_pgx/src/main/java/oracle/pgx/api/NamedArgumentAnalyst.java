package oracle.pgx.api;

/**
 * The analyst a session hands out; its algorithms take their arguments by name.
 */
public class NamedArgumentAnalyst extends Analyst {

  public NamedArgumentAnalyst(PgxSession session) {
    super(session);
  }
}
