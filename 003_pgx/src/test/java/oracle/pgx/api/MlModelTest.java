/*
 * Trains DeepWalk and Pg2vec models on small graphs built in code and checks their outputs, which
 * are frames read through FrameTest.rows. twoClusters gives DeepWalk two five-vertex cliques
 * joined by one bridge, so a vertex's nearest neighbours are expected within its own clique.
 * graphlets gives Pg2vec molecules of two shapes, so similar graphlets share the parity of their
 * id. Each model test fits, checks the loss and vectors, asks for similars singly and in batches,
 * then stores to JSON and reloads, expecting identical similars.
 */
package oracle.pgx.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.schema.datatypes.collection.VectorType;
import oracle.pgx.api.beta.mllib.DeepWalkModel;
import oracle.pgx.api.beta.mllib.Pg2vecModel;
import oracle.pgx.common.NotFoundException;
import oracle.pgx.common.types.IdType;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ML models (beta): DeepWalk vertex vectors and Pg2vec graphlet vectors, trained by the stand-in. */
class MlModelTest {

  @TempDir
  Path dir;

  /** Two cliques, 1..5 and 6..10, joined by the edge 5-6, undirected. */
  private static PgxGraph twoClusters(PgxSession session) throws Exception {
    GraphBuilder<Integer> b = session.createGraphBuilder(IdType.INTEGER);
    for (int base : new int[] {1, 6}) {
      for (int i = base; i < base + 5; i++) {
        // Each pair i < j within a block is joined once, giving 10 edges per five-vertex clique
        // and 20 in all, plus the bridge 5-6.
        for (int j = i + 1; j < base + 5; j++) {
          b.addEdge(i, j);
        }
      }
    }
    b.addEdge(5, 6);
    // Fitting needs an undirected graph: a later test shows that a directed one is refused with
    // IllegalStateException.
    return b.build("clusters").undirect();
  }

  /** The first cell of each row, as text. */
  private static List<String> firstCells(PgxFrame f) throws Exception {
    List<String> out = new ArrayList<>();
    for (String row : FrameTest.rows(f)) {
      // split takes a regular expression, so the pipe is escaped; a row such as 2|5|0.9 yields 2.
      out.add(row.split("\\|")[0]);
    }
    return out;
  }

  /**
   * Selecting the single column first makes its cell the first one in each row.
   */
  private static List<String> column(PgxFrame f, String name) throws Exception {
    return firstCells(f.select(name));
  }

  /** Sorted in pairs: the similars of each source in a batch, in text order. */
  private static List<String> sorted(List<String> cells) {
    // Expects an even count, with each source's two results adjacent. Sorting inside each pair
    // removes the score order, which is not fixed. The sort is by text, so 6,2,3,1 becomes
    // 2,6,1,3, and 10 would sort before 2.
    List<String> out = new ArrayList<>();
    for (int i = 0; i < cells.size(); i += 2) {
      List<String> pair = new ArrayList<>(cells.subList(i, i + 2));
      Collections.sort(pair);
      out.addAll(pair);
    }
    return out;
  }

