package oracle.pgx.shell;

import groovy.lang.Closure;

/**
 * Result hook that prints nothing, used while the console sets the shell up.
 */
public class IgnoreResult extends Closure<Object> {

    public IgnoreResult(Shell shell) {
        super(shell);
    }

    public Object doCall(Object result) {
        return null;
    }
}
