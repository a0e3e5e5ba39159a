package oracle.pgx.api.beta.frames;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.internal.Core;
import oracle.pgx.common.types.PropertyType;
import oracle.pgx.common.util.ErrorMessages;
import oracle.pgx.config.FileTableConfig;
import oracle.pgx.config.FileTableConfigBuilder;
import oracle.pgx.config.Format;

/**
 * PGB format frame storer used to store frame into a file
 *
 */
public class PgxPgbFrameStorer extends PgxFrameStorer<PgxPgbFrameStorer> {

    /**
     * Keeps name, columns and uris until storeAsync builds the config.
     */
    protected final FileTableConfigBuilder configBuilder = new FileTableConfigBuilder(Format.PGB);

    public PgxPgbFrameStorer(PgxSession session, Core core, PgxFrame frame) {
        super(session, core, frame);
        // Keys are disabled here as in the pgb reader. The frame's uid is the name until
        // name(...) sets another.
        configBuilder.setHasKeys(false).setName(this.frame.getMetaData().getFrameUid());
    }

    @Override
    protected PgxPgbFrameStorer getThis() {
        return this;
    }

    @Override
    public PgxPgbFrameStorer name(String frameName) {
        configBuilder.setName(frameName);
        return this;
    }

    @Override
    protected PgxPgbFrameStorer withVectorColumn(String columnName, PropertyType type, int dimension, Object defaultValue) {
        configBuilder.addVectorProperty(columnName, type, dimension, defaultValue);
        return this;
    }

    /**
     * Asynchronously store a frame to a Pgb File
     *
     * @param uris sequence of uris corresponding to the file part
     *             PGB do not support multiple file parts, will throw exception if multiple file parts provide
     * @return a future containing null
     */
    public PgxFuture<Void> storeAsync(String... uris) {
        // Zero or several uris throw IllegalArgumentException synchronously, before any future
        // exists. Callers see it directly, not through the future.
        if (uris.length != 1) {
            throw new IllegalArgumentException(ErrorMessages.getMessage("PGB_NOT_SUPPORTING_MULTIPLE_PARTITIONS", uris.length));
        }
        final FileTableConfig config = configBuilder
                .setUris(uris)
                .build();
        return triggerStoreAsync(config);
    }

}
