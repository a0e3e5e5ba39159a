package oracle.pgx.api;

/**
 * Changes an edge in a graph change set.
 *
 * @param <VID> the vertex id type
 */
public interface EdgeModifier<VID> extends EdgeBuilder<VID> {
}
