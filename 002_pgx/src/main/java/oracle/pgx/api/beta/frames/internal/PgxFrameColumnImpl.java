/*
 * Frame column backed only by the FrameColumnMetaData given at construction; its frame id, column
 * id and descriptor are all read from that metadata, and destroying it sends nothing to the
 * server.
 */
package oracle.pgx.api.beta.frames.internal;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.beta.frames.schema.ColumnDescriptor;
import oracle.pgx.api.beta.frames.schema.internal.DataTypeInternalUtils;
import oracle.pgx.api.internal.FrameColumnMetaData;

public class PgxFrameColumnImpl extends PgxFrameColumnInternal {

  private final FrameColumnMetaData metaData;

  public PgxFrameColumnImpl(FrameColumnMetaData frameMetaData) {
    metaData = frameMetaData;
  }

  @Override
  public FrameColumnMetaData getMetaData() {
    return metaData;
  }

  @Override
  public String getFrameId() {
    return metaData.getFrameId();
  }

  @Override
  public String getColumnId() {
    return metaData.getColumnId();
  }

  @Override
  public ColumnDescriptor getDescriptor() {
    // A new descriptor is built on each call: the column id becomes its name, and its type is
    // derived from the stored property type together with its dimension.
    return ColumnDescriptor
      .columnDescriptor(metaData.getColumnId(), DataTypeInternalUtils.fromPropertyTypeAndDimension(metaData.getType(), metaData.getDimension()));
  }

  @Override
  public PgxFuture<Void> destroyAsync(boolean ignoreNotFound) {
    // Columns are not destroyed on their own; the future completes immediately
    PgxFuture<Void> future = new PgxFuture<>();
    future.complete(null);
    return future;
  }

}
