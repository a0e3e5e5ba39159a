/*
 * Runs each notebook paragraph through an embedded PGX Shell console, one line at a time, and
 * turns the collected output into a Zeppelin result. The constructor reads the timeout,
 * concurrency and print settings from the properties and leases a watchdog. open() must run before
 * interpret(), because it creates the output buffers, the writer and the Console that every later
 * call uses. interpret() runs the command inside a watchdog watcher keyed by paragraph, note and
 * interpreter identity, so cancel() can rebuild the same key and stop it. Expression values and
 * stdout are kept in separate buffers, merged by processResult, and failures become error or
 * cancellation HTML.
 */
package oracle.pgx.zeppelin;

import static oracle.pgx.zeppelin.ShellPropertyConv.COMMAND_TIMEOUT_SECONDS;
import static oracle.pgx.zeppelin.ShellPropertyConv.MAX_CONCURRENCY;
import static oracle.pgx.zeppelin.ShellPropertyConv.PRETTY_PRINT_OUTPUT;
import static oracle.pgx.zeppelin.ShellPropertyConv.PRINT_LAST_EXPRESSION;
import static oracle.pgx.zeppelin.ShellPropertyConv.PRINT_STDOUT;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.common.Pair;
import oracle.pgx.shell.Args;
import oracle.pgx.shell.Console;

import org.apache.commons.lang3.StringUtils;
import org.apache.zeppelin.interpreter.Interpreter;
import org.apache.zeppelin.interpreter.InterpreterContext;
import org.apache.zeppelin.interpreter.InterpreterContextRunner;
import org.apache.zeppelin.interpreter.InterpreterException;
import org.apache.zeppelin.interpreter.InterpreterResult;
import org.apache.zeppelin.interpreter.InterpreterResult.Code;
import org.apache.zeppelin.interpreter.InterpreterResult.Type;
import org.apache.zeppelin.interpreter.thrift.InterpreterCompletion;
import org.apache.zeppelin.scheduler.Scheduler;
import org.apache.zeppelin.scheduler.SchedulerFactory;
import org.codehaus.groovy.tools.shell.IO;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Interpreter for PGX Shell. Generally, all we do here is pass the entire contents of the notebook
 * cell we receive to the PGX Shell.
 *
 */
public class PgxInterpreter extends Interpreter {

  private static final Logger LOG = LoggerFactory.getLogger(PgxInterpreter.class);

  /**
   * These four fields stay null until open() runs; interpret, shellExecute and executeLine all
   * dereference them.
   */
  private Console shell;
  private ThreadOutput out;
  private ThreadOutput stdout;
  private PrintWriter writer;

  private final Args consoleArgs;
  /**
   * Leased in the constructor with the configured timeout and shut down in close().
   */
  private final Watchdog<ContextKey> watchdog;

  private final boolean prettyPrint;
  private final boolean printStdout;
  private final boolean printLastExpression;

  /**
   * A value of 1 or less selects a FIFO scheduler; anything larger selects a parallel scheduler of
   * that size.
   */
  private int maxConcurrency;

