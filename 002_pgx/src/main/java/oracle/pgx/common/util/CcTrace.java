/*
 * When the client config turns tracing on, wraps Core and Control objects in dynamic proxies that
 * record each call with its arguments and then pass it on; otherwise the object is returned
 * unchanged. The public methods return functions, so the wrapping is applied where the object is
 * created. Each time a function is applied it reads the config and, if tracing is on, opens its
 * own trace stream.
 */
package oracle.pgx.common.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.function.Function;

import oracle.pgx.api.admin.Control;
import oracle.pgx.api.internal.Core;
import oracle.pgx.config.ClientConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client call tracing: when the client config enables it ({@code enable_cctrace}), every call to Core or Control is
 * written with its arguments, to the file {@code cctrace_out} (appended) or else to the log, optionally with the stack
 * trace of the caller ({@code cctrace_print_stacktraces}).
 */
public final class CcTrace {

  private static final Logger LOG = LoggerFactory.getLogger(CcTrace.class);

  private CcTrace() {
  }

  public static Function<Control, Control> enableControlTracingIfConfigured(ClientConfig config) {
    return control -> traceIfConfigured(Control.class, control, config);
  }

  public static Function<Core, Core> enableCoreTracingIfConfigured(ClientConfig config) {
    return core -> traceIfConfigured(Core.class, core, config);
  }

  private static <T> T traceIfConfigured(Class<T> type, T target, ClientConfig config) {
    // Boolean.TRUE.equals treats a null setting as off.
    if (!Boolean.TRUE.equals(config.isEnableCctrace())) {
      return target;
    }
    PrintStream out = null;
    if (config.getCctraceOut() != null) {
      try {
        // The stream opens in append mode with auto-flush, so each traced line reaches the file at
        // once; if opening fails, out stays null and lines go to the log.
        out = new PrintStream(new FileOutputStream(config.getCctraceOut(), true), true);
      } catch (IOException e) {
        LOG.warn("cannot open trace file {}, tracing to the log", config.getCctraceOut(), e);
      }
    }
    boolean printStackTraces = Boolean.TRUE.equals(config.isCctracePrintStacktraces());
    InvocationHandler handler = new TracingHandler(target, out, printStackTraces);
    // The proxy implements only the one interface; calls to equals, hashCode and toString also
    // reach the handler and are traced.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, handler));
  }

  private static final class TracingHandler implements InvocationHandler {

    private final Object target;
    private final PrintStream out;
    private final boolean printStackTraces;

    TracingHandler(Object target, PrintStream out, boolean printStackTraces) {
      this.target = target;
      this.out = out;
      this.printStackTraces = printStackTraces;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
      // For a method named run with arguments "s1" and 5, Arrays.deepToString gives "[s1, 5]", and
      // the regex turns the outer brackets into parentheses: "Core.run(s1, 5)"; a call without
      // arguments gets "()".
      String line = method.getDeclaringClass().getSimpleName() + "." + method.getName()
          + (args == null ? "()" : Arrays.deepToString(args).replaceFirst("^\\[(.*)\\]$", "($1)"));
      if (out != null) {
        out.println(line);
        if (printStackTraces) {
          new Throwable("called from").printStackTrace(out);
        }
      } else if (printStackTraces) {
        LOG.info(line, new Throwable("called from"));
      } else {
        LOG.info(line);
      }
      try {
        return method.invoke(target, args);
      } catch (InvocationTargetException e) {
        // Unwraps the reflection wrapper, so the caller sees the target's own exception, as it
        // would without the proxy.
        throw e.getCause();
      }
    }
  }
}
