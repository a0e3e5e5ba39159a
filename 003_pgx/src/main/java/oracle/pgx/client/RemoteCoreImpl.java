/*
 * Turns each Core call into an HTTP request to a remote PGX server and returns a PgxFuture for the
 * decoded reply. Most methods build an anonymous CoreRequest. Its request(Executor) callback fills
 * a request object, resolves an endpoint from a LinkTemplate against baseUri, and sends it through
 * RemoteUtils with the CSRF token. The marshaler given to the CoreRequest constructor decodes the
 * reply. Session creation and teardown, and the batched uploads of property values, collection
 * elements and graph changes, run blocking code on the context's executor service through
 * asyncRequest instead. The constructor fixes every field; the proxy factories let marshalers turn
 * replies into proxies bound to a session.
 */
package oracle.pgx.client;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PrimitiveIterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import oracle.pgx.api.ClientContext;
import oracle.pgx.api.DataListener;
import oracle.pgx.api.GmCompilerOptimization;
import oracle.pgx.api.GraphMetaData;
import oracle.pgx.api.Operation;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxGraph;
import oracle.pgx.api.PgxVect;
import oracle.pgx.api.PoolType;
import oracle.pgx.api.beta.frames.internal.GraphFrameDeclaration;
import oracle.pgx.api.executionenvironment.ExecutionEnvironmentField;
import oracle.pgx.api.filter.GraphFilter;
import oracle.pgx.api.internal.AllPathsProxy;
import oracle.pgx.api.internal.AnalysisResult;
import oracle.pgx.api.internal.Argument;
import oracle.pgx.api.internal.Changes;
import oracle.pgx.api.internal.CollectionProxy;
import oracle.pgx.api.internal.CompilationResult;
import oracle.pgx.api.internal.CompiledProgramMetaData;
import oracle.pgx.api.internal.ComponentsProxy;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.Edge;
import oracle.pgx.api.internal.EdgeChanges;
import oracle.pgx.api.internal.EdgeLabel;
import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.api.internal.Graph;
import oracle.pgx.api.internal.MapProxy;
import oracle.pgx.api.internal.PathProxy;
import oracle.pgx.api.internal.PgqlResultSetProxy;
import oracle.pgx.api.internal.PreparedStatementProxy;
import oracle.pgx.api.internal.Property;
import oracle.pgx.api.internal.PropertyProxy;
import oracle.pgx.api.internal.PropertyValue;
import oracle.pgx.api.internal.ScalarValue;
import oracle.pgx.api.internal.Vertex;
import oracle.pgx.api.internal.VertexChanges;
import oracle.pgx.api.internal.VertexLabels;
import oracle.pgx.api.internal.characteristic.WorkloadCharacteristicSet;
import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;
import oracle.pgx.client.RemoteUtils.RequestPendingException;
import oracle.pgx.common.BindValue;
import oracle.pgx.common.Either;
import oracle.pgx.common.IllegalEnumConstantException;
import oracle.pgx.common.Pair;
import oracle.pgx.common.Self;
import oracle.pgx.common.marshalers.AllPathsProxyMarshaler;
import oracle.pgx.common.marshalers.CollectionProxyMarshaler;
import oracle.pgx.common.marshalers.ComponentsProxyMarshaler;
import oracle.pgx.common.marshalers.ExecutionEnvironmentValueMarshaler;
import oracle.pgx.common.marshalers.GenericCollectionMarshaler;
import oracle.pgx.common.marshalers.GenericMarshaler;
import oracle.pgx.common.marshalers.InvocationResultMarshaler;
import oracle.pgx.common.marshalers.LongMarshaler;
import oracle.pgx.common.marshalers.MapProxyMarshaler;
import oracle.pgx.common.marshalers.Marshaler;
import oracle.pgx.common.marshalers.Marshalers;
import oracle.pgx.common.marshalers.PgqlExplainMarshaler;
import oracle.pgx.common.marshalers.PgqlResultSetMarshaler;
import oracle.pgx.common.marshalers.PreparedStatementMarshaler;
import oracle.pgx.common.marshalers.PropertyProxyMarshaler;
import oracle.pgx.common.marshalers.PropertyTypedObjectMarshaler;
import oracle.pgx.common.marshalers.ValueMarshaler;
import oracle.pgx.common.mutations.HeterogenizeStrategy;
import oracle.pgx.common.mutations.MutationStrategy;
import oracle.pgx.common.pojo.AddChangesRequest;
import oracle.pgx.common.pojo.AllPathsProxyRequest;
import oracle.pgx.common.pojo.BindValueImpl;
import oracle.pgx.common.pojo.BuildGraphRequest;
import oracle.pgx.common.pojo.CloneCollectionRequest;
import oracle.pgx.common.pojo.CollectionInfo;
import oracle.pgx.common.pojo.CombinePropertyRequest;
import oracle.pgx.common.pojo.ComputeMlModelRequest;
import oracle.pgx.common.pojo.ComputeSimilarsBatchedMlModelRequest;
import oracle.pgx.common.pojo.ComputeSimilarsMlModelRequest;
import oracle.pgx.common.pojo.ContainsElementRequest;
import oracle.pgx.common.pojo.CreateAnalysisRequest;
import oracle.pgx.common.pojo.CreateBipartiteSubgraphRequest;
import oracle.pgx.common.pojo.CreateCollectionProxyRequest;
import oracle.pgx.common.pojo.CreateCollectionRequest;
import oracle.pgx.common.pojo.CreateComponentsProxyRequest;
import oracle.pgx.common.pojo.CreateDeepWalkModelRequest;
import oracle.pgx.common.pojo.CreateGraphRequest;
import oracle.pgx.common.pojo.CreateMapProxyRequest;
import oracle.pgx.common.pojo.CreateMapRequest;
import oracle.pgx.common.pojo.CreatePg2vecModelRequest;
import oracle.pgx.common.pojo.CreatePgqlResultProxyRequest;
import oracle.pgx.common.pojo.CreatePropertyProxyRequest;
import oracle.pgx.common.pojo.CreatePropertyRequest;
import oracle.pgx.common.pojo.CreateScalarRequest;
import oracle.pgx.common.pojo.CreateSessionRequest;
import oracle.pgx.common.pojo.CreateSparsifiedSubgraphRequest;
import oracle.pgx.common.pojo.CreateSubgraphFromFilterRequest;
import oracle.pgx.common.pojo.DescribeGraphRequest;
import oracle.pgx.common.pojo.ExecutePreparedStatementRequest;
import oracle.pgx.common.pojo.ExecutionEnvironmentUpdateRequest;
import oracle.pgx.common.pojo.ExpandPropertyRequest;
import oracle.pgx.common.pojo.ExtractTopKRequest;
import oracle.pgx.common.pojo.FillPropertyRequest;
import oracle.pgx.common.pojo.FlattenFrameRequest;
import oracle.pgx.common.pojo.FrameExtractionRequest;
import oracle.pgx.common.pojo.FramePrintingRequest;
import oracle.pgx.common.pojo.GraphConfigRequest;
import oracle.pgx.common.pojo.GraphFromFramesRequest;
import oracle.pgx.common.pojo.IdTypedObject;
import oracle.pgx.common.pojo.LoadFrameRequest;
import oracle.pgx.common.pojo.LoadMlModelRequest;
import oracle.pgx.common.pojo.MapInfo;
import oracle.pgx.common.pojo.ModifyCollectionRequest;
import oracle.pgx.common.pojo.MovePropertyRequest;
import oracle.pgx.common.pojo.MutateGraphRequest;
import oracle.pgx.common.pojo.MutateRequest;
import oracle.pgx.common.pojo.PathProxyRequest;
import oracle.pgx.common.pojo.PgqlExplainRequest;
import oracle.pgx.common.pojo.PgqlQueryRequest;
import oracle.pgx.common.pojo.PrepareRequest;
import oracle.pgx.common.pojo.PrepareStatementRequest;
import oracle.pgx.common.pojo.PropertyTypedObject;
import oracle.pgx.common.pojo.PropertyValuesPatchRequest;
import oracle.pgx.common.pojo.PublishGraphRequest;
import oracle.pgx.common.pojo.RefreshGraphRequest;
import oracle.pgx.common.pojo.RenameGraphRequest;
import oracle.pgx.common.pojo.RunAnalysisRequest;
import oracle.pgx.common.pojo.SelectFrameRequest;
import oracle.pgx.common.pojo.SetScalarValueRequest;
import oracle.pgx.common.pojo.SortByDegreeRequest;
import oracle.pgx.common.pojo.StoreFrameRequest;
import oracle.pgx.common.pojo.StoreGraphRequest;
import oracle.pgx.common.pojo.StoreMlModelRequest;
import oracle.pgx.common.pojo.TypedMapEntry;
import oracle.pgx.common.types.CollectionType;
import oracle.pgx.common.types.Direction;
import oracle.pgx.common.types.EntityType;
import oracle.pgx.common.types.IdType;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.types.ReturnType;
import oracle.pgx.common.util.ChangeTrackingMap;
import oracle.pgx.common.util.JsonUtil;
import oracle.pgx.common.util.RemoteAllPathsProxyFactory;
import oracle.pgx.common.util.RemoteCollectionProxyFactory;
import oracle.pgx.common.util.RemoteComponentsProxyFactory;
import oracle.pgx.common.util.RemoteMapProxyFactory;
import oracle.pgx.common.util.RemotePgqlResultSetProxyFactory;
import oracle.pgx.common.util.RemotePreparedStatementProxyFactory;
import oracle.pgx.common.util.RemotePropertyProxyFactory;
import oracle.pgx.common.util.StopWatch;
import oracle.pgx.config.GraphBuilderConfig;
import oracle.pgx.config.GraphConfig;
import oracle.pgx.config.GraphTableConfig;
import oracle.pgx.config.IdGenerationStrategy;
import oracle.pgx.config.LinkTemplate;
import oracle.pgx.config.OnAddExistingElement;
import oracle.pgx.config.PatternMatchingSemantic;
import oracle.pgx.config.internal.PgqlOption;
import oracle.pgx.loaders.location.GraphLocation;

import org.apache.commons.lang3.NotImplementedException;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.fluent.Executor;
import org.apache.http.client.fluent.Request;
import org.apache.http.client.fluent.Response;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core implementation that forwards all requests to a remote PGX server over HTTP.
 */
public class RemoteCoreImpl implements Core {

    /**
     * Logs the base URL once at construction, and at debug level the raw request and the session
     * cookie details during session creation and teardown.
     */
    private static final Logger LOG = LoggerFactory.getLogger(RemoteCoreImpl.class);

    /**
     * Source of the executor service, HTTP client, CSRF token and configuration: the cleaned base
     * URL and the upload batch size that the batched uploads read on every call.
     */
    private final ClientContext context;
    private final HttpClient httpClient;
    /**
     * Passed to every RemoteUtils post, put, patch and delete call here. Session creation also
     * puts it in its JSON body and cookie store, and session teardown sends it as the _csrf_token
     * query parameter.
     */
    private final String csrfToken;
    /**
     * Cleaned base URL string. Each CoreRequest gets it as the server base, and session creation
     * and teardown use it when they build their cookie stores or executors.
     */
    private final String baseUrl;
    /**
     * Base URL followed by "/core/v1". Here it serves only to derive executionEnvironmentUrl.
     */
    private final String coreUrl;
    /**
     * Fixed URL for the execution environment calls. These two calls build their URL from this
     * string through PgxUrlEncoder instead of from a LinkTemplate.
     */
    private final String executionEnvironmentUrl;

    /**
     * Factory given to the PropertyProxyMarshaler in getPropertyProxy, so a decoded reply becomes
     * a property proxy bound to the calling session.
     */
    private final RemotePropertyProxyFactory centralityResultFactory;
    private final RemoteAllPathsProxyFactory allPathsProxyFactory;
    private final RemoteCollectionProxyFactory collectionProxyFactory;
    private final RemoteComponentsProxyFactory componentsProxyFactory;
    private final RemoteMapProxyFactory mapProxyFactory;
    /**
     * Shared by every PgqlResultSetMarshaler built here: query runs, prepared statement execution,
     * result set lookup and frame-to-result-set conversion.
     */
    private final RemotePgqlResultSetProxyFactory pgqlResultSetFactory;
    /**
     * Built with no arguments in the constructor, unlike the other factories, which receive the
     * context and baseUri.
     */
    private final RemotePreparedStatementProxyFactory preparedStatementProxyFactory;
    /**
     * URI parsed once from baseUrl. Every LinkTemplate.generateUrl and generateLink call here
     * resolves its endpoint against it.
     */
    private final URI baseUri;

    /**
     * Starts a CoreRequest by calling its own execute method, inherited from AbstractAsyncRequest.
     * The returned future is whatever that method produces; the anonymous subclasses only supply
     * the HTTP call and the marshaler.
     */
    private <T> PgxFuture<T> request(CoreRequest<T> request) {
        return request.execute();
    }

    /**
     * Runs a blocking PgxRemoteRequest lambda through RemoteUtils.asyncRequest on the context's
     * executor service. Methods use this path when they must make several requests in sequence, or
     * handle cookies themselves, rather than issue one CoreRequest.
     */
    private <T> PgxFuture<T> asyncRequest(PgxRemoteRequest<T> request) {
        return RemoteUtils.asyncRequest(context.getExecutorService(), request);
    }

