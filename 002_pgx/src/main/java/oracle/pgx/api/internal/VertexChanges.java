package oracle.pgx.api.internal;

import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Container holding all the changes to a vertex
 */
public final class VertexChanges extends ElementChanges {

    protected Object elementId;

    private Set<String> addedLabels = new LinkedHashSet<>();

    private Set<String> removedLabels = new LinkedHashSet<>();

    /**
     * Constructor for Json
     */
    private VertexChanges() {
    }

    /**
     * Constructor
     *
     * @param vertexId
     *     the vertex id
     */
    VertexChanges(Object vertexId) {
        this.elementId = vertexId;
    }

    /**
     * Adds a label to the vertex; this cancels an earlier removal of the same label.
     */
    public void addLabel(String label) {
        removedLabels.remove(label);
        addedLabels.add(label);
    }

    /**
     * Removes a label from the vertex; this cancels an earlier addition of the same label.
     */
    public void removeLabel(String label) {
        addedLabels.remove(label);
        removedLabels.add(label);
    }

    public Set<String> getAddedLabels() {
        return addedLabels;
    }

    public Set<String> getRemovedLabels() {
        return removedLabels;
    }

    public Object getId() {
        return elementId;
    }

    private void setId(Object elementId) {
        this.elementId = elementId;
    }

    @Override
    public String toString() {
        return "VertexChanges{" + super.toString() + ", addedLabels=" + addedLabels + ", removedLabels="
            + removedLabels + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        VertexChanges that = (VertexChanges) o;
        return Objects.equals(addedLabels, that.addedLabels) && Objects.equals(removedLabels, that.removedLabels);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), addedLabels, removedLabels);
    }
}
