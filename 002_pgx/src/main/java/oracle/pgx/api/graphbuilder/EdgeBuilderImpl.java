/*
 * Holds the pending changes for one edge that a graph builder is creating, identified by a numeric
 * edge id. Each setter records its change under that id in the inherited changes object and
 * returns this builder, so calls can be chained.
 */
package oracle.pgx.api.graphbuilder;

import oracle.pgx.api.EdgeBuilder;
import oracle.pgx.api.GraphBuilderImpl;

public class EdgeBuilderImpl<VID> extends GraphBuilderImpl<VID> implements EdgeBuilder<VID> {
  protected final long id;

  public EdgeBuilderImpl(GraphBuilderImpl<VID> base, long id) {
    super(base);
    this.id = id;
  }

  @Override
  public EdgeBuilder<VID> setProperty(String key, Object value) {
    changes.setEdgeProperty(id, key, value);
    return this;
  }

  @Override
  public EdgeBuilder<VID> setLabel(String label) {
    changes.setEdgeLabel(id, label);
    return this;
  }

  @Override
  public long getId() {
    return id;
  }

  /**
   * Two builders are equal only when they have the same concrete class and the same edge id; the
   * builder they came from plays no part.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    EdgeBuilderImpl<?> that = (EdgeBuilderImpl<?>) o;
    return id == that.id;
  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low 32 bits. For example, id 4294967297 (2^32+1) becomes
    // 4294967297 ^ 1 = 2^32, which casts to 0.
    return (int) (id ^ (id >>> 32));
  }
}