    /**
     * POSTs a LoadMlModelRequest carrying only the storage path to the Pg2vec load endpoint. The
     * reply is decoded into the metadata of the model the server loaded.
     */
    @Override
    public PgxFuture<Pg2vecModelMetadata> loadPg2vecModel(final String sessionId, final String path) {
        return request(new CoreRequest<Pg2vecModelMetadata>(sessionId, Marshalers.PG2VEC_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                LoadMlModelRequest loadMlModelRequest = new LoadMlModelRequest();
                loadMlModelRequest.path = path;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.LOAD_PG2VEC_MODEL.generateUrl(baseUri), loadMlModelRequest);
            }
        });
    }

    /**
     * Registers a new Pg2vec model by POSTing the caller's metadata to the model collection
     * endpoint. The returned metadata is the server's decoded view of the registered model.
     */
    @Override
    public PgxFuture<Pg2vecModelMetadata> createPg2vecModel(final String sessionId,
            final Pg2vecModelMetadata unregisteredModelMetadata) {
        return request(new CoreRequest<Pg2vecModelMetadata>(sessionId, Marshalers.PG2VEC_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                CreatePg2vecModelRequest createPg2vecModelRequest = new CreatePg2vecModelRequest();
                createPg2vecModelRequest.modelMetadata = unregisteredModelMetadata;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PG2VEC_MODELS.generateUrl(baseUri),
                        createPg2vecModelRequest);
            }
        });
    }

    /**
     * Trains the named model on a graph. The model name goes in the path and the graph name and
     * graphlet id property type go in the body. isBatch is not set here, unlike the two inference
     * calls. The result is decoded as a Double.
     */
    @Override
    public PgxFuture<Double> fitPg2vecModel(final String sessionId, final String modelName, final String graphName,
            final String graphletIdPropertyType) {
        return request(new CoreRequest<Double>(sessionId, Marshalers.DOUBLE_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeMlModelRequest request = new ComputeMlModelRequest();
                request.graphName = graphName;
                request.graphletIdPropertyType = graphletIdPropertyType;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.FIT_PG2VEC_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Asks for the k graphlets most similar to one graphlet id. The reply is frame metadata
     * describing the result table, not the rows themselves.
     */
    @Override
    public PgxFuture<FrameMetaData> computeSimilarsPg2vecModel(final String sessionId, final String modelName,
            final String graphletId, final int k) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeSimilarsMlModelRequest request = new ComputeSimilarsMlModelRequest();
                request.id = graphletId;
                request.k = k;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPUTE_SIMILARS_PG2VEC_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Batched form of the similarity call: the whole id list and one k travel in a single request
     * body, so the server answers for all ids in one round trip.
     */
    @Override
    public PgxFuture<FrameMetaData> computeSimilarsBatchedPg2vecModel(final String sessionId, final String modelName,
            final List<String> graphletIds, final int k) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeSimilarsBatchedMlModelRequest request = new ComputeSimilarsBatchedMlModelRequest();
                request.idList = graphletIds;
                request.k = k;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPUTE_SIMILARS_BATCHED_PG2VEC_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Shares the inference endpoint with the batched variant below and sets isBatch to false. The
     * graphlet's name goes into the request's graphName field.
     */
    @Override
    public PgxFuture<FrameMetaData> inferGraphletVectorPg2vecModel(final String sessionId, final String modelName,
            final String graphletName, final String graphletIdPropertyType) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeMlModelRequest request = new ComputeMlModelRequest();
                request.graphName = graphletName;
                request.graphletIdPropertyType = graphletIdPropertyType;
                request.isBatch = false;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.INFER_GRAPHLET_PG2VEC_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Same endpoint and request type as the single-graphlet inference, but with isBatch true, so
     * the named graph is sent as a batch.
     */
    @Override
    public PgxFuture<FrameMetaData> inferGraphletVectorBatchedPg2vecModel(final String sessionId,
            final String modelName, final String graphName, final String graphletIdPropertyType) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeMlModelRequest request = new ComputeMlModelRequest();
                request.graphName = graphName;
                request.graphletIdPropertyType = graphletIdPropertyType;
                request.isBatch = true;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.INFER_GRAPHLET_PG2VEC_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Fetches the trained graphlet vectors with a plain GET. Nothing is sent but the model name in
     * the path, so no CSRF token is passed. The reply describes a frame.
     */
    @Override
    public PgxFuture<FrameMetaData> getTrainedGraphletVectorsPg2vecModel(final String sessionId,
            final String modelName) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor,
                        LinkTemplate.GET_MODEL_DATA_PG2VEC_MODEL.generateUrl(baseUri, modelName));
            }
        });
    }

    /**
     * Stores model data for either model kind: the endpoint is keyed only by model name, and the
     * body holds the target path. Completes with no value.
     */
    @Override
    public PgxFuture<Void> storeModel(final String sessionId, final String modelName, final String path) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                StoreMlModelRequest request = new StoreMlModelRequest();
                request.path = path;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.STORE_MODEL_DATA.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * DELETEs the model resource. ignoreNotFound travels as a query parameter in its text form,
     * "true" or "false".
     */
    @Override
    public PgxFuture<Void> destroyMlModel(String sessionId, String modelName, boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("ignoreNotFound", String.valueOf(ignoreNotFound)));
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.MLMODEL_SELF.generateUrl(baseUri, modelName), params);
            }
        });
    }

    /**
     * Registers a DeepWalk model from caller-supplied metadata. It mirrors createPg2vecModel but
     * uses the DeepWalk endpoint and metadata marshaler.
     */
    @Override
    public PgxFuture<DeepWalkModelMetadata> createDeepWalkModel(final String sessionId,
            final DeepWalkModelMetadata unregisteredModelMetadata) {
        return request(new CoreRequest<DeepWalkModelMetadata>(sessionId, Marshalers.DEEPWALK_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                CreateDeepWalkModelRequest createDeepWalkModelRequest = new CreateDeepWalkModelRequest();
                createDeepWalkModelRequest.modelMetadata = unregisteredModelMetadata;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.DEEPWALK_MODELS.generateUrl(baseUri),
                        createDeepWalkModelRequest);
            }
        });
    }

    /**
     * Fits a DeepWalk model. Only graphName is set on the shared ComputeMlModelRequest; the
     * graphlet fields used by Pg2vec stay unset. The reply is decoded as a Double.
     */
    @Override
    public PgxFuture<Double> fitDeepWalkModel(final String sessionId, final String modelName, final String graphName) {
        return request(new CoreRequest<Double>(sessionId, Marshalers.DOUBLE_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeMlModelRequest request = new ComputeMlModelRequest();
                request.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.FIT_DEEPWALK_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Asks for the k vertices most similar to one vertex id. The id is sent as a string in the
     * same request type that Pg2vec uses for graphlet ids.
     */
    @Override
    public PgxFuture<FrameMetaData> computeSimilarsDeepWalkModel(final String sessionId, final String modelName,
            final String vertexId, final int k) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeSimilarsMlModelRequest request = new ComputeSimilarsMlModelRequest();
                request.id = vertexId;
                request.k = k;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPUTE_SIMILARS_DEEPWALK_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * Sends a list of vertex ids with one k in a single request. The reply describes a frame with
     * the results for all ids.
     */
    @Override
    public PgxFuture<FrameMetaData> computeSimilarsBatchedDeepWalkModel(final String sessionId, final String modelName,
            final List<String> vertexIds, final int k) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ComputeSimilarsBatchedMlModelRequest request = new ComputeSimilarsBatchedMlModelRequest();
                request.idList = vertexIds;
                request.k = k;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPUTE_SIMILARS_BATCHED_DEEPWALK_MODEL.generateUrl(baseUri, modelName), request);
            }
        });
    }

    /**
     * GET for the trained vertex vectors of the named model. The reply is decoded as frame
     * metadata.
     */
    @Override
    public PgxFuture<FrameMetaData> getTrainedVertexVectorsDeepWalkModel(final String sessionId,
            final String modelName) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor,
                        LinkTemplate.GET_MODEL_DATA_DEEPWALK_MODEL.generateUrl(baseUri, modelName));
            }
        });
    }

    /**
     * Loads a DeepWalk model from a path. It has the same shape as loadPg2vecModel but targets the
     * DeepWalk load endpoint and marshaler.
     */
    @Override
    public PgxFuture<DeepWalkModelMetadata> loadDeepWalkModel(final String sessionId, final String path) {
        return request(new CoreRequest<DeepWalkModelMetadata>(sessionId, Marshalers.DEEPWALK_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                LoadMlModelRequest loadMlModelRequest = new LoadMlModelRequest();
                loadMlModelRequest.path = path;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.LOAD_DEEPWALK_MODEL.generateUrl(baseUri), loadMlModelRequest);
            }
        });
    }

    /**
     * Base class for HTTP core requests
     *
     * @param <T> return type
     */
    private abstract class CoreRequest<T> extends AbstractAsyncRequest<T> {
        /**
         * Ties every request to this client's context and base URL, so subclasses only provide the
         * session id and the marshaler that decodes the reply.
         */
        CoreRequest(String sessionId, Marshaler<T> marshaler) {
            super(RemoteCoreImpl.this.context, marshaler, RemoteCoreImpl.this.baseUrl, sessionId);
        }

        /**
         * Final bridge from the base class's argument-less hook to the subclass callback: it
         * fetches the base class's HTTP executor and passes it on, so subclasses never create
         * executors themselves.
         */
        @Override
        public final URI request()
                throws IOException, ExecutionException, InterruptedException, RequestPendingException {
            return request(getHttpExecutor());
        }

        /**
         * Performs the actual HTTP call with the given executor and returns the URI from the
         * RemoteUtils helper. The base class then uses that URI together with the marshaler.
         */
        abstract URI request(Executor httpExecutor)
                throws IOException, ExecutionException, InterruptedException, RequestPendingException;

    }

    /**
     * Creates a client for the server base URL configured in the given context.
     */
    public RemoteCoreImpl(ClientContext context) {
        // The HTTP client and CSRF token are read once here and kept for the client's lifetime.
        this.context = context;
        this.httpClient = context.getHttpClient();
        this.csrfToken = context.getCsrfToken();

        // The cleaned URL is used unchanged for both baseUrl and baseUri, so the LinkTemplate
        // endpoints and the string URLs start from the same base.
        String baseUrl = context.getConfig().getCleanedBaseUrl();
        LOG.info("initializing PGX client with base URL {}", baseUrl);
        this.baseUri = URI.create(baseUrl);

        this.baseUrl = baseUrl;
        // With base B, coreUrl becomes B + "/core/v1" and executionEnvironmentUrl becomes B +
        // "/core/v1/executionEnvironment".
        this.coreUrl = baseUrl + "/core/v1";
        this.executionEnvironmentUrl = coreUrl + "/executionEnvironment";
        // Each factory gets the context and baseUri so the proxies it builds can make their own
        // calls against the same server.
        this.centralityResultFactory = new RemotePropertyProxyFactoryImpl(context, this.baseUri);
        this.allPathsProxyFactory = new RemoteAllPathsProxyFactoryImpl(context, this.baseUri);
        this.collectionProxyFactory = new RemoteCollectionProxyFactoryImpl(context, this.baseUri);
        this.componentsProxyFactory = new RemoteComponentsProxyFactoryImpl(context, this.baseUri);
        this.mapProxyFactory = new RemoteMapProxyFactoryImpl(context, this.baseUri);
        this.pgqlResultSetFactory = new RemotePgqlResultSetProxyFactoryImpl(context, this.baseUri);
        this.preparedStatementProxyFactory = new RemotePreparedStatementProxyFactoryImpl();

    }

    /**
     * Exposes the context given at construction, the same instance every request here uses.
     */
    public ClientContext getContext() {
        return this.context;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    /**
     * Creates a session without a CoreRequest, because no session id exists yet and the id must be
     * read from a cookie. The timeouts and source go into the JSON body. The time unit is sent by
     * enum name only when it is non-null.
     */
    @Override
    public PgxFuture<String> createSession(final String source, final Long idleTimeout, final Long taskTimeout,
            final TimeUnit timeunit, final URI baseURI) {
        return asyncRequest(() -> {
            CreateSessionRequest createSessionRequest = new CreateSessionRequest();
            createSessionRequest.csrfToken = csrfToken;
            createSessionRequest.source = source;
            createSessionRequest.taskTimeout = taskTimeout;
            createSessionRequest.idleTimeout = idleTimeout;
            if (timeunit != null) {
                createSessionRequest.timeUnitName = timeunit.name();
            }
            String jsonPayload = JsonUtil.toJson(createSessionRequest);

            // Builds the POST by hand from the SESSIONS link, with the JSON body, rather than
            // going through a RemoteUtils post helper.
            Request r = Request.Post(LinkTemplate.SESSIONS.generateLink(baseUri));
            r.bodyString(jsonPayload, ContentType.APPLICATION_JSON);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Requesting {}", r.toString());
            }
            // A fresh cookie store is built with no session id and attached to a new executor.
            // Cookies the server sets on this response are kept in that store, which the loop
            // below reads.
            CookieStore cookieStore = RemoteUtils.createCookieStore(baseUrl, null, csrfToken);
            Executor httpExecutor = Executor.newInstance(this.httpClient).cookieStore(cookieStore);
            // The reply body is decoded only as void; the session id comes from the cookies.
            RemoteUtils.parse(httpExecutor.execute(r), Marshalers.VOID_MARSHALER);
            // Returns the value of the first cookie named "SID". If the response set none, the
            // future fails with the IllegalStateException below.
            for (Cookie cookie : cookieStore.getCookies()) {
                if ("SID".equals(cookie.getName())) {
                    LOG.debug("server created session ID = {}", cookie.getValue());
                    LOG.debug("domain = {}", cookie.getDomain());
                    LOG.debug("expiry = {}", cookie.getExpiryDate());
                    return cookie.getValue();
                }
            }
            throw new IllegalStateException("server did not set a SID cookie");
        });
    }

    /**
     * Tears down a session with a DELETE carrying the CSRF token as the _csrf_token query
     * parameter. An executor is built for this session id because the call bypasses CoreRequest.
     */
    @Override
    public PgxFuture<Void> destroySession(final String sessionId) {
        return asyncRequest(() -> {
            try {
                // URIBuilder adds the token with proper query encoding. A malformed template URL
                // surfaces as a URISyntaxException, which is wrapped in IllegalStateException so
                // it fails the future.
                URIBuilder builder = new URIBuilder(LinkTemplate.DESTROY_SESSION.generateUrl(baseUri));
                builder.addParameter("_csrf_token", csrfToken);

                Request r = Request.Delete(PgxUrlEncoder.encodeUrl(builder.build().toString()));
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Requesting {}", r.toString());
                }
                Response response = RemoteUtils.newHttpExecutor(httpClient, baseUrl, sessionId, csrfToken).execute(r);
                return RemoteUtils.parse(response, Marshalers.VOID_MARSHALER);
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /**
     * Reads one execution environment field for a pool. The marshaler is built from the field so
     * the reply is decoded as that field's value type.
     */
    @Override
    public PgxFuture<Object> getExecutionEnvironment(final String sessionId, final PoolType poolType,
            final ExecutionEnvironmentField field) {
        return request(new CoreRequest<Object>(sessionId, new ExecutionEnvironmentValueMarshaler(field)) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                String url = PgxUrlEncoder.encodeUrl(executionEnvironmentUrl);
                List<NameValuePair> parameters = new ArrayList<>();
                // A null pool type is sent as a poolType parameter with a null value. The field,
                // by contrast, must be non-null because name() is called on it.
                String poolName = poolType == null ? null : poolType.name();
                parameters.add(new BasicNameValuePair("poolType", poolName));
                parameters.add(new BasicNameValuePair("field", field.name()));
                return RemoteUtils.get(httpExecutor, url, parameters);
            }
        });
    }

    /**
     * POSTs the new field value, with its pool type and field, to the "/update" path under the
     * execution environment URL. Completes with no value.
     */
    @Override
    public PgxFuture<Void> updateExecutionEnvironment(final String sessionId, final PoolType poolType,
            final ExecutionEnvironmentField field, final Object value) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                String url = PgxUrlEncoder.encodeUrl(executionEnvironmentUrl + "/update");
                ExecutionEnvironmentUpdateRequest request = new ExecutionEnvironmentUpdateRequest();
                request.poolType = poolType;
                request.field = field;
                request.value = value;
                return RemoteUtils.post(httpExecutor, csrfToken, url, request);
            }
        });
    }

    /**
     * Sends the graph config and the prepareForRead flag. The reply is decoded as a pair of
     * DataListener lists.
     */
    @Override
    public PgxFuture<Pair<List<DataListener>, List<DataListener>>> createListeners(final String sessionId,
            final GraphConfig config, final boolean prepareForRead) {
        return request(new CoreRequest<Pair<List<DataListener>, List<DataListener>>>(sessionId,
                Marshalers.DATA_LISTENER_LIST_PAIR_MARSHALER) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                PrepareRequest request = new PrepareRequest();
                request.graphConfig = config;
                request.prepareForRead = prepareForRead;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.LISTENERS.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * Loads a frame described by a table config. The reply is the new frame's metadata.
     */
    @Override
    public PgxFuture<FrameMetaData> loadRowFrame(final String sessionId, final GraphTableConfig config) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                LoadFrameRequest request = new LoadFrameRequest();
                request.config = config;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.LOAD_FRAME.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * POSTs the store target config and the overwrite flag to the frame's store endpoint. The
     * frame id is in the path.
     */
    @Override
    public PgxFuture<Void> storeFrame(final String sessionId, final String frameId, final GraphTableConfig config,
            final boolean overwrite) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final StoreFrameRequest storeGraphRequest = new StoreFrameRequest();
                storeGraphRequest.config = config;
                storeGraphRequest.overwrite = overwrite;

                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.STORE_FRAME.generateUrl(baseUri, frameId), storeGraphRequest);
            }
        });
    }

    /**
     * LinkedHashMap keeps the column mapping in the order the caller inserted it. inPlace is sent
     * alongside, and the reply describes the resulting frame.
     */
    @Override
    public PgxFuture<FrameMetaData> selectFrame(final String sessionId, final String frameId,
            final LinkedHashMap<String, String> columnMapping, final boolean inPlace) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                SelectFrameRequest selectRequest = new SelectFrameRequest();
                selectRequest.columnMappings = columnMapping;
                selectRequest.inPlace = inPlace;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.SELECT_FRAME.generateUrl(baseUri, frameId), selectRequest);
            }
        });
    }

    /**
     * Sends the columns to flatten and the inPlace flag. The reply is decoded as frame metadata.
     */
    @Override
    public PgxFuture<FrameMetaData> flattenFrame(final String sessionId, final String frameId, final boolean inPlace,
            final String[] columns) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                FlattenFrameRequest flattenRequest = new FlattenFrameRequest();
                flattenRequest.inPlace = inPlace;
                flattenRequest.columns = columns;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.FLATTEN_FRAME.generateUrl(baseUri, frameId), flattenRequest);
            }
        });
    }

    /**
     * frameHead and frameTail send the same FrameExtractionRequest and differ only in the
     * LinkTemplate. Here the FRAME_HEAD endpoint receives numRows and inPlace.
     */
    @Override
    public PgxFuture<FrameMetaData> frameHead(final String sessionId, final String frameId, final long numRows,
            final boolean inPlace) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                FrameExtractionRequest request = new FrameExtractionRequest();
                request.numRows = numRows;
                request.inPlace = inPlace;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.FRAME_HEAD.generateUrl(baseUri, frameId),
                        request);
            }
        });
    }

    /**
     * Mirror of frameHead that targets the FRAME_TAIL endpoint.
     */
    @Override
    public PgxFuture<FrameMetaData> frameTail(final String sessionId, final String frameId, final long numRows,
            final boolean inPlace) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                FrameExtractionRequest request = new FrameExtractionRequest();
                request.numRows = numRows;
                request.inPlace = inPlace;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.FRAME_TAIL.generateUrl(baseUri, frameId),
                        request);
            }
        });
    }

    /**
     * GET with an explicit empty parameter list. The reply is decoded as a Long row count.
     */
    @Override
    public PgxFuture<Long> frameCount(final String sessionId, final String frameId) {
        return request(new CoreRequest<Long>(sessionId, Marshalers.LONG_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.FRAME_COUNT.generateUrl(baseUri, frameId),
                        Collections.emptyList());
            }
        });
    }

    /**
     * Asks the server to render the frame as text. numResults and from choose the row window,
     * truncate and lineSeparator shape the output, and the reply is unwrapped into a String.
     */
    @Override
    public PgxFuture<String> printFrame(final String sessionId, final String frameId, final long numResults,
            final long from, final boolean truncate, final String lineSeparator) {
        return request(new CoreRequest<String>(sessionId, Marshalers.WRAPPED_STRING_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                FramePrintingRequest request = new FramePrintingRequest();
                request.numResults = numResults;
                request.from = from;
                request.truncate = truncate;
                request.lineSeparator = lineSeparator;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.FRAME_PRINT.generateUrl(baseUri, frameId), request);
            }
        });
    }

    /**
     * The marshaler is built before the request, with this session id and the shared result-set
     * factory, so the GET reply becomes a PGQL result set proxy bound to the session.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> frameToPgqlResultSet(final String sessionId, final String frameId) {
        Marshaler<PgqlResultSetProxy> marshaler = new PgqlResultSetMarshaler(sessionId, pgqlResultSetFactory);
        return request(new CoreRequest<PgqlResultSetProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.FRAME_TO_PGQL_RESULTSET.generateUrl(baseUri, frameId),
                        Collections.emptyList());
            }
        });
    }

    /**
     * DELETE on the frame resource, with ignoreNotFound sent as a query parameter.
     */
    @Override
    public PgxFuture<Void> destroyFrame(final String sessionId, final String frameId, final boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("ignoreNotFound", String.valueOf(ignoreNotFound)));
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.FRAME_SELF.generateUrl(baseUri, frameId), params);
            }
        });
    }

    /**
     * Posts the frame declaration. The reply is decoded into a Graph result.
     */
    @Override
    public PgxFuture<Graph> createGraphFromFrames(String sessionId, GraphFrameDeclaration declaration) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final GraphFromFramesRequest request = new GraphFromFramesRequest();
                request.declaration = declaration;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.CREATE_GRAPH_FROM_FRAMES.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * Posts the graph config and the requested graph name to the load endpoint.
     */
    @Override
    public PgxFuture<Graph> loadGraphWithProperties(final String sessionId, final GraphConfig config,
            final String name) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateGraphRequest createGraphRequest = new CreateGraphRequest();
                createGraphRequest.graphConfig = config;
                createGraphRequest.graphName = name;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.LOAD_GRAPH.generateUrl(baseUri),
                        createGraphRequest);
            }
        });
    }

    /**
     * Posts a graph location to the describe endpoint. The reply is decoded into a GraphConfig.
     */
    @Override
    public PgxFuture<GraphConfig> describeGraph(final String sessionId, final GraphLocation location) {
        return request(new CoreRequest<GraphConfig>(sessionId, Marshalers.GRAPH_CONFIG_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                DescribeGraphRequest request = new DescribeGraphRequest();
                request.graphLocation = location;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.DESCRIBE_GRAPH.generateUrl(baseUri),
                        request);
            }
        });
    }

    /**
     * Refreshes the graph named in the path. The blockIfFull flag is the only body field.
     */
    @Override
    public PgxFuture<Graph> refresh(final String sessionId, final String graphId, final boolean blockIfFull) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                RefreshGraphRequest request = new RefreshGraphRequest();
                request.blockIfFull = blockIfFull;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.REFRESH_GRAPH.generateUrl(baseUri, graphId), request);
            }
        });
    }

    /**
     * The generic marshaler is typed as a Set of Graph, so the reply is decoded as a set rather
     * than the List used by getCollections.
     */
    @Override
    public PgxFuture<Collection<Graph>> getGraphs(final String sessionId) {
        final GenericCollectionMarshaler<Graph> graphSetMarshaler = new GenericCollectionMarshaler<>(Set.class,
                Graph.class);
        return request(new CoreRequest<Collection<Graph>>(sessionId, graphSetMarshaler) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.GRAPHS_SELF.generateUrl(baseUri));
            }
        });
    }

    /**
     * GET whose reply is decoded as a Boolean freshness flag for the graph.
     */
    @Override
    public PgxFuture<Boolean> isFresh(final String sessionId, final String graphId) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.IS_FRESH_GRAPH.generateUrl(baseUri, graphId));
            }
        });
    }

    /**
     * Posts the graph config to the snapshot lookup endpoint. The reply is decoded as a deque of
     * graph metadata.
     */
    @Override
    public PgxFuture<Deque<GraphMetaData>> getAvailableSnapshots(final String sessionId, final GraphConfig config) {
        return request(new CoreRequest<Deque<GraphMetaData>>(sessionId, Marshalers.GRAPH_META_DATA_LIST_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                GraphConfigRequest request = new GraphConfigRequest();
                request.graphConfig = config;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.LOOK_UP_SNAPSHOTS.generateUrl(baseUri),
                        request);
            }
        });
    }

    /**
     * POST with no body: the graph name and the creation timestamp, as decimal text, are both path
     * segments.
     */
    @Override
    public PgxFuture<Graph> checkout(final String sessionId, final String graphName, final long creationTs) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.SNAPSHOT_CHECKOUT
                        .generateUrl(baseUri, graphName, String.valueOf(creationTs)));
            }
        });
    }

    /**
     * GET for one snapshot's metadata, addressed like checkout by graph name and timestamp text.
     */
    @Override
    public PgxFuture<GraphMetaData> getSnapshot(final String sessionId, final String graphName,
            final long creationTs) {
        final GenericMarshaler<GraphMetaData> marshaler = new GenericMarshaler<>(GraphMetaData.class);
        return request(new CoreRequest<GraphMetaData>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor,
                        LinkTemplate.SNAPSHOT_SELF.generateUrl(baseUri, graphName, String.valueOf(creationTs)));
            }
        });
    }

    /**
     * GET on the graph resource. ignoreNotFound is passed as a query parameter.
     */
    @Override
    public PgxFuture<Graph> getGraphResult(final String sessionId, final String graphName,
            final boolean ignoreNotFound) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("ignoreNotFound", String.valueOf(ignoreNotFound)));
                return RemoteUtils.get(httpExecutor, LinkTemplate.GRAPH_SELF.generateUrl(baseUri, graphName), params);
            }
        });
    }

    /**
     * Sends the entity type, property type, dimension, name and hardName flag. The reply is
     * decoded into a Property.
     */
    @Override
    public PgxFuture<Property> createProperty(final String sessionId, final String graphName,
            final EntityType entityType, final PropertyType type, final int dimension, final String propertyName,
            final boolean hardName) {
        return request(new CoreRequest<Property>(sessionId, Marshalers.PROPERTY_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                CreatePropertyRequest createPropertyRequest = new CreatePropertyRequest();
                createPropertyRequest.entityType = entityType;
                createPropertyRequest.type = type;
                createPropertyRequest.dimension = dimension;
                createPropertyRequest.name = propertyName;
                createPropertyRequest.hardName = hardName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTIES_SELF.generateUrl(baseUri, graphName), createPropertyRequest);
            }
        });
    }

    /**
     * Posts a scalar definition, including its graph name, to the shared scalars endpoint. The
     * reply is decoded as Self.
     */
    @Override
    public PgxFuture<Self> createScalar(final String sessionId, final String graphName, final PropertyType type,
            final int dimension, final String name) {
        return request(new CoreRequest<Self>(sessionId, Marshalers.SELF_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateScalarRequest createScalarRequest = new CreateScalarRequest();
                createScalarRequest.type = type;
                createScalarRequest.scalarName = name;
                createScalarRequest.dimension = dimension;
                createScalarRequest.graphName = graphName;

                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.SCALARS_SELF.generateUrl(baseUri),
                        createScalarRequest);
            }
        });
    }

    /**
     * Delegates with dimension 0. For example, createScalar(s, g, t, "x") sends the same body as
     * createScalar(s, g, t, 0, "x").
     */
    @Override
    public PgxFuture<Self> createScalar(final String sessionId, final String graphName, final PropertyType type,
            final String name) {
        return createScalar(sessionId, graphName, type, 0, name);
    }

    /**
     * A fresh ValueMarshaler decodes the GET reply into a ScalarValue of the caller's chosen type
     * V. The cast is unchecked, so a wrong V only shows up when the value is used.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <V> PgxFuture<ScalarValue<V>> getScalarValue(final String sessionId, final String scalarName) {
        ValueMarshaler<ScalarValue<V>> marshaler = new ValueMarshaler<>();
        return request(new CoreRequest<ScalarValue<V>>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.SCALAR_VALUE_SELF.generateUrl(baseUri, scalarName));
            }
        });
    }

    /**
     * PUTs a ScalarValue wrapping the new value. The value must be non-null, since its class is
     * read when no PgxVect is given.
     */
    @Override
    public <V> PgxFuture<Void> setScalarValue(final String sessionId, final String scalarName, final V value) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                SetScalarValueRequest setScalarRequest = new SetScalarValueRequest();
                ScalarValue<V> scalarValue;
                // PgxVect values are sent with a null PropertyType. Any other value has its type
                // derived from its runtime class, so an Integer is typed from Integer.class.
                if (value instanceof PgxVect) {
                    scalarValue = new ScalarValue<>(value, null);
                } else {
                    scalarValue = new ScalarValue<>(value, PropertyType.getTypeFor(value.getClass()));
                }
                setScalarRequest.value = scalarValue;
                return RemoteUtils.put(httpExecutor, csrfToken, LinkTemplate.SCALAR_VALUE_SELF
                        .generateUrl(baseUri, scalarName), setScalarRequest);
            }
        });
    }

    /**
     * DELETE on the scalar, with ignoreNotFound given to the helper as a single name and value
     * pair.
     */
    @Override
    public PgxFuture<Void> destroyScalar(final String sessionId, final String scalarName,
            final boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.SCALAR_SELF.generateUrl(baseUri, scalarName), "ignoreNotFound",
                        String.valueOf(ignoreNotFound));
            }
        });
    }

    /**
     * Graph-bound collection: type, element entity type, name and graph name go to the shared
     * collections endpoint. The reply is the collection's info.
     */
    @Override
    public PgxFuture<CollectionInfo> createCollection(final String sessionId, final String graphName,
            final CollectionType type, final EntityType elementType, final String name) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateCollectionRequest createCollectionRequest = new CreateCollectionRequest();
                createCollectionRequest.type = type;
                createCollectionRequest.elementType = elementType;
                createCollectionRequest.collectionName = name;
                createCollectionRequest.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.COLLECTIONS_SELF.generateUrl(baseUri),
                        createCollectionRequest);
            }
        });
    }

    /**
     * Scalar collection with no graph. The element entity type is derived from the content type
     * and is null when toEntityType() returns empty, and isScalarCollection marks the request so
     * the server can tell it from the graph-bound form.
     */
    @Override
    public PgxFuture<CollectionInfo> createCollection(final String sessionId, final CollectionType type,
            final PropertyType contentType, final String name) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                final CreateCollectionRequest createCollectionRequest = new CreateCollectionRequest();
                createCollectionRequest.type = type;
                createCollectionRequest.contentType = contentType;
                createCollectionRequest.elementType = contentType.toEntityType().orElse(null);
                createCollectionRequest.collectionName = name;
                createCollectionRequest.isScalarCollection = true;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.COLLECTIONS_SELF.generateUrl(baseUri),
                        createCollectionRequest);
            }
        });
    }

    /**
     * Same endpoint as createCollection, with a filter and fromFilter set to true, so the
     * collection is built from the filter's matches.
     */
    @Override
    public PgxFuture<CollectionInfo> createCollectionFromFilter(final String sessionId, final String graphName,
            final CollectionType type, final GraphFilter filter, final String name) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateCollectionRequest createCollectionRequest = new CreateCollectionRequest();
                createCollectionRequest.type = type;
                createCollectionRequest.filter = filter;
                createCollectionRequest.collectionName = name;
                createCollectionRequest.graphName = graphName;
                createCollectionRequest.fromFilter = true;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.COLLECTIONS_SELF.generateUrl(baseUri),
                        createCollectionRequest);
            }
        });
    }

    /**
     * Graph-bound map: graphName is set and the reply is decoded as Self. The session-map overload
     * below instead sets isSessionMap and decodes a MapInfo.
     */
    @Override
    public PgxFuture<Self> createMap(final String sessionId, final String graphName, final PropertyType keyType,
            final PropertyType valType, final String mapName) {
        return request(new CoreRequest<Self>(sessionId, new GenericMarshaler<>(Self.class)) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateMapRequest createMapRequest = new CreateMapRequest();
                createMapRequest.keyType = keyType;
                createMapRequest.valType = valType;
                createMapRequest.mapName = mapName;
                createMapRequest.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.MAPS_SELF.generateUrl(baseUri),
                        createMapRequest);
            }
        });
    }

    /**
     * Session map with no graph name. isSessionMap is set to true, and the reply is decoded as
     * MapInfo.
     */
    @Override
    public PgxFuture<MapInfo> createMap(final String sessionId, final PropertyType keyType,
            final PropertyType valType, final String mapName) {
        return request(new CoreRequest<MapInfo>(sessionId, Marshalers.MAP_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateMapRequest createMapRequest = new CreateMapRequest();
                createMapRequest.keyType = keyType;
                createMapRequest.valType = valType;
                createMapRequest.mapName = mapName;
                createMapRequest.isSessionMap = true;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.MAPS_SELF.generateUrl(baseUri),
                        createMapRequest);
            }
        });
    }

    /**
     * Posts the target collection name and k to the map's top-k endpoint. Completes with no value.
     */
    @Override
    public PgxFuture<Void> extractTopKFromMap(final String sessionId, final String mapName, final String colName,
            final int k) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final ExtractTopKRequest extractTopKRequest = new ExtractTopKRequest();
                extractTopKRequest.collectionName = colName;
                extractTopKRequest.k = k;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.MAP_EXTRACT_TOPK.generateUrl(baseUri, mapName), extractTopKRequest);
            }
        });
    }

    /**
     * The marshaler gets the session id and components factory so the POST reply becomes a
     * ComponentsProxy. The body names the graph, the property and the number of components.
     */
    @Override
    public PgxFuture<ComponentsProxy> getComponentsProxy(final String sessionId, final String graphName,
            final String propName, final long numComponents) {
        ComponentsProxyMarshaler marshaler = new ComponentsProxyMarshaler(sessionId, componentsProxyFactory);
        return request(new CoreRequest<ComponentsProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateComponentsProxyRequest request = new CreateComponentsProxyRequest();
                request.propName = propName;
                request.graphName = graphName;
                request.numComponents = numComponents;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPONENTS_PROXIES_SELF.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * A null entityType leaves the request's own default for that field. labelFlag, graph name and
     * property name are always set.
     */
    @Override
    public <T> PgxFuture<PropertyProxy<T>> getPropertyProxy(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final boolean labelFlag) {
        PropertyProxyMarshaler<T> marshaler = new PropertyProxyMarshaler<>(sessionId, centralityResultFactory);
        return request(new CoreRequest<PropertyProxy<T>>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final CreatePropertyProxyRequest request = new CreatePropertyProxyRequest();
                if (entityType != null) {
                    request.entityType = entityType;
                }
                request.labelFlag = labelFlag;
                request.graphName = graphName;
                request.propName = propertyName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_PROXIES_SELF.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * Path between two vertices. The source and destination are wrapped as IdTypedObject so their
     * id type travels with them, and costName, parentName and parentEdgeName name the inputs.
     */
    @Override
    public PgxFuture<PathProxy> getPathProxy(final String sessionId, final String graphName, final Object src,
            final Object dst, final String costName, final String parentName, final String parentEdgeName) {
        return request(new CoreRequest<PathProxy>(sessionId, Marshalers.PATH_PROXY_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PathProxyRequest pathProxyRequest = new PathProxyRequest();
                pathProxyRequest.src = new IdTypedObject(src);
                pathProxyRequest.dst = new IdTypedObject(dst);
                pathProxyRequest.costName = costName;
                pathProxyRequest.parentName = parentName;
                pathProxyRequest.parentEdgeName = parentEdgeName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPUTE_PATH.generateUrl(baseUri, graphName), pathProxyRequest);
            }
        });
    }

    /**
     * Builds a path from existing node and edge sequences by name. fromSequence lets the server
     * tell this request from the source and destination form, since both use COMPUTE_PATH.
     */
    @Override
    public PgxFuture<PathProxy> getPathProxy(final String sessionId, final String graphName,
            final String nodeSeqName, final String edgeSeqName) {
        return request(new CoreRequest<PathProxy>(sessionId, Marshalers.PATH_PROXY_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PathProxyRequest pathProxyRequest = new PathProxyRequest();
                pathProxyRequest.nodeSeqName = nodeSeqName;
                pathProxyRequest.edgeSeqName = edgeSeqName;
                pathProxyRequest.fromSequence = true;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPUTE_PATH.generateUrl(baseUri, graphName), pathProxyRequest);
            }
        });
    }

    /**
     * Unlike getPathProxy, the graph name goes in the body and the endpoint is the shared
     * all-paths proxies resource. The reply is decoded into an AllPathsProxy.
     */
    @Override
    public PgxFuture<AllPathsProxy> getAllPathsProxy(final String sessionId, final String graphName, final Object src,
            final String costName, final String distName, final String parentName, final String parentEdgeName) {
        AllPathsProxyMarshaler marshaler = new AllPathsProxyMarshaler(sessionId, allPathsProxyFactory);
        return request(new CoreRequest<AllPathsProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                AllPathsProxyRequest pathProxyRequest = new AllPathsProxyRequest();
                pathProxyRequest.src = new IdTypedObject(src);
                pathProxyRequest.costName = costName;
                pathProxyRequest.distName = distName;
                pathProxyRequest.parentName = parentName;
                pathProxyRequest.parentEdgeName = parentEdgeName;
                pathProxyRequest.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.ALLPATH_PROXIES_SELF.generateUrl(baseUri), pathProxyRequest);
            }
        });
    }

    /**
     * POSTs the collection name and decodes the reply into a CollectionProxy bound to this
     * session.
     */
    @Override
    public PgxFuture<CollectionProxy> getCollectionProxy(final String sessionId, final String colName) {
        CollectionProxyMarshaler marshaler = new CollectionProxyMarshaler(sessionId, collectionProxyFactory);
        return request(new CoreRequest<CollectionProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateCollectionProxyRequest request = new CreateCollectionProxyRequest();
                request.collectionName = colName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_PROXIES_SELF.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * Asks for a proxy over one component of a stored components result, addressed by namespace
     * and numeric id. isComponentCollection marks this form.
     */
    @Override
    public PgxFuture<CollectionProxy> getComponentCollectionProxy(final String sessionId,
            final String collectionNamespace, final long id) {
        CollectionProxyMarshaler marshaler = new CollectionProxyMarshaler(sessionId, collectionProxyFactory);
        return request(new CoreRequest<CollectionProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateCollectionProxyRequest request = new CreateCollectionProxyRequest();
                request.isComponentCollection = true;
                request.collectionNamespace = collectionNamespace;
                request.id = id;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_PROXIES_SELF.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * Creates a new collection copying one component. fromComponent, the component id and the
     * storage namespace replace the type and element fields set by the other creation forms.
     */
    @Override
    public PgxFuture<CollectionInfo> createCollectionFromComponent(final String sessionId, final String namespace,
            final long id, final String newName) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {
            @Override
            URI request(Executor httpExecutor) throws IOException, ExecutionException, InterruptedException,
                    RequestPendingException {
                final CreateCollectionRequest createCollectionRequest = new CreateCollectionRequest();
                createCollectionRequest.collectionName = newName;
                createCollectionRequest.fromComponent = true;
                createCollectionRequest.componentId = id;
                createCollectionRequest.componentStorageName = namespace;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.COLLECTIONS_SELF.generateUrl(baseUri),
                        createCollectionRequest);
            }
        });
    }

    /**
     * POSTs the element and decodes the reply as a Boolean.
     */
    @Override
    public <E> PgxFuture<Boolean> containsElement(final String sessionId, final String collectionName,
            final E element) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {

            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                final ContainsElementRequest containsElementRequest = new ContainsElementRequest();
                containsElementRequest.element = element;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_CONTAINS.generateUrl(baseUri, collectionName), containsElementRequest);
            }
        });
    }

    /**
     * Membership test on one component. Both the namespace and the id, as decimal text, go in the
     * path, and the element goes in the body.
     */
    @Override
    public <E> PgxFuture<Boolean> containsElementWrappedCollection(String sessionId, String collectionNamespace,
            long id, E element) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                final ContainsElementRequest containsElementRequest = new ContainsElementRequest();
                containsElementRequest.element = element;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMPONENT_CONTAINS.generateUrl(baseUri, collectionNamespace, String.valueOf(id)),
                        containsElementRequest);
            }
        });
    }

    /**
     * GET on the collections endpoint filtered by the graphName query parameter. The reply is
     * decoded as a List of CollectionInfo.
     */
    @Override
    public PgxFuture<Collection<CollectionInfo>> getCollections(final String sessionId, final String graphName) {
        final GenericCollectionMarshaler<CollectionInfo> collectionInfoMarshaler = new GenericCollectionMarshaler<CollectionInfo>(
                List.class, CollectionInfo.class);
        return request(new CoreRequest<Collection<CollectionInfo>>(sessionId, collectionInfoMarshaler) {

            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.COLLECTIONS_SELF.generateUrl(baseUri),
                        "graphName", graphName);
            }
        });
    }

    /**
     * GET for one collection's info, with graphName as a query parameter.
     */
    @Override
    public PgxFuture<CollectionInfo> getCollection(final String sessionId, final String collectionName,
            final String graphName) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.COLLECTION_INFO_SELF
                        .generateUrl(baseUri, collectionName), "graphName", graphName);
            }
        });
    }

    /**
     * Sends the property names to carry over, the sort direction, the choice of out- or in-degree,
     * and inPlace with the new graph name. The reply is the resulting Graph.
     */
    @Override
    public PgxFuture<Graph> sortByDegree(final String sessionId, final String graphName,
            final Collection<String> nodePropNames, final Collection<String> edgePropNames, final boolean ascending,
            final boolean useOutDegree, final boolean inPlace, final String newGraphName) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final SortByDegreeRequest sortByDegreeRequest = new SortByDegreeRequest();
                sortByDegreeRequest.nodePropNames = nodePropNames;
                sortByDegreeRequest.edgePropNames = edgePropNames;
                sortByDegreeRequest.ascending = ascending;
                sortByDegreeRequest.useOutDegree = useOutDegree;
                sortByDegreeRequest.inPlace = inPlace;
                sortByDegreeRequest.newGraphName = newGraphName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.SORT_BY_DEGREE.generateUrl(baseUri, graphName), sortByDegreeRequest);
            }
        });
    }

    /**
     * createUndirectedGraph, createTransposedGraph and simplifyGraph send the same
     * MutateGraphRequest, filled by initMutationStrategy, and differ only in endpoint. This one
     * uses UNDIRECT.
     */
    @Override
    public PgxFuture<Graph> createUndirectedGraph(final String sessionId, final String graphName,
            final MutationStrategy mutationStrategy) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final MutateGraphRequest undirectGraphRequest = new MutateGraphRequest();
                undirectGraphRequest.initMutationStrategy(mutationStrategy);
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.UNDIRECT.generateUrl(baseUri, graphName), undirectGraphRequest);
            }
        });
    }

    /**
     * Sends no request. The returned future is already completed exceptionally with a
     * NotImplementedException, so callers see the failure on get or join.
     */
    @Override
    public PgxFuture<Graph> createHeterogeneousGraph(final String sessionId, final String graphName,
            final HeterogenizeStrategy heterogenizeStrategy) {
        final String message = "Heterogeneizing graphs remotely is not currently supported";
        final NotImplementedException exception = new NotImplementedException(message);
        final PgxFuture<Graph> breach = PgxFuture.exceptionallyCompletedFuture(exception);
        return breach;
    }

    /**
     * Posts to the TRANSPOSE endpoint with the mutation strategy.
     */
    @Override
    public PgxFuture<Graph> createTransposedGraph(final String sessionId, final String graphName,
            final MutationStrategy mutationStrategy) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final MutateGraphRequest transposeGraphRequest = new MutateGraphRequest();
                transposeGraphRequest.initMutationStrategy(mutationStrategy);
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.TRANSPOSE.generateUrl(baseUri, graphName), transposeGraphRequest);
            }
        });
    }

    /**
     * Posts to the SIMPLIFY endpoint with the mutation strategy.
     */
    @Override
    public PgxFuture<Graph> simplifyGraph(final String sessionId, final String graphName,
            final MutationStrategy mutationStrategy) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final MutateGraphRequest simplifyRequest = new MutateGraphRequest();
                simplifyRequest.initMutationStrategy(mutationStrategy);
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.SIMPLIFY.generateUrl(baseUri, graphName),
                        simplifyRequest);
            }
        });
    }

    /**
     * Bipartite subgraph from a named left-hand vertex set. fromLeftSet selects this mode at the
     * shared endpoint, and isLeftPropName names the property that marks left vertices.
     */
    @Override
    public PgxFuture<Graph> createBipartiteSubgraphFromLeftSet(final String sessionId, final String graphName,
            final Collection<String> nodePropNames, final Collection<String> edgePropNames, final String nodeSetName,
            final String newGraphName, final String isLeftPropName) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateBipartiteSubgraphRequest bipartiteGraphRequest = new CreateBipartiteSubgraphRequest();
                bipartiteGraphRequest.nodePropNames = nodePropNames;
                bipartiteGraphRequest.edgePropNames = edgePropNames;
                bipartiteGraphRequest.nodeSetName = nodeSetName;
                bipartiteGraphRequest.isLeftPropName = isLeftPropName;
                bipartiteGraphRequest.newGraphName = newGraphName;
                bipartiteGraphRequest.fromLeftSet = true;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.BIPARTITE_SUBGRAPHS.generateUrl(baseUri, graphName), bipartiteGraphRequest);
            }
        });
    }

    /**
     * Bipartite subgraph chosen by in-degree. It uses the same endpoint and request type as the
     * left-set form but sets fromInDegree and inPlace instead of nodeSetName.
     */
    @Override
    public PgxFuture<Graph> createBipartiteSubgraphFromInDegree(final String sessionId, final String graphName,
            final Collection<String> nodePropNames, final Collection<String> edgePropNames,
            final String newGraphName, final String isLeftPropName, final boolean inPlace) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateBipartiteSubgraphRequest bipartiteGraphRequest = new CreateBipartiteSubgraphRequest();
                bipartiteGraphRequest.nodePropNames = nodePropNames;
                bipartiteGraphRequest.edgePropNames = edgePropNames;
                bipartiteGraphRequest.isLeftPropName = isLeftPropName;
                bipartiteGraphRequest.newGraphName = newGraphName;
                bipartiteGraphRequest.inPlace = inPlace;
                bipartiteGraphRequest.fromInDegree = true;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.BIPARTITE_SUBGRAPHS.generateUrl(baseUri, graphName), bipartiteGraphRequest);
            }
        });
    }

    /**
     * Posts the filter, the property names to keep and the new name. The reply is the filtered
     * subgraph.
     */
    @Override
    public PgxFuture<Graph> createSubgraphFromFilter(final String sessionId, final String graphName,
            final Collection<String> nodePropNames, final Collection<String> edgePropNames,
            final GraphFilter graphFilter, final String newGraphName) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateSubgraphFromFilterRequest subgraphRequest = new CreateSubgraphFromFilterRequest();
                subgraphRequest.nodePropNames = nodePropNames;
                subgraphRequest.edgePropNames = edgePropNames;
                subgraphRequest.graphFilter = graphFilter;
                subgraphRequest.newGraphName = newGraphName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.FROM_FILTER_SUBGRAPHS.generateUrl(baseUri, graphName), subgraphRequest);
            }
        });
    }

    /**
     * Clone through a plain MutateRequest holding the property names to copy and the new graph
     * name.
     */
    @Override
    public PgxFuture<Graph> cloneGraph(final String sessionId, final String graphName,
            final Collection<String> nodePropNames, final Collection<String> edgePropNames,
            final String newGraphName) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final MutateRequest cloneRequest = new MutateRequest();
                cloneRequest.nodePropNames = nodePropNames;
                cloneRequest.edgePropNames = edgePropNames;
                cloneRequest.newGraphName = newGraphName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.CLONE.generateUrl(baseUri, graphName), cloneRequest);
            }
        });
    }

    /**
     * The marshaler is chosen before the request: an EDGE entity type decodes the reply as Edge,
     * and any other type as Vertex. The caller's V must match that class, because the raw
     * GenericMarshaler is not checked.
     */
    @Override
    public <ID, V> PgxFuture<V> getRandomEntity(final String sessionId, final String graphName,
            final EntityType entityType) {
        final Marshaler<V> marshaler;
        if (entityType.equals(EntityType.EDGE)) {
            marshaler = new GenericMarshaler(Edge.class);
        } else {
            marshaler = new GenericMarshaler(Vertex.class);
        }
        return request(new CoreRequest<V>(sessionId, marshaler) {

            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                final List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("entityType", entityType.name()));

                return RemoteUtils.get(httpExecutor, LinkTemplate.RANDOM_ENTITY.generateUrl(baseUri, graphName),
                        queryParams);
            }
        });
    }

    /**
     * The vertex key goes in the path through toString(), and the direction and vertex id type go
     * as query parameters. The reply is decoded as a List of Edge.
     */
    private PgxFuture<Collection<Edge>> getEdges(final String sessionId, final String graphName, final Object node,
            final Direction direction, final IdType vertexIdType) {
        final GenericCollectionMarshaler<Edge> genericMarshaler = new GenericCollectionMarshaler<>(List.class,
                Edge.class);
        return request(new CoreRequest<Collection<Edge>>(sessionId, genericMarshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("direction", direction.toString()));
                queryParams.add(new BasicNameValuePair("idType", vertexIdType.name()));

                return RemoteUtils.get(httpExecutor, LinkTemplate.CONNECTED_EDGES.generateUrl(
                        baseUri, graphName, node.toString()), queryParams);
            }
        });
    }

    /**
     * Shares the query parameters with getEdges. The caller supplies the full URL, and the count
     * is decoded by a LongMarshaler.
     */
    private PgxFuture<Long> getEdgeCount(final String sessionId, final String graphName, final Object node,
            final Direction direction, final String url, final IdType vertexIdType) {
        final LongMarshaler marshaler = new LongMarshaler();
        return request(new CoreRequest<Long>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("direction", direction.toString()));
                queryParams.add(new BasicNameValuePair("idType", vertexIdType.name()));

                return RemoteUtils.get(httpExecutor, url, queryParams);
            }
        });
    }

    /**
     * Generic vertex lookup: the caller supplies the URL, and the direction and id type go as
     * query parameters. The reply is decoded as a List of Vertex.
     */
    private PgxFuture<Collection<Vertex>> getEntities(final String sessionId, final String graphName,
            final Object node, final Direction direction, final String url, final IdType vertexIdType) {
        final GenericCollectionMarshaler genericMarshaler = new GenericCollectionMarshaler<>(List.class, Vertex.class);
        return request(new CoreRequest<Collection<Vertex>>(sessionId, genericMarshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("direction", direction.toString()));
                queryParams.add(new BasicNameValuePair("idType", vertexIdType.name()));

                return RemoteUtils.get(httpExecutor, url, queryParams);
            }
        });
    }

    /**
     * Wraps the vertex list in the left side of the Either. The right side, a raw id iterable, is
     * never produced here.
     */
    @Override
    public PgxFuture<Either<Collection<Vertex>, Iterable<Object>>> getNeighbors(String sessionId, String graphName,
            Object node, Direction direction, IdType vertexIdType) {
        return getEntities(sessionId, graphName, node, direction,
                LinkTemplate.VERTEX_NEIGHBORS.generateUrl(baseUri, graphName, node.toString()), vertexIdType)
                        .thenApply(Either::left);
    }

    /**
     * Uses IdType.LONG for the vertex id type and wraps the edge list in the left side of the
     * Either.
     */
    @Override
    public PgxFuture<Either<Collection<Edge>, PrimitiveIterator.OfLong>> getEdges(String sessionId, String graphName,
            Object node, Direction direction) {
        return this.getEdges(sessionId, graphName, node, direction, IdType.LONG).thenApply(Either::left);
    }

    /**
     * Counts edges at the EDGE_COUNT endpoint with IdType.LONG, the same fixed id type as
     * getEdges.
     */
    @Override
    public PgxFuture<Long> getEdgeCount(String sessionId, String graphName, Object node, Direction direction) {
        return this.getEdgeCount(sessionId, graphName, node, direction,
                LinkTemplate.EDGE_COUNT.generateUrl(baseUri, graphName, node.toString()), IdType.LONG);
    }

    /**
     * The key is sent through toString(), with its entity type and id type, as query parameters.
     * The reply is a Boolean.
     */
    @Override
    public PgxFuture<Boolean> exists(final String sessionId, final String graphName, final EntityType entityType,
            final IdType idType, final Object key) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("entityType", entityType.name()));
                queryParams.add(new BasicNameValuePair("idType", idType.name()));
                queryParams.add(new BasicNameValuePair("key", key.toString()));
                return RemoteUtils.get(httpExecutor, LinkTemplate.EXISTS.generateUrl(baseUri, graphName), queryParams);
            }
        });
    }

    /**
     * VERTEX and EDGE go to the private lookups. Any other constant throws
     * IllegalEnumConstantException from this call itself rather than through the future.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <ID, V> PgxFuture<V> getEntity(final String sessionId, final String graphName, final EntityType entityType,
            final IdType idType, final Object key) {
        switch (entityType) {
        case VERTEX:
            return (PgxFuture<V>) getVertex(sessionId, graphName, idType, key);
        case EDGE:
            return (PgxFuture<V>) getEdge(sessionId, graphName, key);
        default:
            throw new IllegalEnumConstantException(entityType);
        }
    }

    /**
     * The id type is sent as its key in upper case. Locale.ROOT keeps the case mapping independent
     * of the default locale, so the name does not change under a locale with different casing
     * rules.
     */
    private PgxFuture<Vertex> getVertex(final String sessionId, final String graphName, final IdType idType,
            final Object key) {
        return request(new CoreRequest<Vertex>(sessionId, new GenericMarshaler<>(Vertex.class)) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.VERTEX_SELF.generateUrl(baseUri, graphName, String
                        .valueOf(key)), "idType", idType.toKey().toUpperCase(Locale.ROOT));
            }
        });
    }

    /**
     * Edges are fetched by key alone, with no id type parameter, unlike getVertex.
     */
    private PgxFuture<Edge> getEdge(final String sessionId, final String graphName, final Object key) {
        return request(new CoreRequest<Edge>(sessionId, new GenericMarshaler<>(Edge.class)) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.EDGE_SELF.generateUrl(baseUri, graphName, String
                        .valueOf(key)));
            }
        });
    }

    /**
     * The id type is derived from the key's runtime class, so a Long key and a String key yield
     * different idType parameters. A raw ValueMarshaler decodes the reply as a PropertyValue.
     */
    @SuppressWarnings("unchecked")
    @Override
    public PgxFuture<PropertyValue> getPropertyValue(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final Object key) {
        ValueMarshaler marshaler = new ValueMarshaler();
        return request(new CoreRequest<PropertyValue>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("entityType", entityType.name()));
                queryParams.add(new BasicNameValuePair("idType", IdType.getTypeFor(key.getClass()).name()));
                return RemoteUtils.get(httpExecutor, LinkTemplate.PROPERTY_VALUE_SELF.generateUrl(baseUri, graphName,
                        propertyName, String.valueOf(key)), queryParams);
            }
        });
    }

    /**
     * Sends the program code with the parallel, verbose and overwrite flags and the list of
     * optimizations to disable. The reply is decoded as a CompilationResult.
     */
    @Override
    public PgxFuture<CompilationResult> createAnalysis(final String sessionId, final String code,
            final boolean parallel, final List<GmCompilerOptimization> disabledOptimizations, final boolean verbose,
            final boolean overwrite) {
        return request(new CoreRequest<CompilationResult>(sessionId, Marshalers.COMPILATION_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                CreateAnalysisRequest analysisRequest = new CreateAnalysisRequest();
                analysisRequest.code = code;
                analysisRequest.parallel = parallel;
                analysisRequest.disabledOptimizations = disabledOptimizations;
                analysisRequest.verbose = verbose;
                analysisRequest.overwrite = overwrite;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.COMPILE_PROGRAM.generateUrl(baseUri),
                        analysisRequest);
            }
        });
    }

    /**
     * GET of the ids of the compiled analyses. The reply is decoded as a String set.
     */
    @Override
    public PgxFuture<Set<String>> getAvailableAnalysisIds(final String sessionId) {
        return request(new CoreRequest<Set<String>>(sessionId, Marshalers.STRING_SET_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.ANALYSES_IDS_SELF.generateUrl(baseUri));
            }
        });
    }

    /**
     * GET whose reply is decoded as a List of compiled program metadata, through a raw generic
     * marshaler.
     */
    @Override
    public PgxFuture<Collection<CompiledProgramMetaData>> getAvailableAnalyses(final String sessionId) {
        final GenericCollectionMarshaler marshaler = new GenericCollectionMarshaler<>(List.class,
                CompiledProgramMetaData.class);
        return request(new CoreRequest<Collection<CompiledProgramMetaData>>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.ANALYSES_SELF.generateUrl(baseUri));
            }
        });
    }

    /**
     * GET for one analysis's metadata, addressed by id.
     */
    @Override
    public PgxFuture<CompiledProgramMetaData> getAnalysisMetaData(final String sessionId, final String analysisId) {
        return request(new CoreRequest<CompiledProgramMetaData>(sessionId,
                Marshalers.COMPILED_PROGRAM_META_DATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.ANALYSIS_SELF.generateUrl(baseUri, analysisId));
            }
        });
    }

    /**
     * DELETE on the same ANALYSIS_SELF resource used for metadata lookup, with ignoreNotFound as a
     * parameter.
     */
    @Override
    public PgxFuture<Void> destroyAnalysis(final String sessionId, final String analysisName,
            final boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.ANALYSIS_SELF.generateUrl(baseUri, analysisName), "ignoreNotFound",
                        String.valueOf(ignoreNotFound));
            }
        });
    }

    /**
     * The expected return class is used twice: the marshaler decodes the reply with it, and the
     * body carries its ReturnType so the server can shape its answer. The arguments and workload
     * characteristics are posted as given.
     */
    @Override
    public <T> PgxFuture<AnalysisResult<T>> runAnalysis(final String sessionId, final String analysisId,
            final Argument[] args, final Class<T> expectedReturnType,
            final WorkloadCharacteristicSet additionalWorkloadCharacteristics) {
        final InvocationResultMarshaler<T> marshaler = new InvocationResultMarshaler<>(expectedReturnType);
        return request(new CoreRequest<AnalysisResult<T>>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final RunAnalysisRequest analysisRequest = new RunAnalysisRequest();

                analysisRequest.args = args;
                analysisRequest.workloadCharacteristics = additionalWorkloadCharacteristics;
                analysisRequest.expectedReturnType = ReturnType.getTypeFor(expectedReturnType);

                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.ANALYSIS_RUN.generateUrl(baseUri, analysisId), analysisRequest);
            }
        });
    }

    /**
     * DELETE on the graph. The retention is sent through String.valueOf, so a null retention
     * becomes the text "null".
     */
    @Override
    public PgxFuture<Void> destroyGraphWithProperties(final String sessionId, final String graphName,
            final boolean ignoreNotFound, final PgxGraph.Retention retention) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final ArrayList<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("ignoreNotFound", String.valueOf(ignoreNotFound)));
                params.add(new BasicNameValuePair("retention", String.valueOf(retention)));
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.GRAPH_SELF.generateUrl(baseUri, graphName), params);
            }
        });
    }

    /**
     * entityType is added as a query parameter only when it is non-null. ignoreNotFound is sent in
     * every case.
     */
    @Override
    public PgxFuture<Void> destroyProperty(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final ArrayList<NameValuePair> params = new ArrayList<>();
                if (entityType != null) {
                    params.add(new BasicNameValuePair("entityType", entityType.name()));
                }
                params.add(new BasicNameValuePair("ignoreNotFound", String.valueOf(ignoreNotFound)));
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_SELF.generateUrl(baseUri, graphName, propertyName), params);
            }
        });
    }

    /**
     * DELETE on the collection's info resource, with ignoreNotFound as a parameter.
     */
    @Override
    public PgxFuture<Void> destroyCollection(final String sessionId, final String colName,
            final boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_INFO_SELF.generateUrl(baseUri, colName), "ignoreNotFound",
                        String.valueOf(ignoreNotFound));
            }

        });
    }

    /**
     * Removes a whole component storage by namespace, not a single component.
     */
    @Override
    public PgxFuture<Void> destroyWrappedCollection(String sessionId, String collectionNamespace,
            boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.COMPONENT_STORAGE_SELF.generateUrl(baseUri, collectionNamespace), "ignoreNotFound",
                        String.valueOf(ignoreNotFound));
            };
        });
    }

    /**
     * DELETE on the map resource, with ignoreNotFound as a parameter.
     */
    @Override
    public PgxFuture<Void> destroyMap(final String sessionId, final String mapName, final boolean ignoreNotFound) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken, LinkTemplate.MAP_SELF.generateUrl(baseUri, mapName),
                        "ignoreNotFound", String.valueOf(ignoreNotFound));
            }
        });
    }

    /**
     * The lock on this object is held only while the request is built and passed to execute.
     * Whether that also covers the server round trip depends on execute.
     */
    @Override
    public synchronized PgxFuture<Void> storeGraphWithProperties(final String sessionId, final String graphName,
            final GraphConfig targetConfig, final boolean overwrite) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final StoreGraphRequest storeGraphRequest = new StoreGraphRequest();
                storeGraphRequest.graphConfig = targetConfig;
                storeGraphRequest.overwrite = overwrite;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.STORE.generateUrl(baseUri, graphName),
                        storeGraphRequest);
            }
        });
    }

    /**
     * cloneProperty and renameProperty share MovePropertyRequest. Cloning POSTs to PROPERTY_CLONE
     * and decodes the new Property from the reply.
     */
    @Override
    public PgxFuture<Property> cloneProperty(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final String name) {
        return request(new CoreRequest<Property>(sessionId, Marshalers.PROPERTY_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final MovePropertyRequest movePropertyRequest = new MovePropertyRequest();
                movePropertyRequest.entityType = entityType;
                movePropertyRequest.newName = name;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_CLONE.generateUrl(baseUri, graphName, propertyName), movePropertyRequest);
            }
        });
    }

    /**
     * Renames the property with a PUT on its PROPERTY_NAME resource. The reply carries no value.
     */
    @Override
    public PgxFuture<Void> renameProperty(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final String newName) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final MovePropertyRequest movePropertyRequest = new MovePropertyRequest();
                movePropertyRequest.entityType = entityType;
                movePropertyRequest.newName = newName;
                return RemoteUtils.put(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_NAME.generateUrl(baseUri, graphName, propertyName), movePropertyRequest);
            }
        });
    }

    /**
     * Wraps the value with a null key, so it stands for every entity of the given type. The
     * request is sent as a PUT.
     */
    @Override
    public <V> PgxFuture<Void> fillProperty(final String sessionId, final String graphName, final String propertyName,
            final V value, final EntityType entityType) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final FillPropertyRequest fillPropertyRequest = new FillPropertyRequest();
                fillPropertyRequest.entityType = entityType;
                fillPropertyRequest.value = PropertyValue.wrap(null, value);
                return RemoteUtils.put(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_FILL.generateUrl(baseUri, graphName, propertyName), fillPropertyRequest);
            }
        });
    }

    /**
     * Posts the entity type and name prefix. The reply is decoded as a list of the Property
     * objects created.
     */
    @Override
    public PgxFuture<List<Property>> expand(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final String namePrefix) {
        return request(new CoreRequest<List<Property>>(sessionId, Marshalers.PROPERTY_LIST_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final ExpandPropertyRequest expandRequest = new ExpandPropertyRequest();
                expandRequest.entityType = entityType;
                expandRequest.namePrefix = namePrefix;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_EXPAND.generateUrl(baseUri, graphName, propertyName), expandRequest);
            }
        });
    }

    /**
     * Posts the list of property names to merge and the target name. The reply is the combined
     * Property.
     */
    @Override
    public PgxFuture<Property> combine(final String sessionId, final String graphName, final EntityType type,
            final List<String> propertyNames, final String name) {
        return request(new CoreRequest<Property>(sessionId, Marshalers.PROPERTY_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CombinePropertyRequest combineRequest = new CombinePropertyRequest();
                combineRequest.entityType = type;
                combineRequest.name = name;
                combineRequest.propertyNames = propertyNames;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COMBINE_PROPERTIES.generateUrl(baseUri, graphName), combineRequest);
            }
        });
    }

    /**
     * A null map is treated as empty, so a call with only a default still sends one request. With
     * a batch size of 1000 and 1000 or fewer entries, one PATCH carries all values plus the
     * default.
     */
    @Override
    public <V> PgxFuture<Void> setProperty(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType, final Map<Object, V> givenValues,
            final V defaultVal) {
        final Map<Object, V> values = (givenValues == null) ? Collections.emptyMap() : givenValues;

        final int uploadBatchSize = context.getConfig().getUploadBatchSize();

        // If we don't have more than uploadBatchSize entities we can complete via
        // a single request
        if (values.size() <= uploadBatchSize) {
            return uploadPropertyBatch(sessionId, graphName, propertyName, values, entityType, defaultVal);
        }

        // Large uploads run sequentially on the executor service. Each step is awaited with get()
        // before the next begins, so a failed batch ends the loop and fails the returned future.
        return asyncRequest(() -> {
            // The default is applied once, up front, through fillProperty, because the batches
            // below send a null default.
            if (defaultVal != null) {
                fillProperty(sessionId, graphName, propertyName, defaultVal, entityType).get();
            }

            // With batch size 1000 and 2500 entries, this sends chunks of 1000, 1000 and 500. The
            // chunk map is read inside the request callback, so it is cleared only after get()
            // returns.
            Iterator<Map.Entry<Object, V>> it = values.entrySet().iterator();
            Map<Object, V> chunk = new HashMap<>(uploadBatchSize);
            while (it.hasNext()) {
                while (it.hasNext() && chunk.size() < uploadBatchSize) {
                    Map.Entry<Object, V> entry = it.next();
                    chunk.put(entry.getKey(), entry.getValue());
                }
                uploadPropertyBatch(sessionId, graphName, propertyName, chunk, entityType, null).get();
                chunk.clear();
            }
            return null;
        });
    }

    /**
     * Builds one PATCH. Each map entry becomes a PropertyValue keyed by its map key, and the
     * default is wrapped with a null key. The map is read when the callback runs, not when this
     * method is called.
     */
    private <V> PgxFuture<Void> uploadPropertyBatch(final String sessionId, final String graphName,
            final String propertyName, final Map<Object, V> values, final EntityType entityType,
            final V defaultVal) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final PropertyValuesPatchRequest request = new PropertyValuesPatchRequest();
                request.entityType = entityType;
                List<PropertyValue> items = new ArrayList<>();
                values.forEach((key, value) -> items.add(PropertyValue.wrap(key, value)));
                request.defaultValue = PropertyValue.wrap(null, defaultVal);
                request.items = items;
                return RemoteUtils.patch(httpExecutor, csrfToken,
                        LinkTemplate.PROPERTY_VALUES.generateUrl(baseUri, graphName, propertyName), request);
            }
        });
    }

    /**
     * addAllToCollection and removeAllFromCollection differ only in the remove flag passed to
     * modifyCollection.
     */
    @Override
    public <E> PgxFuture<String> addAllToCollection(final String sessionId, final String colName,
            final Collection<E> source) {

        return modifyCollection(sessionId, colName, source, false);
    }

    @Override
    public <E> PgxFuture<String> removeAllFromCollection(final String sessionId, final String colName,
            final Collection<E> source) {

        return modifyCollection(sessionId, colName, source, true);
    }

    /**
     * Null input is treated as empty. Up to uploadBatchSize items go in one PATCH. Larger inputs
     * are split into awaited batches, and the future yields the String returned by the last batch.
     */
    private PgxFuture<String> modifyCollection(final String sessionId, final String colName,
            final Collection<?> givenSource, final boolean remove) {
        String url = LinkTemplate.COLLECTION_ELEMENTS.generateUrl(baseUri, colName);
        final Collection<?> source = (givenSource == null) ? Collections.emptyList() : givenSource;
        final int uploadBatchSize = context.getConfig().getUploadBatchSize();

        // If we don't have more than uploadBatchSize entities we can complete via
        // a single request
        if (source.size() <= uploadBatchSize) {
            return uploadModifyCollectionBatch(url, sessionId, colName, source, remove);
        }

        return asyncRequest(() -> {
            Iterator<?> sourceIterator = source.iterator();
            List<Object> sourceList = new ArrayList<>(uploadBatchSize);
            String lastResult = null;

            // With batch size 1000 and 2300 items, this sends batches of 1000, 1000 and 300.
            // sourceList is reused, so it is cleared only after each batch completes.
            while (sourceIterator.hasNext()) {
                while (sourceList.size() < uploadBatchSize && sourceIterator.hasNext()) {
                    Object item = sourceIterator.next();
                    sourceList.add(item);
                }
                lastResult = uploadModifyCollectionBatch(url, sessionId, colName, sourceList, remove).get();
                sourceList.clear();
            }
            return lastResult;
        });
    }

    /**
     * Items are serialized to JSON text inside the callback. The value type is taken from the
     * first element's class; for an empty batch it stays null.
     */
    private PgxFuture<String> uploadModifyCollectionBatch(final String url, final String sessionId,
            final String colName, final Collection<?> items, final boolean remove) {

        return request(new CoreRequest<String>(sessionId, Marshalers.STRING_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final ModifyCollectionRequest request = new ModifyCollectionRequest();
                request.values = JsonUtil.toJson(items);
                PropertyType valueType = null;
                if (items.size() > 0) {
                    final Object firstElement = items.iterator().next();
                    valueType = PropertyType.getTypeFor(firstElement.getClass());
                }
                request.valueType = valueType;
                request.remove = remove;
                String fullUrl = LinkTemplate.COLLECTION_ELEMENTS.generateUrl(baseUri, colName);
                return RemoteUtils.patch(httpExecutor, csrfToken, fullUrl, request);
            }
        });
    }

    /**
     * DELETE on the collection's elements resource. The reply is decoded as a String.
     */
    @Override
    public PgxFuture<String> clearCollection(final String sessionId, final String collectionName) {
        return request(new CoreRequest<String>(sessionId, Marshalers.STRING_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_ELEMENTS.generateUrl(baseUri, collectionName));
            }
        });
    }

    /**
     * Posts the new name to the clone endpoint. The reply describes the copied collection.
     */
    @Override
    public PgxFuture<CollectionInfo> cloneCollection(final String sessionId, final String collectionName,
            final String newName) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                final CloneCollectionRequest collectionRequest = new CloneCollectionRequest();
                collectionRequest.newCollectionName = newName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_CLONE.generateUrl(baseUri, collectionName), collectionRequest);
            }
        });
    }

    /**
     * Same request type as cloneCollection, sent to COLLECTION_TO_MUTABLE. The reply describes the
     * mutable copy under the new name.
     */
    @Override
    public PgxFuture<CollectionInfo> toMutableCollection(final String sessionId, final String collectionName,
            final String newName) {
        return request(new CoreRequest<CollectionInfo>(sessionId, Marshalers.COLLECTION_INFO_MARSHALER) {

            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                final CloneCollectionRequest collectionRequest = new CloneCollectionRequest();
                collectionRequest.newCollectionName = newName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.COLLECTION_TO_MUTABLE.generateUrl(baseUri, collectionName), collectionRequest);
            }
        });
    }

    /**
     * GET whose reply is decoded as a Boolean mutability flag.
     */
    @Override
    public PgxFuture<Boolean> isCollectionMutable(final String sessionId, final String collectionName) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {

            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.COLLECTION_IS_MUTABLE
                        .generateUrl(baseUri, collectionName));
            }
        });
    }

    /**
     * POSTs the map name. The marshaler uses the map proxy factory, so the reply becomes a
     * MapProxy bound to this session.
     */
    @Override
    public <K, V> PgxFuture<MapProxy<K, V>> getMapProxy(final String sessionId, final String mapName) {
        MapProxyMarshaler<K, V> marshaler = new MapProxyMarshaler<>(sessionId, mapProxyFactory);
        return request(new CoreRequest<MapProxy<K, V>>(sessionId, marshaler) {

            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateMapProxyRequest request = new CreateMapProxyRequest();
                request.mapName = mapName;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.MAP_PROXIES_SELF.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * The parameter e is passed unchanged to the server in the request's e field, next to the
     * property names to keep and the new graph name.
     */
    @Override
    public PgxFuture<Graph> createSparsifiedSubgraph(final String sessionId, final String graphName,
            final Collection<String> nodePropNames, final Collection<String> edgePropNames, final double e,
            final String newGraphName) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final CreateSparsifiedSubgraphRequest subgraphRequest = new CreateSparsifiedSubgraphRequest();
                subgraphRequest.nodePropNames = nodePropNames;
                subgraphRequest.edgePropNames = edgePropNames;
                subgraphRequest.newGraphName = newGraphName;
                subgraphRequest.e = e;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.SPARSIFIED_SUBGRAPHS.generateUrl(baseUri, graphName), subgraphRequest);
            }
        });
    }

    /**
     * Removal is a PATCH whose body is the key wrapped in a PropertyTypedObject, so the key's type
     * travels with it. The reply is a Boolean.
     */
    @Override
    public PgxFuture<Boolean> removeMapEntry(final String sessionId, final String mapName, final Object key) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PropertyTypedObject mapEntryKey = new PropertyTypedObject(key);
                return RemoteUtils.patch(httpExecutor, csrfToken,
                        LinkTemplate.MAP_ENTRIES.generateUrl(baseUri, mapName), mapEntryKey);
            }
        });
    }

    /**
     * The key appears twice: as text in the path, through String.valueOf, and typed in the body
     * with the value. The raw CoreRequest lets the PropertyTypedObjectMarshaler's result come back
     * as an Object future.
     */
    @Override
    public PgxFuture<Object> setMapEntry(final String sessionId, final String mapName, final Object key,
            final Object value) {
        Marshaler<?> marshaler = new PropertyTypedObjectMarshaler();
        return request(new CoreRequest(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                return RemoteUtils.put(httpExecutor, csrfToken,
                        LinkTemplate.MAP_ENTRY_SELF.generateUrl(baseUri, mapName, String.valueOf(key)),
                        new TypedMapEntry(key, value));
            }
        });
    }

    /**
     * Turns the optional semantic into an option list with one entry, or an empty list when it is
     * null, and delegates to the option-list form.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> queryPgql(final String sessionId, final String graphName,
            final String pgqlString, final PatternMatchingSemantic patternMatchingSemantic) {

        List<PgqlOption> pgqlOptions;
        if (patternMatchingSemantic != null) {
            pgqlOptions = Collections.singletonList(
                    new PgqlOption.PgqlPatternMatchingSemanticOption(patternMatchingSemantic));
        } else {
            pgqlOptions = Collections.emptyList();
        }

        return queryPgql(sessionId, graphName, pgqlString, pgqlOptions);
    }

    /**
     * Graph-scoped query. The options are completed with client defaults once, outside the
     * callback. setPgqlRequestAccordingToQueryOptions then copies them into the request, which is
     * posted to the query endpoint.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> queryPgql(final String sessionId, final String graphName,
            final String pgqlString, final List<PgqlOption> pgqlOptions) {

        List<PgqlOption> finalPgqlOptions = PgqlOption.getClientPgqlOptionsWithDefaults(pgqlOptions);

        Marshaler<PgqlResultSetProxy> marshaler = new PgqlResultSetMarshaler(sessionId, pgqlResultSetFactory);
        return request(new CoreRequest<PgqlResultSetProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PgqlQueryRequest req = new PgqlQueryRequest();
                req.pgqlQuery = pgqlString;
                req.graphName = graphName;
                setPgqlRequestAccordingToQueryOptions(req, finalPgqlOptions);
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_RUN.generateUrl(baseUri), req);
            }
        });
    }

    /**
     * Passes null as the option list, leaving it to getClientPgqlOptionsWithDefaults in the next
     * overload.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> queryPgql(final String sessionId, final String pgqlString) {
        return queryPgql(sessionId, pgqlString, null);
    }

    /**
     * Session-level query: the same flow as the graph overload, but graphName is left unset on the
     * request.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> queryPgql(final String sessionId, final String pgqlString,
            final List<PgqlOption> pgqlOptions) {

        List<PgqlOption> finalPgqlOptions = PgqlOption.getClientPgqlOptionsWithDefaults(pgqlOptions);

        Marshaler<PgqlResultSetProxy> marshaler = new PgqlResultSetMarshaler(sessionId, pgqlResultSetFactory);
        return request(new CoreRequest<PgqlResultSetProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PgqlQueryRequest req = new PgqlQueryRequest();
                req.pgqlQuery = pgqlString;
                setPgqlRequestAccordingToQueryOptions(req, finalPgqlOptions);
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_RUN.generateUrl(baseUri), req);
            }
        });
    }

    /**
     * Applies each option in list order, so a later option of the same kind overwrites an earlier
     * one. Any option of another class throws IllegalStateException.
     */
    private static void setPgqlRequestAccordingToQueryOptions(PgqlQueryRequest req,
            List<PgqlOption> finalPgqlOptions) {
        for (final PgqlOption pgqlOption : finalPgqlOptions) {
            if (pgqlOption instanceof PgqlOption.PgqlPatternMatchingSemanticOption) {
                PgqlOption.PgqlPatternMatchingSemanticOption patternMatchingOption = (PgqlOption.PgqlPatternMatchingSemanticOption) pgqlOption;
                req.semantic = patternMatchingOption.getPatternMatchingSemantic().name();
            } else if (pgqlOption instanceof PgqlOption.PgqlSchemaStrictnessOption) {
                PgqlOption.PgqlSchemaStrictnessOption schemaStrictnessOption = (PgqlOption.PgqlSchemaStrictnessOption) pgqlOption;
                req.schemaStrictnessMode = schemaStrictnessOption.isStrictSchemaMode();
            } else {
                throw new IllegalStateException("Unknown PGQL option passed: " + pgqlOption);
            }
        }
        // Fields still unset get fallbacks: strict schema mode true, and HOMOMORPHISM as the
        // matching semantic. An empty option list therefore yields both defaults.
        if (req.schemaStrictnessMode == null) {
            req.schemaStrictnessMode = true;
        }
        if (req.semantic == null) {
            req.semantic = PatternMatchingSemantic.HOMOMORPHISM.name();
        }
    }

    /**
     * Posts the query text with its bind variables and the graph name. The reply is decoded into a
     * PreparedStatementProxy.
     */
    @Override
    public PgxFuture<PreparedStatementProxy> preparePgql(final String sessionId, final String graphName,
            final String pgqlString) {
        PreparedStatementMarshaler marshaler = new PreparedStatementMarshaler(sessionId, preparedStatementProxyFactory);
        return request(new CoreRequest<PreparedStatementProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PrepareStatementRequest request = new PrepareStatementRequest();
                request.queryWithBindVariables = pgqlString;
                request.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_PREPARE.generateUrl(baseUri),
                        request);
            }
        });
    }

    /**
     * Session-level prepare with no graph name; otherwise the same as the graph-scoped overload.
     */
    @Override
    public PgxFuture<PreparedStatementProxy> preparePgql(final String sessionId, final String pgqlString) {
        PreparedStatementMarshaler marshaler = new PreparedStatementMarshaler(sessionId, preparedStatementProxyFactory);
        return request(new CoreRequest<PreparedStatementProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PrepareStatementRequest request = new PrepareStatementRequest();
                request.queryWithBindVariables = pgqlString;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_PREPARE.generateUrl(baseUri),
                        request);
            }
        });
    }

    /**
     * The bind value array's runtime type must be BindValueImpl[], or the array cast throws
     * ClassCastException inside the request callback. The statement id goes in the path and the
     * graph name in the body.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> executePreparedStatement(final String sessionId, final String graphName,
            final String preparedStatementId, final BindValue[] bindValues) {
        Marshaler<PgqlResultSetProxy> marshaler = new PgqlResultSetMarshaler(sessionId, pgqlResultSetFactory);
        return request(new CoreRequest<PgqlResultSetProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                ExecutePreparedStatementRequest req = new ExecutePreparedStatementRequest();
                req.bindValues = (BindValueImpl[]) bindValues;
                req.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_PREPARED_STATEMENT_EXECUTE
                        .generateUrl(baseUri, preparedStatementId), req);
            }
        });
    }

    /**
     * Posts the query and graph name to the explain endpoint. The reply is decoded into an
     * Operation tree.
     */
    @Override
    public PgxFuture<Operation> explainPgql(final String sessionId, final String graphName,
            final String pgqlString) {
        Marshaler<Operation> marshaler = new PgqlExplainMarshaler();
        return request(new CoreRequest<Operation>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PgqlExplainRequest req = new PgqlExplainRequest();
                req.pgqlQuery = pgqlString;
                req.graphName = graphName;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_EXPLAIN.generateUrl(baseUri), req);
            }
        });
    }

    /**
     * Explain without a graph name; otherwise the same as the overload above.
     */
    @Override
    public PgxFuture<Operation> explainPgql(final String sessionId, final String pgqlString) {
        Marshaler<Operation> marshaler = new PgqlExplainMarshaler();
        return request(new CoreRequest<Operation>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                PgqlExplainRequest req = new PgqlExplainRequest();
                req.pgqlQuery = pgqlString;
                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.PGQL_EXPLAIN.generateUrl(baseUri), req);
            }
        });
    }

    /**
     * Reopens a proxy for an existing result set by posting its id.
     */
    @Override
    public PgxFuture<PgqlResultSetProxy> getPgqlResultSet(final String sessionId, final String resultSetId) {
        Marshaler<PgqlResultSetProxy> marshaler = new PgqlResultSetMarshaler(sessionId, pgqlResultSetFactory);
        return request(new CoreRequest<PgqlResultSetProxy>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                CreatePgqlResultProxyRequest request = new CreatePgqlResultProxyRequest();
                request.resultSetId = resultSetId;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PGQL_RESULT_PROXIES.generateUrl(baseUri), request);
            }
        });
    }

    /**
     * POST with no body that turns the result set named in the path into a frame. The reply is the
     * frame's metadata.
     */
    @Override
    public PgxFuture<FrameMetaData> createFrameFromPgqlResult(final String sessionId, final String resultSetId) {
        return request(new CoreRequest<FrameMetaData>(sessionId, Marshalers.FRAME_METADATA_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PGQL_RESULT_PROXY_TO_FRAME.generateUrl(baseUri, resultSetId));
            }
        });
    }

    /**
     * DELETE on the result set resource, with no ignoreNotFound option.
     */
    @Override
    public PgxFuture<Void> destroyPgqlResultSet(final String sessionId, final String resultSetId) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.PGQL_QUERY_RESULT_SELF.generateUrl(baseUri, resultSetId));
            }
        });
    }

    /**
     * DELETE on the prepared statement resource.
     */
    @Override
    public PgxFuture<Void> destroyPreparedStatement(final String sessionId, final String preparedStatementId) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.delete(httpExecutor, csrfToken,
                        LinkTemplate.PGQL_PREPARED_STATEMENT.generateUrl(baseUri, preparedStatementId));
            }
        });
    }

    /**
     * getVertexLabels and getEdgeLabel differ only in LinkTemplate and marshaler. getLabels adds
     * the key's id type.
     */
    @Override
    public PgxFuture<VertexLabels> getVertexLabels(final String sessionId, final String graphName, final Object key) {
        final GenericMarshaler<VertexLabels> genericMarshaler = new GenericMarshaler<>(VertexLabels.class);
        return getLabels(sessionId, graphName, key,
                LinkTemplate.VERTEX_LABEL_SELF.generateUrl(baseUri, graphName, String.valueOf(key)), genericMarshaler);
    }

    /**
     * Edge variant of the label lookup, decoded as an EdgeLabel.
     */
    @Override
    public PgxFuture<EdgeLabel> getEdgeLabel(final String sessionId, final String graphName, final Object key) {
        final GenericMarshaler<EdgeLabel> genericMarshaler = new GenericMarshaler<>(EdgeLabel.class);
        return getLabels(sessionId, graphName, key,
                LinkTemplate.EDGE_LABEL_SELF.generateUrl(baseUri, graphName, String.valueOf(key)), genericMarshaler);
    }

    /**
     * The edge key goes in the path and the direction as a query parameter. The reply is one
     * Vertex, chosen by the server according to that direction.
     */
    @Override
    public PgxFuture<Vertex> getVertexFromEdge(final String sessionId, final String graphName, final Object key,
            final Direction direction) {
        final GenericMarshaler<Vertex> genericMarshaler = new GenericMarshaler<>(Vertex.class);
        return request(new CoreRequest<Vertex>(sessionId, genericMarshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("direction", direction.toString()));
                return RemoteUtils.get(httpExecutor, LinkTemplate.VERTEX_FROM_EDGE
                        .generateUrl(baseUri, graphName, String.valueOf(key)),
                        queryParams);
            }
        });
    }

    /**
     * Collects the id type and the vertex and edge property type maps from the full change lists
     * once. Every batch then carries the same type information, even when a batch holds only
     * vertices or only edges.
     */
    @Override
    public <VID> PgxFuture<Void> addChanges(final String sessionId, final String changeSetName,
            final List<ChangeTrackingMap.ChangeSetEntry<VID, VertexChanges>> vertexChanges,
            final List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> edgeChanges, final String graphName,
            final OnAddExistingElement addExistingVertexPolicy, OnAddExistingElement addExistingEdgePolicy,
            IdGenerationStrategy vertexIdGenerationStrategy, IdGenerationStrategy edgeIdGenerationStrategy) {
        final int uploadBatchSize = context.getConfig().getUploadBatchSize();
        String url = LinkTemplate.CHANGES.generateUrl(baseUri);

        // If we have fewer than uploadBatchSize changes in total we can complete via
        // a single request
        int numVertexChanges = vertexChanges.size();
        int numEdgeChanges = edgeChanges.size();

        IdType idType = Changes.extractVertexIdType(vertexChanges, edgeChanges);
        Map<String, PropertyType> vertexPropertyTypes = Changes.extractPropertyType(vertexChanges);
        Map<String, PropertyType> edgePropertyTypes = Changes.extractPropertyType(edgeChanges);

        // The test is strict: with a batch size of 1000, 600 vertex changes plus 400 edge changes
        // equal 1000 and take the batched path.
        if (numVertexChanges + numEdgeChanges < uploadBatchSize) {
            return uploadChangesBatch(url, sessionId, changeSetName, vertexChanges, edgeChanges, graphName,
                    addExistingVertexPolicy, addExistingEdgePolicy, vertexPropertyTypes, edgePropertyTypes, idType,
                    vertexIdGenerationStrategy, edgeIdGenerationStrategy);
        }

        // Uploads every vertex batch, then every edge batch. Each is joined before the next; join
        // throws unchecked, which the Consumer lambdas require. The stopwatch records a split per
        // batch.
        return asyncRequest(() -> {
            StopWatch stopWatch = StopWatch.startSummaryWatch("BatchedChangeUpload");

            batchedIteration(uploadBatchSize, vertexChanges, changeSetEntries -> {
                uploadChangesBatch(url, sessionId, changeSetName, changeSetEntries, Collections.emptyList(), graphName,
                        addExistingVertexPolicy, addExistingEdgePolicy, vertexPropertyTypes, edgePropertyTypes, idType,
                        vertexIdGenerationStrategy, edgeIdGenerationStrategy).join();
                stopWatch.split("Uploaded vertex changes batch with size: " + changeSetEntries.size());
            });
            batchedIteration(uploadBatchSize, edgeChanges, changeSetEntries -> {
                uploadChangesBatch(url, sessionId, changeSetName, Collections.emptyList(), changeSetEntries, graphName,
                        addExistingVertexPolicy, addExistingEdgePolicy, vertexPropertyTypes, edgePropertyTypes, idType,
                        vertexIdGenerationStrategy, edgeIdGenerationStrategy).join();
                stopWatch.split("Uploaded edge changes batch with size: " + changeSetEntries.size());
            });
            stopWatch.stop();
            return null;
        });
    }

    /**
     * Walks the list in consecutive subList views: 2500 items with a batch size of 1000 give
     * ranges 0–1000, 1000–2000 and 2000–2500. An empty list calls the consumer zero times. The
     * list must not change while the loop runs, since the batches are views.
     */
    private static <T> void batchedIteration(int batchSize, List<T> values, Consumer<List<T>> consumer) {
        int listSize = values.size();
        for (int fromSplit = 0; fromSplit < listSize; fromSplit += batchSize) {
            int toSplit = fromSplit + batchSize;
            if (toSplit > listSize) {
                toSplit = listSize;
            }
            List<T> batch = values.subList(fromSplit, toSplit);
            consumer.accept(batch);
        }
    }

    /**
     * Packs one batch of vertex and edge changes with the policies, id strategies and shared type
     * maps into an AddChangesRequest. It is sent as a PATCH to the URL the caller computed.
     */
    private <VID> PgxFuture<Void> uploadChangesBatch(
            final String url, final String sessionId, final String changeSetName,
            final List<ChangeTrackingMap.ChangeSetEntry<VID, VertexChanges>> vertexChanges,
            final List<ChangeTrackingMap.ChangeSetEntry<Long, EdgeChanges>> edgeChanges, final String graphName,
            final OnAddExistingElement addExistingVertexPolicy, final OnAddExistingElement addExistingEdgePolicy,
            final Map<String, PropertyType> vertexPropertyTypes, Map<String, PropertyType> edgePropertyTypes,
            final IdType vertexIdType, final IdGenerationStrategy vertexIdGenerationStrategy,
            final IdGenerationStrategy edgeIdGenerationStrategy) {

        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {

                final AddChangesRequest addChangesRequest = new AddChangesRequest();
                addChangesRequest.changeSetName = changeSetName;
                addChangesRequest.vertexChanges = vertexChanges;
                addChangesRequest.edgeChanges = edgeChanges;
                addChangesRequest.vertexPropTypes = vertexPropertyTypes;
                addChangesRequest.edgePropTypes = edgePropertyTypes;
                addChangesRequest.vertexIdType = vertexIdType;
                addChangesRequest.graphName = graphName;
                addChangesRequest.addExistingVertexPolicy = addExistingVertexPolicy;
                addChangesRequest.addExistingEdgePolicy = addExistingEdgePolicy;
                addChangesRequest.vertexIdGenerationStrategy = vertexIdGenerationStrategy;
                addChangesRequest.edgeIdGenerationStrategy = edgeIdGenerationStrategy;

                return RemoteUtils.patch(httpExecutor, csrfToken, url, addChangesRequest);
            }
        });

    }

    /**
     * Posts the change set name, the old and new graph names, the id and property types, and the
     * builder config. The reply is the built Graph.
     */
    @Override
    public PgxFuture<Graph> buildGraph(final String sessionId, final String graphName, final String changeSetName,
            final IdType vertexIdType, final Map<String, PropertyType> vertexPropertyTypes,
            final Map<String, PropertyType> edgePropertyTypes, final String newGraphName,
            final GraphBuilderConfig config) {
        return request(new CoreRequest<Graph>(sessionId, Marshalers.GRAPH_RESULT_MARSHALER) {
            @Override
            URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, InterruptedException, RequestPendingException {

                final BuildGraphRequest buildGraphRequest = new BuildGraphRequest();
                buildGraphRequest.changeSetName = changeSetName;
                buildGraphRequest.oldGraphName = graphName;
                buildGraphRequest.vertexIdType = vertexIdType;
                buildGraphRequest.vertexPropTypes = vertexPropertyTypes;
                buildGraphRequest.edgePropTypes = edgePropertyTypes;
                buildGraphRequest.newGraphName = newGraphName;
                buildGraphRequest.config = config;

                return RemoteUtils.post(httpExecutor, csrfToken, LinkTemplate.BUILD_GRAPH.generateUrl(baseUri),
                        buildGraphRequest);
            }
        });

    }

    /**
     * Shared GET for the label endpoints. The id type is derived from the key's runtime class and
     * sent as the idType parameter.
     */
    private <T> PgxFuture<T> getLabels(final String sessionId, final String graphName, final Object key,
            final String url, final Marshaler<T> marshaler) {
        return request(new CoreRequest<T>(sessionId, marshaler) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                String keyType = IdType.getTypeFor(key.getClass()).name();
                return RemoteUtils.get(httpExecutor, url, "idType", keyType);
            }
        });
    }

    /**
     * PUTs the new name to the graph's rename endpoint. Like the other synchronized methods, it
     * holds this object's lock only while the request is built and passed on.
     */
    @Override
    public synchronized PgxFuture<Void> renameGraph(final String sessionId, final String graphName,
            final String newGraphName) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final RenameGraphRequest request = new RenameGraphRequest();
                request.newGraphName = newGraphName;
                return RemoteUtils.put(httpExecutor, csrfToken,
                        LinkTemplate.RENAME_GRAPH.generateUrl(baseUri, graphName), request);
            }
        });
    }

    /**
     * Posts the names of the vertex and edge properties to publish with the graph.
     */
    @Override
    public synchronized PgxFuture<Void> publish(final String sessionId, final String graphName,
            final Collection<String> vertexPropNames, final Collection<String> edgePropNames) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                final PublishGraphRequest publishRequest = new PublishGraphRequest();
                publishRequest.vertexPropNames = vertexPropNames;
                publishRequest.edgePropNames = edgePropNames;
                return RemoteUtils.post(httpExecutor, csrfToken,
                        LinkTemplate.PUBLISH_GRAPH.generateUrl(baseUri, graphName), publishRequest);
            }
        });
    }

    /**
     * GET whose reply is decoded as a Boolean published flag.
     */
    @Override
    public PgxFuture<Boolean> isPublished(final String sessionId, final String graphName) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                return RemoteUtils.get(httpExecutor, LinkTemplate.GRAPH_IS_PUBLISHED.generateUrl(baseUri, graphName));
            }
        });
    }

    /**
     * entityType must be non-null, since its name is appended to the URL. The POST has no body.
     */
    @Override
    public synchronized PgxFuture<Void> publishProperty(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType) {
        return request(new CoreRequest<Void>(sessionId, Marshalers.VOID_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {
                // The entity type is not added through a NameValuePair but appended to the query string.
                final String url = LinkTemplate.PUBLISH_PROPERTY.generateUrl(baseUri, graphName, propertyName)
                        + "?entityType=" + entityType.name();
                return RemoteUtils.post(httpExecutor, csrfToken, url);
            }
        });
    }

    /**
     * Sends entityType as a query parameter, unlike publishProperty, which appends it to the URL.
     * The reply is a Boolean.
     */
    @Override
    public PgxFuture<Boolean> isPropertyPublished(final String sessionId, final String graphName,
            final String propertyName, final EntityType entityType) {
        return request(new CoreRequest<Boolean>(sessionId, Marshalers.BOOLEAN_MARSHALER) {
            @Override
            public URI request(Executor httpExecutor)
                    throws IOException, ExecutionException, RequestPendingException {

                final List<NameValuePair> queryParams = new ArrayList<>();
                queryParams.add(new BasicNameValuePair("entityType", entityType.name()));

                return RemoteUtils.get(httpExecutor,
                        LinkTemplate.PROPERTY_IS_PUBLISHED.generateUrl(baseUri, graphName, propertyName), queryParams);
            }
        });
    }
}
