package oracle.pgx.shell;

/**
 * Rewrites a result before the shell prints it, for example into a table for a notebook.
 */
public interface ResultInterceptor {

    /**
     * @param result the value of the evaluated statement, may be null
     * @param maxWidth the widest result the caller can show (in columns)
     * @return the object to print instead of result
     */
    Object intercept(Object result, int maxWidth);
}
