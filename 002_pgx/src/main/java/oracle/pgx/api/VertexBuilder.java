package oracle.pgx.api;

/**
 * A vertex builder object that allows building a graph on the fly. Can be obtained via
 * {@link GraphBuilder#addVertex(Object)} or {@link GraphBuilder#addVertex()}.
 *
 *
 * @param <VID>
 *            type of the vertex IDs
 */
public interface VertexBuilder<VID> extends GraphBuilder<VID> {
    /**
     * Sets the property to the given value.
     * <p>
     * Value is anything defined in {@link PropertyType} with the corresponding Java type or null value.
     * <ul>
     * <li>{@link PropertyType#INTEGER}: Integer</li>
     * <li>{@link PropertyType#LONG}: Long</li>
     * <li>{@link PropertyType#DOUBLE} : Double</li>
     * <li>{@link PropertyType#FLOAT}: Float</li>
     * <li>{@link PropertyType#BOOLEAN}: Boolean</li>
     * <li>{@link PropertyType#STRING}: String</li>
     * <li>{@link PropertyType#LOCAL_DATE}: java.time.LocalDate</li>
     * <li>{@link PropertyType#TIME}: java.time.LocalTime</li>
     * <li>{@link PropertyType#TIMESTAMP}: java.time.LocalDateTime</li>
     * <li>{@link PropertyType#DATE}: java.time.LocalDateTime</li>
     * <li>{@link PropertyType#POINT}: oracle.pgx.common.types.Point2D</li>
     * </ul>
     *
     * @param propertyName  name of the property
     * @param value         value of the property
     * @return this vertex builder
     */
    VertexBuilder<VID> setProperty(String propertyName, Object value);

    /**
     * Set one label to the vertex.
     *
     * @param label the label to add to this vertex
     * @return this vertex builder
     */
    VertexBuilder<VID> addLabel(String label);

    /**
     * The id of this vertex.
     *
     * @return this vertex id
     */
    VID getId();
}
