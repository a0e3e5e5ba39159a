/*
 * Records changes to one existing edge within a graph change set. Each setter files its change
 * under the edge's long id and returns this modifier for chaining.
 */
package oracle.pgx.api.graphbuilder;

import oracle.pgx.api.EdgeModifier;
import oracle.pgx.api.GraphChangeSetImpl;

public class EdgeModifierImpl<VID> extends GraphChangeSetImpl<VID> implements EdgeModifier<VID> {

  private final long id;

  public EdgeModifierImpl(GraphChangeSetImpl<VID> base, long id) {
    super(base);
    this.id = id;
  }

  @Override
  public EdgeModifier<VID> setProperty(String key, Object value) {
    // Sets the property under this edge's id; the value is passed through as given.
    changes.setEdgeProperty(id, key, value);
    return this;
  }

  @Override
  public EdgeModifier<VID> setLabel(String label) {
    changes.setEdgeLabel(id, label);
    return this;
  }

  @Override
  public long getId() {
    return id;
  }

}