  @Test
  void deepWalkSimilarsComeFromTheVertexCluster() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("deepwalk")) {
      PgxGraph g = twoClusters(session);
      DeepWalkModel model = session.createDeepWalkModelBuilder().setLayerSize(16).setWalkLength(8)
          .setWalksPerVertex(20).setWindowSize(3).setNumEpochs(5).setLearningRate(0.05).setNegativeSample(5)
          .setValidationFraction(0.1).build();
      // fit leaves a walk property on the graph's vertices, named by getWalkPropertyName.
      model.fit(g);
      assertTrue(model.getLoss() > 0 && model.getLoss() < 10, "loss " + model.getLoss());
      // Vertex 2's walk text begins with its own id followed by a space.
      assertTrue(((String) g.getVertexProperty(model.getWalkPropertyName()).get(2)).startsWith("2 "));

      PgxFrame vectors = model.getTrainedVertexVectors();
      assertEquals(10, vectors.count());
      // There is one row for each of the 10 vertices, and the embedding is as wide as the layer
      // size of 16.
      assertEquals(16, ((VectorType) vectors.getColumn("embedding").getDescriptor().getColumnType()).getDimension());

      // For vertex 2 and k = 3, every result must lie in its own clique {1, 3, 4, 5}.
      List<String> similars = column(model.computeSimilars(2, 3), "dstVertex");
      assertEquals(3, similars.size());
      assertTrue(Arrays.asList("1", "3", "4", "5").containsAll(similars), similars.toString());
      PgxFrame batched = model.computeSimilars(Arrays.asList(2, 8), 3);
      // Batched rows are grouped by source in the order given, three per source. So the last three
      // rows belong to vertex 8 and must come from {6, 7, 9, 10}.
      assertEquals(Arrays.asList("2", "2", "2", "8", "8", "8"), column(batched, "srcVertex"));
      assertTrue(Arrays.asList("6", "7", "9", "10").containsAll(column(batched, "dstVertex").subList(3, 6)));

      String path = dir.resolve("deepwalk.json").toString();
      model.store(path);
      // The reloaded model keeps the layer size, and its similars for vertex 7 match the original
      // row for row.
      DeepWalkModel loaded = session.loadDeepWalkModel(path);
      assertEquals(16, loaded.getLayerSize());
      assertEquals(FrameTest.rows(model.computeSimilars(7, 4)), FrameTest.rows(loaded.computeSimilars(7, 4)));

      model.destroy();
      // After destroy the trained vectors are gone on the server, and the failure's cause is
      // NotFoundException.
      ExecutionException gone = assertThrows(ExecutionException.class, model::getTrainedVertexVectors);
      assertInstanceOf(NotFoundException.class, gone.getCause());
    }
  }

  @Test
  void harmlessMistakesComeBackAsTheClientsExceptions() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("ml-mistakes")) {
      GraphBuilder<Integer> b = session.createGraphBuilder(IdType.INTEGER);
      b.addEdge(1, 2);
      PgxGraph directed = b.build();
      DeepWalkModel model = session.createDeepWalkModelBuilder().build();
      // The directed graph is rejected with IllegalStateException thrown straight from fit, not
      // wrapped in ExecutionException.
      assertThrows(IllegalStateException.class, () -> model.fit(directed));
    }
  }

  /**
   * Graphlets of two kinds: triangles C-C-O (odd ids) and chains N-N-N-H (even ids), with the graphlet id
   * and atom as vertex properties; vertex ids start at first.
   */
  private static PgxGraph graphlets(PgxSession session, String name, int first, int... ids) throws Exception {
    GraphBuilder<Integer> b = session.createGraphBuilder(IdType.INTEGER);
    // Ids run on from first: with first = 100 and ids 1, 2, the triangle uses 100 to 102 (edges
    // 100-101, 101-102, 102-100) and the chain uses 103 to 106.
    int v = first;
    for (int id : ids) {
      String[] atoms = id % 2 == 1 ? new String[] {"C", "C", "O"} : new String[] {"N", "N", "N", "H"};
      for (int i = 0; i < atoms.length; i++) {
        b.addVertex(v + i).setProperty("graphlet", id).setProperty("atom", atoms[i]);
        if (i > 0) {
          // Consecutive atoms are chained here; for a triangle, the closing edge from the last
          // atom back to the first follows the loop.
          b.addEdge(v + i - 1, v + i);
        }
      }
      if (atoms.length == 3) {
        b.addEdge(v + 2, v);
      }
      // Advancing by the graphlet's size keeps vertex ids unique across graphlets.
      v += atoms.length;
    }
    return b.build(name).undirect();
  }

  @Test
  void pg2vecGraphletSimilarsInferenceStoreAndLoad() throws Exception {
    try (PgxSession session = StandIn.instance().createSession("pg2vec")) {
      // Six graphlets starting at vertex 100: odd ids 1, 3 and 5 are triangles, and even ids 2, 4
      // and 6 are chains.
      PgxGraph g = graphlets(session, "molecules", 100, 1, 2, 3, 4, 5, 6);
      // graphlet names the grouping property and atom is the only vertex property given to the
      // model; a validation fraction of 0 keeps every graphlet for training.
      Pg2vecModel model = session.createPg2vecModelBuilder().setGraphLetIdPropertyName("graphlet")
          .setVertexPropertyNames(Collections.singletonList("atom")).setLayerSize(8).setWalkLength(5)
          .setWalksPerVertex(8).setWindowSize(2).setNumEpochs(20).setLearningRate(0.05).setValidationFraction(0)
          .build();
      model.fit(g);
      assertTrue(model.getLoss() > 0, "loss " + model.getLoss());
      assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), column(model.getTrainedGraphletVectors(),
          "graphletId"));
      List<String> similars = column(model.computeSimilars(1, 2), "dstGraphlet");
      // Graphlet 1 is a triangle, so its two nearest must be the other triangles, 3 and 5.
      assertTrue(Arrays.asList("3", "5").containsAll(similars), similars.toString());
      PgxFrame batched = model.computeSimilars(Arrays.asList(4, 5), 2);
      assertEquals(Arrays.asList("4", "4", "5", "5"), column(batched, "srcGraphlet"));
      // Chain 4 gets the chains 2 and 6, and triangle 5 gets the triangles 1 and 3.
      assertEquals(Arrays.asList("2", "6", "1", "3"), sorted(column(batched, "dstGraphlet")));

      // Graphlet 7 is a triangle on vertices 500 to 502, and graphlet 8 a chain on 503 to 506.
      PgxGraph fresh = graphlets(session, "fresh", 500, 7, 8);
      PgxFrame inferred = model.inferGraphletVectorBatched(fresh);
      assertEquals(Arrays.asList("7", "8"), column(inferred, "graphletId"));
      assertEquals(8, ((VectorType) inferred.getColumn("embedding").getDescriptor().getColumnType()).getDimension());
      // Inference writes each graphlet's size onto its vertices: vertex 500 belongs to triangle 7,
      // of size 3.
      assertEquals(3L, fresh.getVertexProperty(model.getGraphletSizePropertyName()).get(500));
      // inference again on the same graph, and on the training graph, reuses the walk and size properties
      assertEquals(Arrays.asList("7", "8"), column(model.inferGraphletVectorBatched(fresh), "graphletId"));
      assertEquals(6, model.inferGraphletVectorBatched(g).count());

      String path = dir.resolve("pg2vec.json").toString();
      model.store(path);
      Pg2vecModel loaded = session.loadPg2vecModel(path);
      assertEquals(FrameTest.rows(model.computeSimilars(4, 3)), FrameTest.rows(loaded.computeSimilars(4, 3)));
    }
  }
}
