package oracle.pgx.api.beta.frames;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.internal.PgxFrameInternal;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.GraphTableConfig;

/**
 * Self-typed like PgxFrameReader, so fluent setters return the concrete storer.
 */
public abstract class PgxFrameStorer<PgxFrameStorerType extends PgxFrameStorer> {

    protected PgxSession session;
    protected Core core;
    protected PgxFrameInternal frame;
    /**
     * Stays false unless overwrite(true) is called. It is passed unchanged to storeFrame.
     */
    protected boolean overwrite;

    PgxFrameStorer(PgxSession session, Core core, PgxFrame frame) {
        this.session = session;
        this.core = core;
        // The frame must be a PgxFrameInternal, otherwise construction fails with
        // ClassCastException. The frame id and metadata come from it.
        this.frame = (PgxFrameInternal) frame;
    }

    protected abstract PgxFrameStorerType getThis();

    public abstract PgxFrameStorerType name(String frameName);

    /**
     * Define overwrite option for the File
     *
     * @param overwrite whether an existing file may be overwritten
     * @return this frame storer
     */
    public PgxFrameStorerType overwrite(boolean overwrite) {
        this.overwrite = overwrite;
        return getThis();
    }

    /**
     * Add a column for the File
     *
     * @param columnName name of the column.
     * @param type       type of the column.
     * @param dimension  dimension of the column
     * @return this frame storer
     */
    protected PgxFrameStorerType withVectorColumn(String columnName, PropertyType type, int dimension) {
        // Columns added through this overload carry a null default value.
        return withVectorColumn(columnName, type, dimension, null);
    }

    /**
     * Add a column for the File
     *
     * @param columnName   name of the column.
     * @param type         type of the column.
     * @param dimension    dimension of the column
     * @param defaultValue default value of the column
     * @return this frame storer
     */
    protected abstract PgxFrameStorerType withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue);

    /**
     * Asynchronously store a frame to Files with provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return a future containing null
     */
    public abstract PgxFuture<Void> storeAsync(String... uris);

    /**
     * Store a frame from provided attributes.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException   if pgx raises an exception
     */
    public void store(String... uris) throws InterruptedException, ExecutionException {
        // Blocks until the store completes. The result is always null, so only the exception
        // matters.
        storeAsync(uris).get();
    }

    protected final PgxFuture<Void> triggerStoreAsync(GraphTableConfig config) {
        // The frame id, not the name in config, selects which frame is written. Overwrite is read
        // at call time, so it can be changed up to this point.
        return core.storeFrame(session.getId(), frame.getFrameId(), config, overwrite);
    }
}
