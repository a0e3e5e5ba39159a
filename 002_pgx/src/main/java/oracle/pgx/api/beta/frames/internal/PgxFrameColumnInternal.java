/*
 * Abstract frame column that additionally exposes its metadata and the identifiers of its frame
 * and column.
 */
package oracle.pgx.api.beta.frames.internal;

import oracle.pgx.api.beta.frames.PgxFrameColumn;
import oracle.pgx.api.internal.FrameColumnMetaData;

public abstract class PgxFrameColumnInternal extends PgxFrameColumn {
    public abstract FrameColumnMetaData getMetaData();

    public abstract String getFrameId();

    public abstract String getColumnId();
}
