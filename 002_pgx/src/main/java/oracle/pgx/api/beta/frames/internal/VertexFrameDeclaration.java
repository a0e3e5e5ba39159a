/*
 * Mutable holder for one vertex frame: its table name, key column name and frame metadata, stored
 * as given without checks. GraphFrameDeclaration files it under getVertexTableName at the time it
 * is added, so a later setVertexTableName does not move it in that map.
 */
package oracle.pgx.api.beta.frames.internal;

import oracle.pgx.api.internal.FrameMetaData;

public class VertexFrameDeclaration {
    private String vertexTableName;

    private String keyColumnName;

    private FrameMetaData frameMetaData;

    /**
     * Leaves all three fields null until the setters run.
     */
    public VertexFrameDeclaration() {}

    public VertexFrameDeclaration(String vertexTableName, String keyColumnName, FrameMetaData frameMetaData) {
        this.vertexTableName = vertexTableName;
        this.keyColumnName = keyColumnName;
        this.frameMetaData = frameMetaData;
    }

    public String getVertexTableName() {
        return vertexTableName;
    }

    public String getKeyColumnName() {
        return keyColumnName;
    }

    public FrameMetaData getFrameMetaData() {
        return frameMetaData;
    }

    public void setVertexTableName(String vertexTableName) {
        this.vertexTableName = vertexTableName;
    }

    public void setKeyColumnName(String columnName) {
        this.keyColumnName = columnName;
    }

    public void setFrameMetaData(FrameMetaData frameMetaData) {
        this.frameMetaData = frameMetaData;
    }
}