  /**
   * Construct a PGX Shell interpreter.
   *
   * @param properties the interpreter properties
   */
  public PgxInterpreter(Properties properties) {
    super(properties);
    try {
      // A parse failure is wrapped unchecked, so the interpreter cannot be built with bad console
      // arguments.
      this.consoleArgs = ShellPropertyConv.toConsoleArgs(properties);
    } catch (ArgumentParserException e) {
      throw new RuntimeException(e);
    }
    String secondsString = properties.getProperty(COMMAND_TIMEOUT_SECONDS.propertyName(), COMMAND_TIMEOUT_SECONDS.getDefaultValue());
    Integer seconds;
    try {
      // Trimming accepts values such as " 60 "; a non-numeric value is logged and the
      // NumberFormatException is rethrown.
      seconds = Integer.parseInt(secondsString.trim());
    } catch (NumberFormatException nfe) {
      LOG.error("Bad argument for timeout seconds: {}.", secondsString);
      throw nfe;
    }
    String maxConcurrencyString = properties.getProperty(MAX_CONCURRENCY.propertyName(), MAX_CONCURRENCY.getDefaultValue());
    try {
      this.maxConcurrency = Integer.parseInt(maxConcurrencyString.trim());
    } catch (NumberFormatException nfe) {
      LOG.error("Bad argument for maxConcurrency: {}.", maxConcurrencyString);
      throw nfe;
    }

    this.watchdog = WatchdogManager.lease(this, Duration.ofSeconds(seconds));

    // For example, a 150-second timeout is logged as 2 minutes, 30 seconds.
    LOG.info("Created PGX interpreter {} with timeout of {} minutes, {} seconds", new Object[] { this,
        watchdog.timeout().getSeconds() / 60,
        watchdog.timeout().getSeconds() % 60 });

    // Boolean.parseBoolean gives true only for "true", ignoring case; any other text, including a
    // typo, means false.
    this.prettyPrint = Boolean.parseBoolean(
        properties.getProperty(PRETTY_PRINT_OUTPUT.propertyName(), PRETTY_PRINT_OUTPUT.getDefaultValue()));
    this.printStdout = Boolean.parseBoolean(
        properties.getProperty(PRINT_STDOUT.propertyName(), PRINT_STDOUT.getDefaultValue()));
    this.printLastExpression = Boolean.parseBoolean(
        properties.getProperty(PRINT_LAST_EXPRESSION.propertyName(), PRINT_LAST_EXPRESSION.getDefaultValue()));
  }

  public Console getShell() {
    return shell;
  }

  public Args getConsoleArgs() { return consoleArgs; }

  public boolean isPrettyPrint() {
    return prettyPrint;
  }

  public int getMaxConcurrency() {
    return maxConcurrency;
  }

