package oracle.pgx.api;

/**
 * Interface for edge builders. Implementations of this interface are handed out by the {@link
 * GraphBuilder} to allow users to set edge properties or an edge label.
 */
public interface EdgeBuilder<VID> extends GraphBuilder<VID> {

  /**
   * Sets a property on the edge.
   *
   * @param key   property key
   * @param value property value
   * @return Returns the calling EdgeBuilder instance, to allow method chaining.
   */
  EdgeBuilder<VID> setProperty(String key, Object value);

  /**
   * Sets the edge label.
   *
   * @param edgeLabel new edge label
   * @return Returns the calling EdgeBuilder instance, to allow method chaining.
   */
  EdgeBuilder<VID> setLabel(String edgeLabel);

  /**
   * @return the Id of the edge
   */
  long getId();
}
