package oracle.pgx.api.beta.frames;

import java.util.concurrent.ExecutionException;

import oracle.pgx.api.PgxFuture;
import oracle.pgx.api.beta.frames.schema.ColumnDescriptor;

/**
 * Representation of a frame's column. It is pointing to the PgxFrame the column belongs to
 * and can therefore be accessed through all other PgxFrame's functionalities.
 */
public abstract class PgxFrameColumn implements AutoCloseable {


  /**
   * Gets the column's descriptor.
   *
   * @return returns the column's {@link ColumnDescriptor}
   */
  public abstract ColumnDescriptor getDescriptor();

  /**
   * Destroys this PgxFrame's {@link PgxFrameColumn} by freeing allocated resources.
   * This does not destroy the whole PgxFrame. This method will fail if this column is the only
   * column in the parent PgxFrame.
   *
   * @return A future that is resolved upon destruction
   */
  public PgxFuture<Void> destroyAsync() {
    // Non-forced destroy. It fails if this is the last column left in its frame.
    return this.destroyAsync(false);
  }

  @Override
  public void close() {
    // join reports failure as an unchecked exception, because close() declares no checked
    // exception here.
    this.destroyAsync().join();
  }

  /**
   * Destroys this PgxFrame's {@link PgxFrameColumn} by freeing allocated resources.
   * This does not destroy the whole PgxFrame. This method will fail if this column is the only
   * column in the parent PgxFrame.
   *
   * @throws InterruptedException if the threads gets interrupted while executing the {@link #destroyAsync()}
   * @throws ExecutionException if the {@link #destroyAsync()} completes exceptionally
   */
  public void destroy() throws InterruptedException, ExecutionException {
    // Same non-forced destroy as close(), but failure arrives as a checked ExecutionException.
    this.destroyAsync().get();
  }

  /**
   * Internal method to connect PgxFrameBackendImpls deletion with PgxFrames.
   *
   * @param force forcibly destroy the PgxFrame. This can invalidate other PgxFrames and PgxGraphs
   *              depending on the backend implementation
   * @return a {@link PgxFuture} that is resolved upon completion of destroying the PgxFrame
   */
  public abstract PgxFuture<Void> destroyAsync(boolean force);
}
