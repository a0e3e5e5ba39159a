package oracle.pgx.api;

/**
 * Optimizations of the program compiler that compile options can name. The client names none itself.
 */
public enum GmCompilerOptimization {
}
