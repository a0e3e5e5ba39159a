package oracle.pgx.api.beta.frames;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.beta.frames.internal.PgxFrameImpl;
import oracle.pgx.api.beta.frames.schema.ColumnDescriptor;
import oracle.pgx.api.beta.frames.schema.internal.DataTypeInternalUtils;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.GraphPropertyConfig;
import oracle.pgx.config.GraphTableConfig;

/**
 * Self-typed base: PgxFrameReaderType is the concrete subclass, so fluent calls keep returning
 * that subclass. getThis supplies the instance.
 */
public abstract class PgxFrameReader<PgxFrameReaderType extends PgxFrameReader> {

    protected PgxSession session;
    protected Core core;

    PgxFrameReader(PgxSession session, Core core) {
        this.session = session;
        this.core = core;
    }

    protected abstract PgxFrameReaderType getThis();

    public abstract PgxFrameReaderType name(String frameName);

    /**
     * Define columns for the File
     *
     * @param columnDescriptors varargs of column descriptors
     * @return this frame reader
     */
    public PgxFrameReaderType columns(ColumnDescriptor... columnDescriptors) {
        // Replaces any earlier column set instead of appending to it. Calling columns twice keeps
        // only the second list, and an empty call leaves no columns.
        clearColumns();
        for (ColumnDescriptor columnDescriptor : columnDescriptors) {
            // Each descriptor goes through a property config so that name, type, dimension and
            // default reach withVectorColumn in the same form as columns added directly.
            GraphPropertyConfig propertyConfig = DataTypeInternalUtils.toPropertyConfig(columnDescriptor.getColumnName(), columnDescriptor.getColumnType());
            withVectorColumn(propertyConfig.getName(), propertyConfig.getType(), propertyConfig.getDimension(),
                    propertyConfig.getDefault());
        }
        return getThis();
    }

    /**
     * Add a column for the File
     *
     * @param columnName   name of the column.
     * @param type         type of the column.
     * @param dimension    dimension of the column
     * @param defaultValue default value of the column
     * @return this frame reader
     */
    protected abstract PgxFrameReaderType withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue);

    protected abstract void clearColumns();

    /**
     * Asynchronously load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return a future containing the frame
     */
    public abstract PgxFuture<PgxFrame> loadAsync(String... uris);

    /**
     * Load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return the frame
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException if pgx raises an exception
     */
    public PgxFrame load(String... uris) throws InterruptedException, ExecutionException{
        // Blocks until the load completes. A failure inside pgx surfaces as ExecutionException.
        return loadAsync(uris).get();
    }

    protected final PgxFuture<PgxFrame> triggerLoadAsync(GraphTableConfig config) {

        // The metadata returned by the load is wrapped in a PgxFrameImpl bound to this same
        // session and core.
        return core.loadRowFrame(session.getId(), config)
                .thenApply(frameMetaData -> new PgxFrameImpl(session, core, frameMetaData));
    }
}
