/*
 * Handles SIGINT for the shell by interrupting one given thread, but only while that thread's
 * stack shows it inside PgxFuture.get, so Ctrl+C breaks a wait on a PGX result and is otherwise
 * ignored.
 */
package oracle.pgx.shell;

import java.util.stream.Stream;

import oracle.pgx.api.PgxFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;
import sun.misc.SignalHandler;

class CtrlCHandler implements SignalHandler {

    private static final Logger LOG = LoggerFactory.getLogger(CtrlCHandler.class);
    private static final Class<PgxFuture> PGX_FUTURE_CLASS = PgxFuture.class;
    private static final String GET_METHOD_NAME = "get";
    private final Thread thread;

    CtrlCHandler(Thread thread) {
        this.thread = thread;
        LOG.trace("setup Ctrl+C handler for thread {}", thread);
    }

    @Override
    public void handle(Signal signal) {
        assert signal.getName().equals("INT");

        // interrupt executing thread if it is waiting for a remote future
        if (isThreadWaitingForFuture(thread)) {
            thread.interrupt();
        }
    }

    /**
     * Works on a stack snapshot that may be stale by the time handle interrupts; only a frame
     * whose class name is exactly PgxFuture and whose method is get counts.
     */
    static boolean isThreadWaitingForFuture(Thread thread) {
        return Stream.of(thread.getStackTrace())
                .anyMatch(element -> element.getClassName().equals(PGX_FUTURE_CLASS.getName()) &&
                                     element.getMethodName().equals(GET_METHOD_NAME));
    }
}
