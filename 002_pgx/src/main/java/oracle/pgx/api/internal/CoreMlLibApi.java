/*
 * Declares the asynchronous lifecycle of two model kinds in a session, Pg2vec and DeepWalk. A
 * model is created from metadata or loaded, fitted on a graph, then queried for trained vectors,
 * inferred vectors or similarity results, and finally stored or destroyed. Models and graphs are
 * addressed by name or id strings, and results that are tables come back as FrameMetaData.
 */
package oracle.pgx.api.internal;

import java.util.List;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;

public interface CoreMlLibApi {

    PgxFuture<Pg2vecModelMetadata> loadPg2vecModel(String sessionId, String path);

    PgxFuture<Pg2vecModelMetadata> createPg2vecModel(String sessionId,
                                                     Pg2vecModelMetadata params);

    /**
     * Fitting resolves to a Double, as fitDeepWalkModel does for the other model kind.
     */
    PgxFuture<Double> fitPg2vecModel(String sessionId, String modelPgxId, String graphPgxId, String trainingType);

    PgxFuture<FrameMetaData> computeSimilarsPg2vecModel(String sessionId, String modelName, String vertexPartitionProperty,
                                                     int topK);

    /**
     * Batched form of the similarity call, where a list of query vertex property names replaces
     * the single partition property and topK stays the same.
     */
    PgxFuture<FrameMetaData> computeSimilarsBatchedPg2vecModel(String sessionId, String modelName, List<String> queryVertexProperties,
                                                            int topK);

    PgxFuture<FrameMetaData> inferGraphletVectorPg2vecModel(String sessionId, String modelName, String vertexPartitionProperty, String outputFrameName);

    PgxFuture<FrameMetaData> inferGraphletVectorBatchedPg2vecModel(String sessionId, String modelName, String vertexPartitionProperty,
                                                                String outputFrameName);

    PgxFuture<FrameMetaData> getTrainedGraphletVectorsPg2vecModel(String sessionId, String modelName);

    PgxFuture<DeepWalkModelMetadata> createDeepWalkModel(String sessionId, DeepWalkModelMetadata properties);

    PgxFuture<Double> fitDeepWalkModel(String sessionId, String modelName, String graphName);

    PgxFuture<FrameMetaData> getTrainedVertexVectorsDeepWalkModel(String sessionId, String modelName);

    PgxFuture<FrameMetaData> computeSimilarsDeepWalkModel(String sessionId, String modelName, String vertexPartitionProperty, int topK);

    PgxFuture<FrameMetaData> computeSimilarsBatchedDeepWalkModel(String sessionId, String modelName, List<String> queryVertexProperties, int topK);

    PgxFuture<DeepWalkModelMetadata> loadDeepWalkModel(String sessionId, String modelName);

    /**
     * storeModel and destroyMlModel take only a model name and no model kind, so one method serves
     * both kinds.
     */
    PgxFuture<Void> storeModel(String sessionId, String modelName, String path);

    PgxFuture<Void> destroyMlModel(String sessionId, String name, boolean async);

}
