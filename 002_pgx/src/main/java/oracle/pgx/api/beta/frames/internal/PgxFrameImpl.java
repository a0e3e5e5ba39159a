/*
 * Client-side handle on a frame held by the server: each operation sends the session id and the
 * frame uid from the current metadata to Core and returns a future. Operations that yield a frame
 * pass the returned metadata to modifyOrCreateFrame, which either swaps it into this handle or
 * wraps it in a new handle sharing the same session and Core. Renaming is turned into a select
 * whose mapping covers every current column, and column objects are built fresh from the metadata
 * on each request.
 */
package oracle.pgx.api.beta.frames.internal;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.pgx.api.PgqlResultSet;
import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.beta.frames.PgxFrameColumn;
import oracle.pgx.api.beta.frames.PgxGenericFrameStorer;
import oracle.pgx.api.beta.frames.functions.ColumnRenaming;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.FrameColumnMetaData;
import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.api.internal.PgqlResultSetImpl;
import oracle.pgx.common.util.ErrorMessages;

public class PgxFrameImpl extends PgxFrameInternal {
    private final PgxSession session;
    private final String sessionId;
    private final Core core;
    /**
     * Not final because in-place operations replace it with the metadata the server returns; every
     * later call then uses the new frame uid and columns.
     */
    private FrameMetaData metaData;

    public PgxFrameImpl(PgxSession session, Core core, FrameMetaData frameMetaData) {
        this.session = session;
        // The session id is read once here and reused for every Core call.
        this.sessionId = session.getId();
        this.core = core;
        this.metaData = frameMetaData;
    }

    @Override
    public FrameMetaData getMetaData() {
        return metaData;
    }

    @Override
    public String getFrameId() {
        return metaData.getFrameUid();
    }

    @Override
    protected PgxFrameColumn[] getColumns() {
        // Builds new column objects on each call, in the iteration order of the metadata column
        // map.
        return metaData.getColumnMetaDataMap().values().stream().map(this::columnFromMetaData).toArray(PgxFrameColumn[]::new);
    }

    @Override
    public PgxFrameColumn getColumn(String columnName) {
        FrameColumnMetaData columnMetaData = getColumnMetaData(columnName);
        return columnFromMetaData(columnMetaData);
    }

    private FrameColumnMetaData getColumnMetaData(String columnName) {
        return metaData.getColumnMetaDataMap().get(columnName);
    }

    @Override
    protected PgxFuture<PgxFrame> renameColumnsAsync(boolean inPlace, ColumnRenaming... columnsWithRenamings) {
        // Maps each original column name to its requested new name.
        Map<String,String> renamings = new HashMap<>();
        for (ColumnRenaming renaming : columnsWithRenamings) {
            String inputColumnName = renaming.getColumnName();
            // A column named twice is rejected before any server request, and the message carries
            // both requested new names.
            if (renamings.containsKey(inputColumnName)) {
                String previousRenaming = renamings.get(inputColumnName);
                String newRenaming = renaming.getNewColumnName();
                throw new IllegalArgumentException(ErrorMessages.getMessage("COLUMN_CAN_ONLY_BE_RENAMED_ONCE",
                        new Object[]{inputColumnName, previousRenaming, newRenaming}));
            }
            renamings.put(inputColumnName, renaming.getNewColumnName());
        }
        // Ordered mapping over all current columns, with unrenamed columns mapped to themselves:
        // columns a, b, c with b renamed to x give a to a, b to x, c to c. Renamings for names the
        // frame does not have are left out.
        LinkedHashMap<String, String> columnMappings = new LinkedHashMap<>();
        metaData.getColumnMetaDataMap().keySet().forEach(columnName -> {
            columnMappings.put(columnName, renamings.getOrDefault(columnName, columnName));
        });
        return selectAsync(inPlace, columnMappings);
    }

    @Override
    protected PgxFuture<PgxFrame> selectAsync(boolean inPlace, LinkedHashMap<String, String> columnMappings) {
        // The server returns the resulting metadata, which modifyOrCreateFrame applies according
        // to inPlace; flatten, head and tail below follow the same pattern.
        return core.selectFrame(sessionId, metaData.getFrameUid(), columnMappings, inPlace).thenApply(newFrameMetaData -> modifyOrCreateFrame(inPlace, newFrameMetaData));
    }

    @Override
    public PgxFuture<PgxFrame> flattenAsync(boolean inPlace, String[] columns) {
        return core.flattenFrame(sessionId, metaData.getFrameUid(), inPlace, columns).thenApply(newFrameMetaData -> modifyOrCreateFrame(inPlace, newFrameMetaData));
    }


    @Override
    protected PgxFuture<PgxFrame> headAsync(boolean inPlace, long numRows) {
        return core.frameHead(sessionId, metaData.getFrameUid(), numRows, inPlace).thenApply(newFrameMetaData -> modifyOrCreateFrame(inPlace, newFrameMetaData));
    }

    @Override
    protected PgxFuture<PgxFrame> tailAsync(boolean inPlace, long numRows) {
        return core.frameTail(sessionId, metaData.getFrameUid(), numRows, inPlace).thenApply(newFrameMetaData -> modifyOrCreateFrame(inPlace, newFrameMetaData));
    }

    @Override
    public PgxFuture<Long> countAsync() {
        return core.frameCount(sessionId, metaData.getFrameUid());
    }

    @Override
    public PgxGenericFrameStorer write() {
        return new PgxGenericFrameStorer(session, core, this);
    }

    @Override
    protected PgxFuture<PgxFrame> printAsync(PrintStream printStream, long numResults, long from, boolean truncate) {
        String lineSeparator = System.lineSeparator();
        return core.printFrame(sessionId, metaData.getFrameUid(), numResults, from, truncate, lineSeparator).thenApply(text -> {
            // The text is printed and flushed before the future completes, and the future then
            // yields this frame rather than null.
            printStream.print(text);
            printStream.flush();
            return null;
        }).thenApply(arg -> this);
    }

    @Override
    public PgxFuture<PgqlResultSet> toPgqlResultSetAsync() {
        // Each call wraps the server's result in a new PgqlResultSetImpl bound to this session and
        // Core.
        return core.frameToPgqlResultSet(sessionId, metaData.getFrameUid())
                .thenApply(resultSet -> new PgqlResultSetImpl(core, session, null, resultSet));
    }

    @Override
    public PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
        return core.destroyFrame(sessionId, metaData.getFrameUid(), ignoreNotFound);
    }

    /**
     * Use the FrameMetaData from an operation that has completed on the server side to update this frame's metaData.
     * If inPlace is true, the metaData of this frame is updated and this frame is returned. If inPlace is false, a new
     * frame instance is returned, with newFrameMetaData used as metaData.
     *
     * @param inPlace if true, metaData of this frame is updated and this frame is returned. Else a new frame is returned.
     * @param newFrameMetaData the new metaData for this frame or the new frame
     * @return reference to this frame if inPlace, else a new frame instance.
     */
    private PgxFrameImpl modifyOrCreateFrame(boolean inPlace, FrameMetaData newFrameMetaData) {
        if (inPlace) {
            metaData = newFrameMetaData;
            return this;
        } else {
            return new PgxFrameImpl(session, core, newFrameMetaData);
        }
    }

    private PgxFrameColumnImpl columnFromMetaData(FrameColumnMetaData columnMetaData) {
        return new PgxFrameColumnImpl(columnMetaData);
    }
}
