/*
 * Abstract frame that additionally exposes its metadata and frame identifier.
 */
package oracle.pgx.api.beta.frames.internal;

import oracle.pgx.api.beta.frames.PgxFrame;
import oracle.pgx.api.internal.FrameMetaData;

public abstract class PgxFrameInternal extends PgxFrame {
    public abstract FrameMetaData getMetaData();

    public abstract String getFrameId();
}