  @Override
  public void open() {
    LOG.info("open");

    out = new ThreadOutput();
    stdout = new ThreadOutput();
    writer = stdout.printWriter();
    // The console's output and error streams both go to out, so printed errors land in the same
    // buffer as expression values.
    IO io = new IO(System.in, out, out);

    try {
      shell = new Console(io, consoleArgs, new TableResultInterceptor(consoleArgs.maxOutputLines), false);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public Scheduler getScheduler() {
    // Use the provided max concurrency via zeppelin config.
    String schedulerName = PgxInterpreter.class.getName() + this.hashCode();
    // The scheduler name includes this instance's hashCode, so each interpreter gets its own
    // scheduler, which createOrGet reuses on later calls.
    SchedulerFactory interpreters = SchedulerFactory.singleton();
    if (maxConcurrency <= 1) {
      return interpreters.createOrGetFIFOScheduler(schedulerName);
    } else {
      return interpreters.createOrGetParallelScheduler(schedulerName, maxConcurrency);
    }
  }

  /**
   * Runs the command and does one of three things:
   *
   * 1) It attempts to yield some textual output (generally as html).
   * 2) It watches the command to avoid runaways.
   * 3) It yields an intelligent cancellation message when a user or a timeout intervene.
   *
   * Other errors are returned as an HTML-formatted error result.
   *
   * @param cmd  the command
   * @param interpreterContext the context in which the command is running
   * @return the result
   */
  @Override
  public InterpreterResult interpret(String cmd, InterpreterContext interpreterContext) {
    // Built the same way cancel() builds its key, so both produce equal keys for the same
    // paragraph.
    final ContextKey cancellationKey = new ContextKey(this, interpreterContext);
    // Passed to the watcher; cancellationMessage reads it to choose the "Cancelled" wording when
    // true and the "Timeout" wording when false.
    final AtomicBoolean explicitlyCancelled = new AtomicBoolean();
    final long start = System.currentTimeMillis();
    out.begin();
    stdout.begin();
    // Try-with-resources closes the watcher on every exit path, including the returns and
    // exceptions below.
    try (Watchdog.Watcher ctl = watchdog.enter(cmd,
                                               cancellationKey,
                                               explicitlyCancelled)) {
      LOG.debug("Run command '{}' with cancellation key {}", cmd, cancellationKey);

      Pair<Type, String> pair = doInterpret(cmd, interpreterContext);
      Type type = pair.getFirst();
      String msg = pair.getSecond();
      // A non-null type from doInterpret is passed through as is; plain shell text is wrapped as
      // HTML only when pretty printing is on and it holds no table, which stays a table.
      if (type != null) {
        return new InterpreterResult(Code.SUCCESS, type, msg);
      } else {
        // Prefixing "\n" lets a table at the very start match too: "%table a\tb" becomes "\n%table
        // a\tb", which contains "\n%table ".
        if (prettyPrint && !("\n" + msg).contains("\n%table ")) {
          return new InterpreterResult(Code.SUCCESS, Type.HTML, PrettyPrint.escape(msg));
        } else {
          return new InterpreterResult(Code.SUCCESS, msg);
        }
      }
    } catch (InterpreterException ex) {
      // An interrupt wrapped in an InterpreterException counts as a cancellation or timeout, with
      // elapsed time; any other cause is rendered as an error trace of that cause.
      if (ex.getCause() instanceof InterruptedException) {
        return new InterpreterResult(InterpreterResult.Code.INCOMPLETE, Type.HTML,
            PrettyPrint.cancellationMessage(explicitlyCancelled, System.currentTimeMillis() - start));
      }
      LOG.info("Exception interpreting '" + cmd + "'", ex.getCause());
      return new InterpreterResult(InterpreterResult.Code.ERROR, Type.ANGULAR, PrettyPrint.print(ex.getCause()));
    } catch (Exception ex) {
      // The interrupt may be the exception itself or its direct cause; both are reported as
      // cancellation rather than error.
      if ((ex.getCause() instanceof InterruptedException) || (ex instanceof InterruptedException)) {
        return new InterpreterResult(InterpreterResult.Code.INCOMPLETE, Type.HTML,
            PrettyPrint.cancellationMessage(explicitlyCancelled, System.currentTimeMillis() - start));
      }
      LOG.info("Exception interpreting '" + cmd + "'", ex);
      return new InterpreterResult(InterpreterResult.Code.ERROR, Type.ANGULAR, PrettyPrint.print(ex));
    } catch (ThreadDeath td) {
      // ThreadDeath is reported as a cancellation, not as an error.
      return new InterpreterResult(InterpreterResult.Code.INCOMPLETE, Type.HTML,
          PrettyPrint.cancellationMessage(explicitlyCancelled, System.currentTimeMillis() - start));
    } finally {
      // if interpreter-specific output isn't consumed and reset
      // then it will show up in the subsequent output of this interpreter
      out.current().reset();
      stdout.current().reset();
      // An interrupt the command never consumed (a busy loop stopped by the watchdog) must not end
      // the next paragraph run on this thread.
      Thread.interrupted();
    }
  }

  protected Pair<Type, String> doInterpret(String cmd, InterpreterContext interpreterContext) throws Exception {
    // A null type tells interpret to decide between HTML, table and plain text itself; overriding
    // methods may return a concrete type.
    return new Pair<>(null, shellExecute(cmd));
  }

  public String shellExecute(String cmd) {
    // Lines run in order, each producing one ShellOutput.
    List<ShellOutput> output =
        lineStream(cmd)
        .map(this::executeLine)
        .collect(Collectors.toList());
    shell.expectCurrentBufferEmpty();
    return processResult(output);
  }

  private ShellOutput executeLine(String line) {
    // Send stdout output to an auxiliary stream (per paragraph, like the shell output) and force a flush.
    ByteArrayOutputStream stdoutStream = stdout.current();

    // If the shell has been reset the shell variable "out" makes no sense anymore
    shell.setVariable("out", writer);
    LOG.debug("executing line = {}", line);
    shell.execute(line);
    // Identity check: if the line rebinds "out", the paragraph fails here instead of losing the
    // stdout capture.
    if (shell.getVariable("out") != writer) {
      throw new IllegalArgumentException(
          "'out' is a reserved keyword. Choose a different variable name");
    }
    // Flushing pushes buffered writer text into stdoutStream before it is read.
    writer.flush();

    // Reading also resets each buffer, so every ShellOutput holds only its own line's output.
    String value = consumeOutput(out.current());
    LOG.debug("value = {}", value);
    String stdout = consumeOutput(stdoutStream);
    LOG.debug("stdout = {}", stdout);
    return new ShellOutput(value, stdout);
  }

  private static String consumeOutput(ByteArrayOutputStream out) {
    try {
      // UTF-8 is a standard charset, so the catch branch is not expected to run; the finally still
      // resets the buffer.
      return out.toString(StandardCharsets.UTF_8.name());
    } catch (UnsupportedEncodingException ex) {
      throw new RuntimeException(ex);
    } finally {
      out.reset();
    }
  }

  /**
   * Collects the non-empty stdout of every line in order, then only the last line's cleaned value.
   * Example with both flags on: lines printing "a" and then evaluating to "==> 2" give ["a\n",
   * "2"], joined as "a\n2"; if nothing is collected the result is "(no output)".
   */
  private String processResult(List<ShellOutput> output) {
    List<String> results = new ArrayList<>(output.size());
    if (printStdout) {
      List<String> stdout =
          output.stream()
          .map(ShellOutput::getStdout)
          .filter(StringUtils::isNotEmpty)
          .collect(Collectors.toList());
      results.addAll(stdout);
    }
    LOG.debug("after adding stdout = {} (size = {})", results, results.size());
    // The size check keeps an empty command from indexing a missing last element.
    if (printLastExpression && output.size() > 0) {
      String value = output.get(output.size() - 1).getValue();
      if (StringUtils.isNotEmpty(value)) {
        LOG.debug("adding value = {}", value);
        results.add(value);
      }
    }
    LOG.debug("after adding last expr = {}", results);
    if (results.size() > 0) {
      return join(results);
    } else {
      return "(no output)";
    }
  }

  /**
   * Adds a newline to each piece that lacks one, then chops the final newline: ["a\n", "2"]
   * becomes "a\n2\n" and then "a\n2". A null piece becomes "null".
   */
  private static String join(List<String> results) {
    String result =
        results.stream()
            .map(line -> line != null && line.endsWith("\n") ? line : (line + "\n"))
            .collect(Collectors.joining());
    if (result.endsWith("\n")) {
      result = StringUtils.chop(result);
    }
    LOG.debug("joined result = {}", result);
    return result;
  }

  /**
   * Null or empty input yields no lines. String.split drops trailing empty strings, so "a\n\n"
   * gives ["a"], while leading blank lines are kept as empty lines.
   */
  static Stream<String> lineStream(String input) {
    if (StringUtils.isEmpty(input)) {
      return Stream.empty();
    } else {
      return Arrays.stream(input.split("\n"));
    }
  }

  @Override
  public void cancel(InterpreterContext context) {
    // Equals the key interpret built for the same paragraph and note, which lets the watchdog find
    // the running command.
    final ContextKey key = new ContextKey(this, context);
    LOG.debug("Cancel {}", key);
    watchdog.cancel(key);
  }

  @Override
  public void close() {
    if (shell != null) {
      shell.close();
    }
    watchdog.shutdown();
    LOG.info("close");
  }

  @Override
  public Interpreter.FormType getFormType() {
    return Interpreter.FormType.SIMPLE;
  }

  @Override
  public int getProgress(InterpreterContext context) {
    // No progress tracking: always 0.
    return 0;
  }

  @Override
  public List<InterpreterCompletion> completion(String buf, int cursor,
      InterpreterContext interpreterContext) throws InterpreterException {
    // TODO Implement completions
    return null;
  }

  /**
   * Identifies one running paragraph: the interpreter's identity hash plus paragraph id and the
   * first runner's note id; equals and hashCode use both parts.
   */
  private static final class ContextKey {
    private final String id;
    private final int interpreter;

    ContextKey(PgxInterpreter interp, InterpreterContext ctx) {
      // The assert only runs with assertions enabled; otherwise empty runners make get(0) throw
      // IndexOutOfBoundsException.
      assert !ctx.getRunners().isEmpty();
      this.interpreter = System.identityHashCode(interp);
      this.id = ctx.getParagraphId() + ';' + ctx.getRunners().get(0).getNoteId();
    }

    @Override
    public String toString() {
      // The identity hash is printed in base 36, for example 35 prints as "z".
      return Integer.toString(interpreter, 36) + ';' + id;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      } else if (!(o instanceof PgxInterpreter.ContextKey)) {
        return false;
      }
      ContextKey other = (ContextKey) o;
      if (interpreter != other.interpreter) {
        return false;
      }
      return id.equals(other.id);
    }

    @Override
    public int hashCode() {
      return interpreter + 47 * id.hashCode();
    }
  }

}
