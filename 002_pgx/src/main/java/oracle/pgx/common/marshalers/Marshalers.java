/*
 * Holds one shared instance of each marshaler listed here as a public static final field, created
 * once when the class is first initialized, so callers reuse these objects instead of building new
 * ones per request. Marshalers that need a session id, a proxy factory or a result map in their
 * constructor, such as those for PGQL result sets, prepared statements and property proxies, are
 * built per use and are not held here.
 */
package oracle.pgx.common.marshalers;

import oracle.pgx.api.internal.mllib.DeepWalkModelMetadata;
import oracle.pgx.api.internal.mllib.Pg2vecModelMetadata;
import oracle.pgx.common.AsyncStatus;
import oracle.pgx.common.Self;
import oracle.pgx.common.pojo.CollectionInfo;
import oracle.pgx.common.pojo.MapInfo;

/**
 * Shared instances of the available marshalers.
 */
public final class Marshalers {

  public static final StringMarshaler STRING_MARSHALER = new StringMarshaler();

  public static final WrappedStringMarshaler WRAPPED_STRING_MARSHALER = new WrappedStringMarshaler();

  /**
   * Each GenericMarshaler field is bound to a class token for its target type; the same pattern
   * serves the model metadata, AsyncStatus, CollectionInfo and MapInfo fields below.
   */
  public static final GenericMarshaler<Self> SELF_MARSHALER = new GenericMarshaler<>(Self.class);

  public static final IntegerMarshaler INTEGER_MARSHALER = new IntegerMarshaler();

  public static final LongMarshaler LONG_MARSHALER = new LongMarshaler();

  public static final DoubleMarshaler DOUBLE_MARSHALER = new DoubleMarshaler();

  public static final BooleanMarshaler BOOLEAN_MARSHALER = new BooleanMarshaler();

  public static final VoidMarshaler VOID_MARSHALER = new VoidMarshaler();

  public static final GraphResultMarshaler GRAPH_RESULT_MARSHALER = new GraphResultMarshaler();

  public static final GenericMarshaler<Pg2vecModelMetadata> PG2VEC_METADATA_MARSHALER = new GenericMarshaler<>(
      Pg2vecModelMetadata.class);

  public static final GenericMarshaler<DeepWalkModelMetadata> DEEPWALK_METADATA_MARSHALER = new GenericMarshaler<>(
      DeepWalkModelMetadata.class);

  public static final StringSetMarshaler STRING_SET_MARSHALER = new StringSetMarshaler();

  public static final CompilationResultMarshaler COMPILATION_RESULT_MARSHALER =
      new CompilationResultMarshaler();

  public static final CompiledProgramMetaDataMarshaler COMPILED_PROGRAM_META_DATA_MARSHALER =
      new CompiledProgramMetaDataMarshaler();

  public static final ExceptionMarshaler EXCEPTION_MARSHALER = new ExceptionMarshaler();

  public static final FutureResponseMarshaler FUTURE_RESPONSE_MARSHALER = new FutureResponseMarshaler();

  public static final PathProxyMarshaler PATH_PROXY_MARSHALER = new PathProxyMarshaler();

  public static final GraphMetaDataListMarshaler GRAPH_META_DATA_LIST_MARSHALER =
      new GraphMetaDataListMarshaler();

  public static final FrameMetaDataMarshaler FRAME_METADATA_MARSHALER = new FrameMetaDataMarshaler();

  public static final PropertyListMarshaler PROPERTY_LIST_MARSHALER = new PropertyListMarshaler();

  public static final PropertyResultMarshaler PROPERTY_RESULT_MARSHALER = new PropertyResultMarshaler();

  /**
   * Its unmarshal expects the config under an "entity" field, while its marshal writes the map
   * unwrapped.
   */
  public static final PgxConfigMarshaler PGX_CONFIG_MARSHALER = new PgxConfigMarshaler();

  public static final GraphConfigMarshaler GRAPH_CONFIG_MARSHALER = new GraphConfigMarshaler();

  /**
   * Its unmarshal reads the session from an "entity" field, but its marshal writes the bare
   * object.
   */
  public static final SessionInfoMarshaler SESSION_INFO_MARSHALER = new SessionInfoMarshaler();

  /**
   * Its unmarshal reads the list from an "items" field, while its marshal writes the bare
   * collection.
   */
  public static final SessionInfoCollectionMarshaler SESSION_INFO_COLLECTION_MARSHALER =
      new SessionInfoCollectionMarshaler();

  public static final GraphInfoMarshaler GRAPH_INFO_MARSHALER = new GraphInfoMarshaler();

  public static final GraphInfoCollectionMarshaler GRAPH_INFO_COLLECTION_MARSHALER =
      new GraphInfoCollectionMarshaler();

  /**
   * Unlike the pool and session marshalers, this one reads plain JSON with no "entity" wrapper.
   */
  public static final MemoryInfoMarshaler MEMORY_INFO_MARSHALER = new MemoryInfoMarshaler();

  /**
   * Its unmarshal reads the pool from an "entity" field.
   */
  public static final PoolInfoMarshaler POOL_INFO_MARSHALER = new PoolInfoMarshaler();

  public static final GenericMarshaler<AsyncStatus> ASYNC_STATUS_MARSHALER =
      new GenericMarshaler<>(AsyncStatus.class);

  public static final GenericMarshaler<CollectionInfo> COLLECTION_INFO_MARSHALER =
      new GenericMarshaler<>(CollectionInfo.class);

  public static final GenericMarshaler<MapInfo> MAP_INFO_MARSHALER = new GenericMarshaler<>(MapInfo.class);

  public static final DataListenerListPairMarshaler DATA_LISTENER_LIST_PAIR_MARSHALER =
      new DataListenerListPairMarshaler();

  public static final JsonNodeMarshaler JSON_NODE_MARSHALER = new JsonNodeMarshaler();

}
