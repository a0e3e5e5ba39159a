/*
 * Records label and property changes to one vertex within a graph change set. Vertices are keyed
 * by the generic VID type, not the long ids that edges use. Each call files its change under that
 * id and returns this modifier, so calls can be chained.
 */
package oracle.pgx.api.graphbuilder;

import oracle.pgx.api.GraphChangeSetImpl;
import oracle.pgx.api.VertexModifier;

public class VertexModifierImpl<VID> extends GraphChangeSetImpl<VID> implements VertexModifier<VID> {

  private final VID id;

  public VertexModifierImpl(GraphChangeSetImpl<VID> base, VID id) {
    super(base);
    this.id = id;
  }

  @Override
  public VertexModifier<VID> removeLabel(String label) {
    changes.removeVertexLabel(id, label);
    return this;
  }

  @Override
  public VertexModifier<VID> setProperty(String key, Object value) {
    changes.setVertexProperty(id, key, value);
    return this;
  }

  @Override
  public VertexModifier<VID> addLabel(String label) {
    changes.addVertexLabel(id, label);
    return this;
  }

  @Override
  public VID getId() {
    return id;
  }
}
