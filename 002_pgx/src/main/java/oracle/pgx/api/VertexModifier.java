package oracle.pgx.api;

/**
 * Changes a vertex in a graph change set.
 *
 * @param <VID> the vertex id type
 */
public interface VertexModifier<VID> extends VertexBuilder<VID> {

  /**
   * Removes a label from the vertex.
   *
   * @param label the label
   * @return this modifier
   */
  VertexModifier<VID> removeLabel(String label);
}
