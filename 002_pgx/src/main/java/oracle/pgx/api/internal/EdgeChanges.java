/*
 * Records pending changes to one edge: its numeric id, optional source and destination ids, an
 * optional new label and the property updates kept by ElementChanges. The endpoints may be given
 * at construction or later through their setters, and isComplete tells whether both are known.
 * Equality and hash cover property updates, endpoints and label, but not the edge id.
 */
package oracle.pgx.api.internal;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import oracle.pgx.common.util.ErrorMessages;

/**
 * Container holding all the changes to an edge
 */
public final class EdgeChanges extends ElementChanges {

    private long elementId;

    protected Object srcId;

    protected Object dstId;


    private String labelChange;


    /**
     * Constructor for Json
     */
    private EdgeChanges() {
    }

    /**
     * Constructor
     *
     * @param edgeId
     *     the edge id
     */
    EdgeChanges(long edgeId) {
        // Endpoints start as null, so isComplete returns false until setSrcId and setDstId both
        // receive non-null values.
        this(edgeId, null, null);
    }

    /**
     * Constructor
     *
     * @param edgeId
     *     the edge id
     * @param srcId
     *     The Id of the source of this edge
     * @param dstId
     *     The Id of the destination of this edge
     */
    EdgeChanges(long edgeId, Object srcId, Object dstId) {
        this.elementId = edgeId;
        this.srcId = srcId;
        this.dstId = dstId;
    }

    public void setSrcId(Object srcId) {
        this.srcId = srcId;
    }

    public void setDstId(Object dstId) {
        this.dstId = dstId;
    }

    /**
     * Unlike setLabel, this private setter stores null without a check.
     */
    private void setLabelChange(String labelChange) {
        this.labelChange = labelChange;
    }

    /**
     * Set the label of an edge.
     */
    public void setLabel(String label) {
        // Null is refused, so a label passed here always leaves labelChange non-null.
        if (label == null) {
            throw new IllegalArgumentException(ErrorMessages.getMessage("NULL_LABEL_VALUE"));
        }
        this.labelChange = label;
    }

    public Object getSrcId() {
        return srcId;
    }

    public Object getDstId() {
        return dstId;
    }

    @JsonIgnore
    public boolean isComplete() {
        return srcId != null && dstId != null;
    }

    public String getLabelChange() {
        return labelChange;
    }

    @Override
    public String toString() {
        return "EdgeChanges{" + super.toString() + ", srcId=" + srcId + ", dstId=" + dstId + ","
                + " labelChange='" + labelChange + '\'' + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // The parent check compares the property update maps, so two edges that differ only there
        // are unequal.
        if (!super.equals(o)) {
            return false;
        }
        EdgeChanges that = (EdgeChanges) o;
        return Objects.equals(srcId, that.srcId) && Objects.equals(dstId, that.dstId)
            && Objects.equals(labelChange, that.labelChange);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), srcId, dstId, labelChange);
    }

    private void setId(long elementId) {
        this.elementId = elementId;
    }

    public long getId() {
        return elementId;
    }
}
