package oracle.pgx.api.beta.frames;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.GraphPropertyConfig;
import oracle.pgx.config.GraphPropertyConfigBuilder;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Generic frame reader used to load file into Frames
 *
 */
public class PgxGenericFrameReader extends PgxFrameReader<PgxGenericFrameReader> {

    /**
     * Null until name() is called. configureReader passes it on as it is, null included.
     */
    private String frameName;

    /**
     * Columns are buffered here because the concrete format reader does not exist until csv() or
     * pgb(). A list keeps insertion order and any duplicate names.
     */
    private final List<GraphPropertyConfig> columns = new ArrayList<>();

    public PgxGenericFrameReader(PgxSession session, Core core) {
        super(session, core);
    }

    @Override
    protected PgxGenericFrameReader getThis() {
        return this;
    }

    @Override
    protected PgxGenericFrameReader withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue) {
        GraphPropertyConfig propConfig = new GraphPropertyConfigBuilder().setName(columnName).setType(type)
                .setDimension(dimension).setDefault(defaultValue).build();
        columns.add(propConfig);
        return this;
    }

    @Override
    protected void clearColumns() {
        columns.clear();
    }

    @Override
    public PgxGenericFrameReader name(String frameName) {
        this.frameName = frameName;
        return this;
    }


    /**
     * Specifies the format of the file which will be read.
     *
     * @param format the file format, "csv" or "pgb"
     * @return a reader for the given format
     */
    public PgxFrameReader format(String format) {

        // The match ignores case, so "CSV" and "Pgb" are both accepted. A null format throws
        // NullPointerException here.
        String lowerCase = format.toLowerCase();
        if (lowerCase.equals("csv")) {
            return csv();
        }
        if (lowerCase.equals("pgb")) {
            return pgb();
        }
        // Any other string is rejected rather than falling back to a default format.
        throw new IllegalStateException(ErrorMessages.getMessage("UNKNOWN_FORMAT", format));
    }

    /**
     * Specifies that the file will be read as a csv.
     *
     * @return a PgxCsvFrameReader
     */
    public PgxCsvFrameReader csv() {
        // Each call creates a new reader holding a copy of the current name and columns. Later
        // changes to this object do not reach readers already returned.
        PgxCsvFrameReader reader = new PgxCsvFrameReader(session, core);
        configureReader(reader);
        return reader;
    }

    /**
     * Asynchronously load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return a future containing the frame
     */
    public PgxFuture<PgxFrame> csvAsync(String... uris) {
        // Builds a fully configured csv reader, then starts the load on it.
        return csv().loadAsync(uris);
    }

    /**
     * Load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return the frame
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException   if pgx raises an exception
     */
    public PgxFrame csv(String... uris) throws InterruptedException, ExecutionException {
        return csvAsync(uris).get();
    }

    /**
     * Specifies that the file will be read as a pgb.
     *
     * @return a PgxPgbFrameReader
     */
    public PgxPgbFrameReader pgb() {
        PgxPgbFrameReader reader = new PgxPgbFrameReader(session, core);
        configureReader(reader);
        return reader;
    }

    /**
     * Asynchronously load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return a future containing the frame
     */
    public PgxFuture<PgxFrame> pgbAsync(String... uris) {
        return pgb().loadAsync(uris);
    }

    /**
     * Load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return the frame
     * @throws InterruptedException if this operation is interrupted
     * @throws ExecutionException   if pgx raises an exception
     */
    public PgxFrame pgb(String... uris) throws InterruptedException, ExecutionException {
        return pgbAsync(uris).get();
    }

    @Override
    public PgxFuture<PgxFrame> loadAsync(String... uris) {
        // A generic reader cannot pick a format from the uris, so loading directly is refused. The
        // inherited load() therefore throws too. Use csv(), pgb() or format() first.
        throw new NotImplementedException(ErrorMessages.getMessage("FRAME_FORMAT_AUTODETECTION_NOT_SUPPORTED"));
    }

    /**
     * Copies the name, then every buffered column in insertion order, into the target reader.
     */
    private void configureReader(PgxFrameReader reader) {
        reader.name(frameName);
        for (GraphPropertyConfig column : columns) {
            reader.withVectorColumn(column.getName(), column.getType(), column.getDimension(), column.getDefault());
        }
    }
}
