/*
 * Collects the vertex and edge frame declarations of one named graph, each kind in its own map
 * keyed by the declaration's table name.
 */
package oracle.pgx.api.beta.frames.internal;

import java.util.HashMap;
import java.util.Map;

public class GraphFrameDeclaration {
    private String graphName;
    private Map<String, VertexFrameDeclaration> vertexFrames;
    private Map<String, EdgeFrameDeclaration> edgeFrames;

    /**
     * Leaves both maps null, so setVertexFrames and setEdgeFrames must run before the add methods,
     * which otherwise throw NullPointerException.
     */
    public GraphFrameDeclaration() {

    }

    public GraphFrameDeclaration(String graphName) {
        this.graphName = graphName;
        vertexFrames = new HashMap<>();
        edgeFrames = new HashMap<>();
    }

    public String getGraphName() {
        return graphName;
    }

    public void setGraphName(String graphName) {
        this.graphName = graphName;
    }

    /**
     * Returns the live map, so changes made by callers show up in this declaration.
     */
    public Map<String, VertexFrameDeclaration> getVertexFrames() {
        return vertexFrames;
    }

    public void setVertexFrames(Map<String, VertexFrameDeclaration> vertexFrames) {
        this.vertexFrames = vertexFrames;
    }

    public void addVertexFrameDeclaration(VertexFrameDeclaration declaration) {
        // A second declaration with the same vertex table name replaces the earlier one.
        this.vertexFrames.put(declaration.getVertexTableName(), declaration);
    }

    public Map<String, EdgeFrameDeclaration> getEdgeFrames() {
        return edgeFrames;
    }

    public void setEdgeFrames(Map<String, EdgeFrameDeclaration> edgeFrames) {
        this.edgeFrames = edgeFrames;
    }

    public void addEdgeFrameDeclaration(EdgeFrameDeclaration declaration) {
        // A second declaration with the same edge table name replaces the earlier one.
        this.edgeFrames.put(declaration.getEdgeTableName(), declaration);
    }
}
