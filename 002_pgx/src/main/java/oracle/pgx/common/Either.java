package oracle.pgx.common;

import java.util.function.Function;

/**
 * Holds either a left or a right value.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public final class Either<L, R> {

  private final L left;
  private final R right;
  private final boolean isLeft;

  private Either(L left, R right, boolean isLeft) {
    this.left = left;
    this.right = right;
    this.isLeft = isLeft;
  }

  public static <L, R> Either<L, R> left(L left) {
    return new Either<>(left, null, true);
  }

  /**
   * Applies the function that fits the side this holds.
   */
  public <T> T map(Function<? super L, ? extends T> leftFunction, Function<? super R, ? extends T> rightFunction) {
    return isLeft ? leftFunction.apply(left) : rightFunction.apply(right);
  }
}
