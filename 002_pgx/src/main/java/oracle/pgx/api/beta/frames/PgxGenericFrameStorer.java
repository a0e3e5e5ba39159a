package oracle.pgx.api.beta.frames;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.api.internal.FrameColumnMetaData;
import oracle.pgx.api.internal.FrameMetaData;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.GraphPropertyConfig;
import oracle.pgx.config.GraphPropertyConfigBuilder;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Generic frame storer used to store frame into a file
 *
 */
public class PgxGenericFrameStorer extends PgxFrameStorer<PgxGenericFrameStorer> {

    private String frameName;

    /**
     * Keyed by column name in insertion order. Adding an existing name replaces its config but
     * keeps its original position, and that order drives configureStorer.
     */
    private final Map<String, GraphPropertyConfig> columns = new LinkedHashMap<>();

    public PgxGenericFrameStorer(PgxSession session, Core core, PgxFrame frame) {
        super(session, core, frame);
        // Starts pre-filled with the frame uid and every column from the frame metadata, so
        // storing with no further setup writes all columns.
        fromMetaData(this.frame.getMetaData());
    }

    private void fromMetaData(FrameMetaData config) {
        name(config.getFrameUid());
        for (FrameColumnMetaData column : config.getColumnMetaDataMap().values()) {
            // Columns taken from metadata get a null default value.
            withVectorColumn(column.getColumnId(), column.getType(), column.getDimension());
        }

    }

    @Override
    protected PgxGenericFrameStorer getThis() {
        return this;
    }

    @Override
    public PgxGenericFrameStorer name(String frameName) {
        this.frameName = frameName;
        return this;
    }

    /**
     * Case-insensitive like the reader. An unknown format throws IllegalStateException.
     */
    public PgxFrameStorer format(String format) {

        String lowerCase = format.toLowerCase();
        if (lowerCase.equals("csv")) {
            return csv();
        }
        if (lowerCase.equals("pgb")) {
            return pgb();
        }
        throw new IllegalStateException(ErrorMessages.getMessage("UNKNOWN_FORMAT", format));
    }

    @Override
    protected PgxGenericFrameStorer withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue) {
        GraphPropertyConfig propConfig = new GraphPropertyConfigBuilder().setName(columnName).setType(type)
                .setDimension(dimension).setDefault(defaultValue).build();
        columns.put(columnName, propConfig);
        return this;
    }

    /**
     * Specifies that the file will be stored as a pgb.
     *
     * @return a PgxPgbFrameStorer
     */
    public PgxPgbFrameStorer pgb() {
        // A new storer that takes the current name, overwrite flag and columns. Later changes here
        // do not affect it.
        PgxPgbFrameStorer reader = new PgxPgbFrameStorer(session, core, frame);
        configureStorer(reader);
        return reader;
    }

    /**
     * Asynchronously store a frame from provided uris.
     *
     * @param uri location to store file
     * @return a future containing null
     */
    public PgxFuture<Void> pgbAsync(String uri) {
        // Passes exactly one uri, which matches the single-uri rule of the pgb storer.
        return pgb().storeAsync(uri);
    }

    /**
     * Store a frame from provided uris.
     *
     * @param uri location to store file
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException   if pgx raises an exception
     */
    public void pgb(String uri) throws InterruptedException, ExecutionException {
        pgbAsync(uri).get();
    }

    /**
     * Specifies that the file will be stored as a csv.
     *
     * @return a PgxCsvFrameStorer
     */
    public PgxCsvFrameStorer csv() {
        PgxCsvFrameStorer reader = new PgxCsvFrameStorer(session, core, frame);
        configureStorer(reader);
        return reader;
    }

    /**
     * Asynchronously store a frame from provided uris.
     *
     * @param uri location to store file
     * @return a future containing null
     */
    public PgxFuture<Void> csvAsync(String uri) {
        return csv().storeAsync(uri);
    }

    /**
     * Store a frame from provided uris.
     *
     * @param uri location to store file
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException   if pgx raises an exception
     */
    public void csv(String uri) throws InterruptedException, ExecutionException {
        csvAsync(uri).get();
    }

    @Override
    public PgxFuture<Void> storeAsync(String... uris) {
        // The format cannot be inferred, so storing directly is refused. The inherited store()
        // throws as well.
        throw new NotImplementedException(ErrorMessages.getMessage("FRAME_FORMAT_AUTODETECTION_NOT_SUPPORTED"));
    }

    private void configureStorer(PgxFrameStorer storer) {
        // For pgb this name is overridden at store time by the frame uid.
        storer.name(frameName);
        // Must be copied explicitly, since a new storer starts with overwrite false.
        storer.overwrite(overwrite);
        for (GraphPropertyConfig column : columns.values()) {
            storer.withVectorColumn(column.getName(), column.getType(),
                    column.getDimension(), column.getDefault());
        }
    }
}
