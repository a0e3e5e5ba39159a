/*
 * Mutable holder for one edge frame: the edge table name, the vertex table and key column at each
 * end, and the edge frame's metadata. The constructors and every setter store values as given with
 * no checks, so any field may be null. GraphFrameDeclaration files each instance under the value
 * of getEdgeTableName at the moment it is added.
 */
package oracle.pgx.api.beta.frames.internal;

import oracle.pgx.api.internal.FrameMetaData;

public class EdgeFrameDeclaration {
    private String edgeTableName;
    private String sourceVertexTableName;
    private String sourceVertexKeyColumnName;
    private String destinationVertexTableName;
    private String destinationVertexKeyColumnName;
    private FrameMetaData frameMetaData;

    /**
     * The no-argument constructor leaves every field null until the setters fill them in.
     */
    public EdgeFrameDeclaration() {}

    /**
     * Each end of the edge is given as a vertex table name followed by that table's key column
     * name, source first and destination second.
     */
    public EdgeFrameDeclaration(String edgeTableName, String sourceVertexTableName, String sourceVertexKeyColumnName,
                                String destinationVertexTableName, String destinationVertexKeyColumnName, FrameMetaData frameMetaData) {
        this.edgeTableName = edgeTableName;
        this.sourceVertexTableName = sourceVertexTableName;
        this.sourceVertexKeyColumnName = sourceVertexKeyColumnName;
        this.destinationVertexTableName = destinationVertexTableName;
        this.destinationVertexKeyColumnName = destinationVertexKeyColumnName;
        this.frameMetaData = frameMetaData;
    }

    public String getEdgeTableName() {
        return edgeTableName;
    }

    /**
     * Changing the name after this declaration was added to a GraphFrameDeclaration leaves it
     * under its old map key, because that map is never re-keyed.
     */
    public void setEdgeTableName(String edgeTableName) {
        this.edgeTableName = edgeTableName;
    }

    public String getSourceVertexTableName() {
        return sourceVertexTableName;
    }

    public void setSourceVertexTableName(String sourceVertexTableName) {
        this.sourceVertexTableName = sourceVertexTableName;
    }

    public String getSourceVertexKeyColumnName() {
        return sourceVertexKeyColumnName;
    }

    public void setSourceVertexKeyColumnName(String sourceVertexKeyColumnName) {
        this.sourceVertexKeyColumnName = sourceVertexKeyColumnName;
    }

    public String getDestinationVertexTableName() {
        return destinationVertexTableName;
    }

    public void setDestinationVertexTableName(String destinationVertexTableName) {
        this.destinationVertexTableName = destinationVertexTableName;
    }

    public String getDestinationVertexKeyColumnName() {
        return destinationVertexKeyColumnName;
    }

    public void setDestinationVertexKeyColumnName(String destinationVertexKeyColumnName) {
        this.destinationVertexKeyColumnName = destinationVertexKeyColumnName;
    }

    public FrameMetaData getFrameMetaData() {
        return frameMetaData;
    }

    public void setFrameMetaData(FrameMetaData frameMetaData) {
        this.frameMetaData = frameMetaData;
    }
}
