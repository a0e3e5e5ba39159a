/*
 * Records changes to one vertex. Each setter passes this builder's id to the inherited changes
 * object and returns this builder for chaining. Equality and hashing look only at the id.
 */
package oracle.pgx.api.graphbuilder;

import java.util.Objects;

import oracle.pgx.api.GraphBuilderImpl;
import oracle.pgx.api.VertexBuilder;

public class VertexBuilderImpl<VID> extends GraphBuilderImpl<VID> implements VertexBuilder<VID> {
  protected final VID id;

  public VertexBuilderImpl(GraphBuilderImpl<VID> base, VID id) {
    super(base);
    this.id = id;
  }

  @Override
  public VertexBuilder<VID> setProperty(String key, Object value) {
    // Returns this builder, so further calls on the same vertex can be chained.
    changes.setVertexProperty(id, key, value);
    return this;
  }

  @Override
  public VertexBuilder<VID> addLabel(String label) {
    changes.addVertexLabel(id, label);
    return this;
  }

  @Override
  public VID getId() {
    return id;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing getClass keeps a subclass instance with the same id unequal to this class.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    VertexBuilderImpl<?> that = (VertexBuilderImpl<?>) o;
    return Objects.equals(id, that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }
}
