package oracle.pgx.shell;

import groovy.lang.Closure;

import java.util.Iterator;
import java.util.Map;

import org.codehaus.groovy.runtime.InvokerHelper;
import org.codehaus.groovy.tools.shell.IO;

/**
 * Result hook of the shell: prints each result after the result prompt, once the interceptor has
 * seen it. Iterables and maps are printed one element per line, at most maxOutputLines of them
 * (zero or below means all).
 */
public class OnResult extends Closure<Object> {

    private static final int NO_WIDTH_LIMIT = Integer.MAX_VALUE;

    private final IO io;
    private final String prompt;
    private final ResultInterceptor interceptor;
    private final int maxOutputLines;

    public OnResult(Shell shell, IO io, String prompt, ResultInterceptor interceptor, int maxOutputLines) {
        super(shell);
        this.io = io;
        this.prompt = prompt;
        this.interceptor = interceptor;
        this.maxOutputLines = maxOutputLines;
    }

    public Object doCall(Object result) {
        Object shown = interceptor.intercept(result, NO_WIDTH_LIMIT);
        if (shown instanceof Map) {
            shown = ((Map<?, ?>) shown).entrySet();
        }
        if (shown instanceof Iterable) {
            Iterator<?> it = ((Iterable<?>) shown).iterator();
            int printed = 0;
            while (it.hasNext()) {
                if (maxOutputLines > 0 && printed == maxOutputLines) {
                    io.out.println(prompt + "...");
                    break;
                }
                io.out.println(prompt + InvokerHelper.toString(it.next()));
                printed++;
            }
        } else {
            io.out.println(prompt + InvokerHelper.toString(shown));
        }
        io.out.flush();
        return null;
    }
}
