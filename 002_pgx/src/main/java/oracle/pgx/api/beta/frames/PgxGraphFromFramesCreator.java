/*
 * Builds a graph declaration from frames and then asks the core to create the graph from it.
 * vertexTable and edgeTable each add a declaration to one shared GraphFrameDeclaration. They
 * return table creators that point back to this object, so later calls feed the same declaration.
 * createAsync sends that declaration with the session id to the core. It then wraps the resulting
 * internal graph with the supplied constructor, so tables must be added before it is called.
 */
package oracle.pgx.api.beta.frames;

import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.internal.EdgeFrameDeclaration;
import oracle.pgx.api.beta.frames.internal.GraphFrameDeclaration;
import oracle.pgx.api.beta.frames.internal.PgxFrameInternal;
import oracle.pgx.api.beta.frames.internal.VertexFrameDeclaration;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.Graph;

/**
 * Creates a graph from frame declaration with vertices tables and edge tables.
 *
 *
 */
public class PgxGraphFromFramesCreator {
    protected PgxSession session;
    protected Core core;

    /**
     * Created once per creator with the graph name; it collects every vertex and edge declaration
     * added through this object or the creators it returns.
     */
    private final GraphFrameDeclaration graphFrameDeclaration;

    /**
     * Wraps the created internal graph into a PgxGraph.
     */
    private final Function<oracle.pgx.api.internal.Graph,PgxGraph> graphConstructor;

    public PgxGraphFromFramesCreator(PgxSession session, Core core, String graphName, Function<oracle.pgx.api.internal.Graph,PgxGraph> graphConstructor) {
        this.session = session;
        this.core = core;
        this.graphConstructor = graphConstructor;
        this.graphFrameDeclaration = new GraphFrameDeclaration(graphName);
    }

    public PgxVertexTableFromFramesCreator vertexTable(String tableName, PgxFrame frame) {
        // The key column starts as "id"; vertexKeyColumn on the returned creator changes it on
        // this same declaration. A frame that is not a PgxFrameInternal fails the cast with
        // ClassCastException.
        VertexFrameDeclaration vertexFrameDeclaration = new VertexFrameDeclaration(tableName, "id", ((PgxFrameInternal) frame).getMetaData());
        graphFrameDeclaration.addVertexFrameDeclaration(vertexFrameDeclaration);
        return new PgxVertexTableFromFramesCreator(session, core, vertexFrameDeclaration, this);
    }

    public PgxEdgeTableFromFramesCreator edgeTable(
            String tableName,
            String sourceVertexTable,
            String destinationVertexTable,
            PgxFrame frame) {
        PgxFrameInternal frameInternal = (PgxFrameInternal) frame;
        // The source and destination key columns default to "src" and "dst".
        EdgeFrameDeclaration edgeFrameDeclaration = new EdgeFrameDeclaration(
                tableName,
                sourceVertexTable,
                "src",
                destinationVertexTable,
                "dst",
                frameInternal.getMetaData());
        graphFrameDeclaration.addEdgeFrameDeclaration(edgeFrameDeclaration);
        return new PgxEdgeTableFromFramesCreator(session, core, edgeFrameDeclaration, this);
    }

    public PgxFuture<PgxGraph> createAsync() {
        // thenApply runs graphConstructor on the internal graph only after the core finishes
        // creating it.
        return core.createGraphFromFrames(session.getId(), graphFrameDeclaration)
                .thenApply(graphConstructor);
    }

    public PgxGraph create() throws InterruptedException, ExecutionException {
        return createAsync().get();
    }

}
