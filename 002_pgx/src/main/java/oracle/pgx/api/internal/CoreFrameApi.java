/*
 * Declares the asynchronous frame operations of a session. Frames are loaded and stored through a
 * GraphTableConfig, and new frames are derived by selecting, flattening or taking head and tail
 * rows. Frames can also be counted, printed, turned into a PGQL result set and destroyed, with
 * derived frames coming back as FrameMetaData.
 */
package oracle.pgx.api.internal;

import java.util.LinkedHashMap;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.config.GraphTableConfig;

public interface CoreFrameApi {

    PgxFuture<FrameMetaData> loadRowFrame(String sessionId, GraphTableConfig readParams);

    PgxFuture<Void> storeFrame(String sessionId, String frame, GraphTableConfig writeParams, boolean overwriteFiles);

    /**
     * The columns map is a LinkedHashMap, so its entries iterate in the order they were inserted.
     */
    PgxFuture<FrameMetaData> selectFrame(String sessionId, String frame, LinkedHashMap<String, String> columns,
                                         boolean deduplicate);

    PgxFuture<FrameMetaData> flattenFrame(String sessionId, String frame, boolean keepOtherCols, String[] selectedCols);

    PgxFuture<FrameMetaData> frameHead(String sessionId, String frame, long rowCount, boolean nativeQueryResult);

    PgxFuture<FrameMetaData> frameTail(String sessionId, String frame, long rowCount, boolean nativeQueryResult);

    PgxFuture<Long> frameCount(String sessionId, String framePgxId);

    PgxFuture<String> printFrame(String sessionId, String frame, long fromRow, long numRows, boolean showIndex,
                                 String columns);

    PgxFuture<PgqlResultSetProxy> frameToPgqlResultSet(String sessionId, String frameName);

    /**
     * Destroy a frame.
     */
    PgxFuture<Void> destroyFrame(String sessionId, String name, boolean async);

}
