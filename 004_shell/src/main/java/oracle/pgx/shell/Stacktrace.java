package oracle.pgx.shell;

/**
 * Whether the shell prints the stack trace of an error: always, never, or after asking.
 */
public enum Stacktrace {
    ON,
    OFF,
    ASK
}
