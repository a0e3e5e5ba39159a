/*
 * Returns each shell result unchanged and ignores maxWidth.
 */
package oracle.pgx.shell;

class DefaultResultInterceptor implements ResultInterceptor {

    @Override
    public Object intercept(Object result, int maxWidth) {
        return result;
    }
}
