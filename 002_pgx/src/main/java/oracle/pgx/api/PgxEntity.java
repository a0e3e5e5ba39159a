/*
 * Represents one vertex or edge by its graph, id, id type and entity type, and takes its session
 * and Core from the graph. Property reads and writes send the session id, graph name, entity type
 * and id to Core; the blocking versions wait on the async ones with get.
 */
package oracle.pgx.api;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.internal.ApiObject;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;

public abstract class PgxEntity<ID> extends ApiObject {

  private final Core core;
  private final PgxSession session;
  private final PgxGraph graph;
  private final ID id;
  private final IdType type;
  private final EntityType entityType;

  /**
   * The asserts run only with -ea; a null graph otherwise fails at graph.getSession(). The id is
   * not checked, and a null id makes equals and hashCode throw.
   */
  protected PgxEntity(PgxGraph graph, ID id, IdType type, EntityType entityType) {
    assert graph != null;
    assert type != null;
    this.graph = graph;
    this.id = id;
    this.type = type;
    this.entityType = entityType;

    session = graph.getSession();
    core = session.getCore();
  }

  protected Core getCore() {
    return core;
  }

  protected PgxSession getSession() {
    return session;
  }

  public PgxGraph getGraph() {
    return graph;
  }

  public ID getId() {
    return id;
  }

  public IdType getType() {
    return type;
  }

  public <V> PgxFuture<V> getPropertyAsync(final String propertyName) {
    // Property.wrap turns the raw value into an API object using its value type and this graph;
    // the cast to V is unchecked, so a wrong V fails only where the caller uses the result.
    return core.getPropertyValue(session.getId(), graph.getName(), propertyName, this.entityType, getId())
        .thenApply(propValue -> (V)Property.wrap(propValue.getValue(), propValue.getValueType(), graph));
  }

  public <V> PgxFuture<Void> setPropertyAsync(final String propertyName, final V value) {
    // A one-entry map from this id to the value, so the single Core call changes only this entity.
    final Map<Object, V> values = Collections.singletonMap(getId(), value);
    return core.setProperty(session.getId(), graph.getName(), propertyName, this.entityType, values, null);
  }

  @Override
  public boolean equals(final Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (obj.getClass() != getClass()) return false;
    final PgxEntity<ID> other = (PgxEntity<ID>) obj;
    // Equality needs the same class, id, id type and graph; hashCode uses only the id, which stays
    // consistent because equal entities have equal ids.
    if (!id.equals(other.id)) return false;
    if (!type.equals(other.type)) return false;
    if (!graph.equals(other.graph)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    return id.hashCode();
  }

  @Override
  public String toString() {
    return toString(entry("ID", getId()));
  }

  public <V> V getProperty(final String propertyName) throws ExecutionException, InterruptedException {
    return this.<V>getPropertyAsync(propertyName).get();
  }

  public <V> void setProperty(final String propertyName, final V value) throws ExecutionException, InterruptedException {
    setPropertyAsync(propertyName, value).get();
  }
}
