package oracle.pgx.api;

import java.util.ArrayList;
import java.util.List;

import oracle.pgx.api.internal.BuiltinAlgorithms;

/**
 * The entry point to run analyses in a session. Objects an analysis creates for the analyst alone (transient
 * objects) are destroyed when the analyst is destroyed.
 */
public abstract class Analyst extends Destroyable {

  private final PgxSession session;
  private final BuiltinAlgorithms builtinAlgorithms;
  private final List<Destroyable> transientObjects = new ArrayList<>();

  protected Analyst(PgxSession session) {
    this.session = session;
    this.builtinAlgorithms = new BuiltinAlgorithms(session.getCore());
  }

  public PgxSession getSession() {
    return session;
  }

  public BuiltinAlgorithms getBuiltinAlgorithms() {
    return builtinAlgorithms;
  }

  /**
   * Registers an object to be destroyed together with this analyst.
   */
  public synchronized void addTransientObject(Destroyable object) {
    transientObjects.add(object);
  }

  @Override
  synchronized PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    List<PgxFuture<Void>> futures = new ArrayList<>();
    for (Destroyable object : transientObjects) {
      futures.add(object.destroyAsync(ignoreNotFound));
    }
    transientObjects.clear();
    return PgxFuture.allOf(futures);
  }

  @Override
  public String toString() {
    return toString(entry("session", session.getId()));
  }
}
