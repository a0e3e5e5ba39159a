package oracle.pgx.api.beta.frames;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.internal.VertexFrameDeclaration;
import oracle.pgx.api.internal.Core;

/**
 * A vertex table creator from frame that create a new vertex table to the graph from frames.
 *
 *
 */
public class PgxVertexTableFromFramesCreator {
    protected PgxSession session;
    protected Core core;

    /**
     * Back-reference to the parent. vertexTable, edgeTable and create delegate to it, so chaining
     * keeps adding to the same graph declaration.
     */
    private final PgxGraphFromFramesCreator graphFromFramesCreator;
    private final VertexFrameDeclaration vertexFrameDeclaration;

    /**
     * Vertex table creator that create a new vertex table to the graph from frames.
     */

    public PgxVertexTableFromFramesCreator(PgxSession session, Core core, VertexFrameDeclaration vertexFrameDeclaration, PgxGraphFromFramesCreator graphFromFramesCreator) {
        this.session = session;
        this.core = core;
        this.graphFromFramesCreator = graphFromFramesCreator;
        this.vertexFrameDeclaration = vertexFrameDeclaration;
    }

    /**
     * Sets the vertex key column for this table.
     * By default, the key column of vertices is named "id".
     *
     * @param columnName the vertex key column
     * @return The vertex table across frames.
     */
    public PgxVertexTableFromFramesCreator vertexKeyColumn(String columnName) {
        // Changes the declaration already registered with the graph. It only takes effect if
        // called before createAsync sends that declaration.
        vertexFrameDeclaration.setKeyColumnName(columnName);
        return this;
    }

    /**
     * Define a vertex table across frames.
     *
     * @param tableName name of the vertex table.
     * @param frame     input frame
     * @return PgxVertexTableFromFramesCreator
     */
    public PgxVertexTableFromFramesCreator vertexTable(String tableName, PgxFrame frame) {
        // Returns a creator for the new table. This table's declaration stays registered.
        return graphFromFramesCreator.vertexTable(tableName, frame);
    }

    /**
     * Define an edge table across frames.
     *
     * @param tableName name of the edge table.
     * @param frame     input frame
     * @return PgxEdgeTableFromFramesCreator
     */
    public PgxEdgeTableFromFramesCreator edgeTable(String tableName, String sourceVertexTable, String destinationVertexTable, PgxFrame frame) {
        // Returns an edge creator. Chaining continues on that edge table.
        return graphFromFramesCreator.edgeTable(tableName, sourceVertexTable, destinationVertexTable, frame);
    }


    /**
     * Asynchronously create a PgxGraph from table configurations.
     *
     * @return a future containing the graph
     */
    public PgxFuture<PgxGraph> createAsync() {
        // Builds the whole graph, including tables added through other creators, not just this
        // vertex table.
        return graphFromFramesCreator.createAsync();
    }

    /**
     * Create a PgxGraph from table configurations.
     *
     * @return the loaded PgxGraph
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException   if pgx raises an exception
     */
    public PgxGraph create() throws InterruptedException, ExecutionException {
        // Blocks until the graph is created.
        return createAsync().get();
    }

}
