package oracle.pgx.zeppelin;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A delayed thing that can either be cancelled or time out.
 *
 */
interface DelayCancellable extends Delayed {

  /**
   * Indicates that the operation that this was created around has completed.
   *
   * @return true if Cancelled
   */
  default boolean timeout() {
    return cancel();
  }

  /**
   * Cancels the operation that this was created around.
   *
   * @return true if Cancelled
   */
  boolean cancel();

  /**
   * Ordering uses the remaining delay in whole milliseconds, so delays less than a millisecond
   * apart compare equal; comparing boxed Longs avoids overflow from subtraction.
   */
  @Override
  default int compareTo(Delayed o) {
    final Long mine = getDelay(TimeUnit.MILLISECONDS);
    final Long theirs = o.getDelay(TimeUnit.MILLISECONDS);
    return mine.compareTo(theirs);
  }
}
