/*
 * Stand-in for the graph server (stubs/pgx-server): a small skip-gram trainer with negative sampling for
 * the ML models.
 */
package oracle.pgx.stubserver;

import java.util.List;
import java.util.Random;

/**
 * Skip-gram with negative sampling over integer tokens. Each training pair (input vector, context token)
 * raises the score of the context token's output vector against the input vector and lowers it against
 * {@code negatives} tokens drawn from the unigram distribution raised to 3/4. The learning rate falls
 * linearly from the initial to the final rate over all steps. The loss of a pair is
 * {@code -log s(in.out_ctx) - sum log s(-in.out_neg)}.
 */
final class SkipGram {
  final int dim;
  final int negatives;
  final Random random;
  /** output (context) vectors by token */
  final double[][] out;
  private final int[] table;

  /**
   * @param counts occurrences of each token (tokens never seen are never drawn as negatives)
   */
  SkipGram(int dim, int negatives, long[] counts, Random random) {
    this.dim = dim;
    this.negatives = negatives;
    this.random = random;
    this.out = new double[counts.length][dim];
    double total = 0;
    for (long n : counts) {
      total += Math.pow(n, 0.75);
    }
    int size = Math.max(1, Math.min(100_000, counts.length * 100));
    table = new int[size];
    int token = 0;
    double acc = counts.length == 0 ? 1 : Math.pow(counts[0], 0.75) / Math.max(total, 1e-12);
    for (int i = 0; i < size; i++) {
      table[i] = token;
      if ((i + 1) / (double) size > acc && token < counts.length - 1) {
        token++;
        acc += Math.pow(counts[token], 0.75) / total;
      }
    }
  }

  /** A vector with small random components (the usual start of an input vector). */
  double[] newVector() {
    double[] v = new double[dim];
    for (int i = 0; i < dim; i++) {
      v[i] = (random.nextDouble() - 0.5) / dim;
    }
    return v;
  }

  /**
   * One update for the pair (in, ctx): moves in (and, if trainOut, the output vectors) along the gradient.
   *
   * @return the loss of the pair before the update
   */
  double step(double[] in, int ctx, double lr, boolean trainOut) {
    double[] grad = new double[dim];
    double loss = 0;
    for (int n = 0; n <= negatives; n++) {
      int target;
      double label;
      if (n == 0) {
        target = ctx;
        label = 1;
      } else {
        target = table[random.nextInt(table.length)];
        if (target == ctx) {
          continue;
        }
        label = 0;
      }
      double[] o = out[target];
      double s = sigmoid(dot(in, o));
      loss -= Math.log(Math.max(1e-12, label == 1 ? s : 1 - s));
      double g = (label - s) * lr;
      for (int i = 0; i < dim; i++) {
        grad[i] += g * o[i];
        if (trainOut) {
          o[i] += g * in[i];
        }
      }
    }
    for (int i = 0; i < dim; i++) {
      in[i] += grad[i];
    }
    return loss;
  }

  /** The loss of the pair (in, ctx) with fresh negatives, changing nothing. */
  double loss(double[] in, int ctx) {
    double loss = -Math.log(Math.max(1e-12, sigmoid(dot(in, out[ctx]))));
    for (int n = 0; n < negatives; n++) {
      int target = table[random.nextInt(table.length)];
      if (target != ctx) {
        loss -= Math.log(Math.max(1e-12, 1 - sigmoid(dot(in, out[target]))));
      }
    }
    return loss;
  }

  /** The learning rate after done of total steps. */
  static double rate(double initial, double last, long done, long total) {
    return Math.max(last, initial - (initial - last) * done / Math.max(1, total));
  }

  static double sigmoid(double x) {
    return 1 / (1 + Math.exp(-Math.max(-30, Math.min(30, x))));
  }

  static double dot(double[] a, double[] b) {
    double s = 0;
    for (int i = 0; i < a.length; i++) {
      s += a[i] * b[i];
    }
    return s;
  }

  static double cosine(double[] a, double[] b) {
    double na = Math.sqrt(dot(a, a));
    double nb = Math.sqrt(dot(b, b));
    return na == 0 || nb == 0 ? 0 : dot(a, b) / (na * nb);
  }

  /** Number of (center, context) pairs in the sequences for a window. */
  static long pairs(List<int[]> sequences, int window) {
    long n = 0;
    for (int[] s : sequences) {
      for (int i = 0; i < s.length; i++) {
        n += Math.min(s.length - 1, i + window) - Math.max(0, i - window);
      }
    }
    return n;
  }
}
