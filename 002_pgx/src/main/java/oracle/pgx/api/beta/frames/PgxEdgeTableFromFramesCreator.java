package oracle.pgx.api.beta.frames;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.internal.EdgeFrameDeclaration;
import oracle.pgx.api.internal.Core;

/**
 * A creator for PgxEdgeTable objects to be added to a PgxGraph built from frames.
 *
 * See {@link PgxGraphFromFramesCreator} for a more complete example.
 **/
public class PgxEdgeTableFromFramesCreator {
  protected PgxSession session;

  protected Core core;

  private final PgxGraphFromFramesCreator graphFromFramesCreator;

  private final EdgeFrameDeclaration edgeFrameDeclaration;


  /**
   * Constructs a PgxEdgeTableFromFramesCreator. Should be instantiated and used by {@link PgxGraphFromFramesCreator}
   * @param session the current session
   * @param core the current PGX core instance
   * @param edgeFrameDeclaration the declaration of the edges frame and how to interpret it
   * @param graphFromFramesCreator the creator of the graph from frames
   */
  public PgxEdgeTableFromFramesCreator(PgxSession session, Core core, EdgeFrameDeclaration edgeFrameDeclaration,  PgxGraphFromFramesCreator graphFromFramesCreator) {
    // The session and core are held here, but graph creation itself is delegated to
    // graphFromFramesCreator.
    this.session = session;
    this.core = core;
    this.graphFromFramesCreator = graphFromFramesCreator;
    this.edgeFrameDeclaration = edgeFrameDeclaration;
  }


  /**
   * Set the name of the column which references source vertices
   * @param columnName the name of the column of the frame
   * @return this FromFramesCreator for chaining declarations
   */
  public PgxEdgeTableFromFramesCreator sourceVertexKeyColumn(String columnName) {
    // The declaration object is shared with the graph creator, so this setting takes effect when
    // the graph is created, not at this call.
    this.edgeFrameDeclaration.setSourceVertexKeyColumnName(columnName);
    return this;
  }

  /**
   * Set the name of the column which references destination vertices
   * @param columnName the name of the column of the frame
   * @return this FromFramesCreator for chaining declarations
   */
  public PgxEdgeTableFromFramesCreator destinationVertexKeyColumn(String columnName) {
    this.edgeFrameDeclaration.setDestinationVertexKeyColumnName(columnName);
    return this;
  }

  /**
   * Builds the vertex table from a frame.
   * See {@link PgxGraphFromFramesCreator} for a more complete example.
   * @param tableName Name of this new vertex table. Must be unique per graph.
   * @param frame The PgxFrame to be used as vertex table
   * @return PgxVertexTableFromFramesCreator Creator for a new vertex table that is added to this PgxGraphFromFramesCreator
   */
  public PgxVertexTableFromFramesCreator vertexTable(String tableName, PgxFrame frame) {
    // Delegates to the parent creator so chaining can go on with sibling tables. The returned
    // creator is a different object, not this one.
    return graphFromFramesCreator.vertexTable(tableName, frame);
  }

  /**
   * Builds the edge table from a frame.
   * See {@link PgxGraphFromFramesCreator} for a more complete example.
   * @param tableName Name of this new edge table. Must be unique per graph.
   * @param sourceVertexTable Vertex table that contains the source vertices of the edges.
   *                          Must be referring to a vertex table that was added to the graph previously.
   * @param destinationVertexTable Vertex table that contains the destination vertices of the edges.
   *                               Must be referring to a vertex table that was added to the graph previously.
   * @param frame The PgxFrame to be used as edge table
   * @return Creator for the new edge table that is added to the graph creator
   */
  public PgxEdgeTableFromFramesCreator edgeTable(String tableName, String sourceVertexTable, String destinationVertexTable, PgxFrame frame) {
    // The source and destination tables must already have been added to the parent creator. The
    // returned creator is a new one, not this one.
    return graphFromFramesCreator.edgeTable(tableName, sourceVertexTable, destinationVertexTable, frame);
  }

  /**
   * Creates the PgxGraph.
   * See {@link PgxGraphFromFramesCreator} for a more complete example.
   * @return A future that is resolved upon graph creation
   */
  public PgxFuture<PgxGraph> createAsync() {
    // Creates the whole graph with every table declared on the parent creator, not just this edge
    // table.
    return graphFromFramesCreator.createAsync();
  }

  /**
   * Creates the PgxGraph.
   * See {@link PgxGraphFromFramesCreator} for a more complete example.
   * @return The created graph
   * @throws InterruptedException if the thread gets interrupted while waiting for {@link #createAsync()}
   * @throws ExecutionException if the {@link #createAsync()} completes exceptionally
   */
  public PgxGraph create() throws InterruptedException, ExecutionException {
    // Blocks until creation finishes.
    return createAsync().get();
  }


}
