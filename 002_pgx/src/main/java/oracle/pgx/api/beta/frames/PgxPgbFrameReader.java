package oracle.pgx.api.beta.frames;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.config.FileTableConfig;
import oracle.pgx.config.FileTableConfigBuilder;
import oracle.pgx.config.Format;

/**
 * PGB format frame reader used to load file into Frames
 *
 */
public class PgxPgbFrameReader extends PgxFrameReader<PgxPgbFrameReader> {

    /**
     * A single builder collects name, columns and uris. Each loadAsync builds from whatever state
     * it holds at that moment.
     */
    protected final FileTableConfigBuilder configBuilder = new FileTableConfigBuilder(Format.PGB);

    public PgxPgbFrameReader(PgxSession session, Core core) {
        super(session, core);
        // Keys are disabled at construction. Neither name nor columns change this setting.
        configBuilder.setHasKeys(false);
    }

    @Override
    protected PgxPgbFrameReader getThis() {
        return this;
    }

    @Override
    public PgxPgbFrameReader name(String frameName) {
        configBuilder.setName(frameName);
        return this;
    }

    @Override
    protected PgxPgbFrameReader withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue) {
        configBuilder.addVectorProperty(columnName, type, dimension, defaultValue);
        return this;
    }

    @Override
    protected void clearColumns() {
        configBuilder.clearProperties();
    }

    /**
     * Asynchronously load a frame from provided uris.
     *
     * @param uris sequence of uris corresponding to the file parts
     * @return a future containing the frame
     */
    public PgxFuture<PgxFrame> loadAsync(String... uris) {
        // Several uris are accepted here, unlike the pgb storer, which requires exactly one.
        final FileTableConfig config = configBuilder
                .setUris(uris).build();
        return triggerLoadAsync(config);
    }

}
