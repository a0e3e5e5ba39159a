/*
 * Starts the PGX shell: main parses options, then the constructor checks the authentication
 * choices, builds a Groovy shell around a Binding, runs the standard imports and registers command
 * classes, and, unless --no_connect is set, obtains a ServerInstance, opens or attaches a session
 * and binds instance, session and analyst as script variables. It then prints the banner, installs
 * the OnResult hook and, in interactive mode, runs an optional script and the read-eval loop,
 * blocking until the loop ends. Shared state is the static SHELL_VERSION_INFO, written by
 * setVersionInfo and read by printVersionInfo, plus the instance and session fields that close
 * releases when called from main or from a shutdown hook.
 */
package oracle.pgx.shell;

import groovy.lang.Binding;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jline.console.history.FileHistory;

import net.sourceforge.argparse4j.helper.HelpScreenException;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.api.Analyst;
import oracle.pgx.api.Pgx;
import oracle.pgx.api.PgxSession;
import oracle.pgx.api.ServerInstance;
import oracle.pgx.common.VersionInfo;
import oracle.pgx.common.util.NameValidator;
import oracle.pgx.common.util.Versions;
import oracle.pgx.config.ClientConfigBuilder;
import oracle.pgx.config.InteractionMode;
import oracle.pgx.shell.commands.Cat;
import oracle.pgx.shell.commands.Cp;
import oracle.pgx.shell.commands.Head;
import oracle.pgx.shell.commands.Javadoc;
import oracle.pgx.shell.commands.LogLevel;
import oracle.pgx.shell.commands.Ls;
import oracle.pgx.shell.commands.Mv;
import oracle.pgx.shell.commands.Pwd;
import oracle.pgx.shell.commands.TimingMode;
import oracle.pgx.shell.commands.VersionCommand;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.codehaus.groovy.tools.shell.IO;
import org.codehaus.groovy.tools.shell.InteractiveShellRunner;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.misc.Signal;

/**
 * All work happens in the constructor, so creating an interactive Console blocks until the user
 * leaves the shell; afterwards the object serves for close and variable access.
 */
public class Console implements AutoCloseable {

    public static final ResultInterceptor DEFAULT_RESULT_INTERCEPTOR = new DefaultResultInterceptor();
    /**
     * Static and mutable: setVersionInfo overwrites it for each Console, so the most recently
     * constructed one decides what printVersionInfo shows.
     */
    public static final ShellVersionInfo SHELL_VERSION_INFO = new ShellVersionInfo();
    private static final Logger LOG = LoggerFactory.getLogger(Console.class);
    /**
     * Resolved under the user.home directory by createHistoryFile.
     */
    private static final String HISTORY_FILE = ".pgx_groovy_history";
    private static final String STANDARD_INPUT_PROMPT = "pgx> ";
    public static final String STANDARD_RESULT_PROMPT = "==> ";
    /**
     * Each entry is run as an import statement in the new shell before any user input, so scripts
     * can use these types unqualified; the last six bring nested PgxGraph types in by name.
     */
    private static final String[] INITIAL_IMPORTS = {
            "java.util.concurrent.TimeUnit",
            "org.apache.commons.io.*",
            "org.apache.log4j.*",
            "oracle.pgx.common.*",
            "oracle.pgx.common.mutations.*",
            "oracle.pgx.common.types.*",
            "oracle.pgx.api.*",
            "oracle.pgx.api.admin.*",
            "oracle.pgx.config.*",
            "oracle.pgx.api.filter.*",
            "oracle.pgx.api.PgxGraph.SortOrder",
            "oracle.pgx.api.PgxGraph.Degree",
            "oracle.pgx.api.PgxGraph.Mode",
            "oracle.pgx.api.PgxGraph.SelfEdges",
            "oracle.pgx.api.PgxGraph.MultiEdges",
            "oracle.pgx.api.PgxGraph.TrivialVertices"
    };
    /**
     * Registered only on Unix-like systems; the common commands below are registered everywhere.
     */
    private static final Class[] REGISTER_UNIX_COMMANDS = new Class[]{
            Cat.class,
            Cp.class,
            Ls.class,
            Mv.class,
            Pwd.class,
            Head.class
    };
    private static final Class[] REGISTER_COMMON_COMMANDS = new Class[]{
            LogLevel.class,
            Javadoc.class,
            TimingMode.class,
            VersionCommand.class
    };

    /**
     * Groovy shell that executes every line, whether from setup, a script or the user.
     */
    final Shell groovy;
    /**
     * Stays null when the Console is not interactive.
     */
    InteractiveShellRunner runner;
    // ensures only one thread at a time sets up the server instance
    private static final Object STARTUP_LOCK = new Object();
    /**
     * instance and session remain null with --no_connect, and close then has nothing to release.
     */
    private ServerInstance instance;
    private PgxSession session;

    public Console(IO io, Args args, ResultInterceptor interceptor, boolean interactive)
            throws ExecutionException, IOException, InterruptedException {
        // These checks run before any system property or connection is touched, so a rejected
        // combination leaves the JVM unchanged; username, keystore and access token are pairwise
        // exclusive, and an empty keystore string counts as not given.
        if (args.username != null && StringUtils.isNotEmpty(args.keystore)) {
            throw new IllegalArgumentException("cannot set both username (basic auth) and keystore (certificate auth)");
        }
        if (StringUtils.isNotEmpty(args.keystore) && args.accessToken != null) {
            throw new IllegalArgumentException("cannot set both keystore (certificate auth) and access token (OAuth)");
        }
        if (args.accessToken != null && args.username != null) {
            throw new IllegalArgumentException("cannot set both access token (OAuth) and username (basic auth)");
        }
        // JVM-wide properties read by the SSL/TLS stack, so they have to be set before
        // initInstance opens the connection.
        if (StringUtils.isNotEmpty(args.truststore)) {
            System.setProperty("javax.net.ssl.trustStore", args.truststore);
        }
        if (StringUtils.isNotEmpty(args.keystore)) {
            System.setProperty("javax.net.ssl.keyStore", args.keystore);
            // The keystore password property is only set together with a keystore; --password
            // without --keystore only reaches the client config builder.
            if (args.password != null) {
                System.setProperty("javax.net.ssl.keyStorePassword", args.password);
            }
        }

        Binding binding = new Binding();
        groovy = new Shell(binding, io);
        // A separate result hook is active during setup so the imports and :register commands run
        // before the OnResult hook is installed at the end.
        groovy.setResultHook(new IgnoreResult(groovy));
        // With --no_connect the PGX imports are skipped along with the connection.
        if (!args.noConnect) {
            for (String imp : INITIAL_IMPORTS) {
                groovy.execute("import " + imp);
            }
        }

        if (SystemUtils.IS_OS_UNIX) {
            registerCommands(REGISTER_UNIX_COMMANDS);
        }
        registerCommands(REGISTER_COMMON_COMMANDS);

        if (!args.noConnect) {
            // Order matters: the session needs the instance, the analyst needs the session, and
            // the shutdown hook is added only once both exist.
            instance = initInstance(args);
            session = initSession(instance, args);
            // Together with the explicit close in main, close may run twice, once here at JVM
            // exit.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> this.close()));
            Analyst analyst = session.createAnalyst();
            binding.setVariable("instance", instance);
            binding.setVariable("session", session);
            binding.setVariable("analyst", analyst);
        }
        // Runs after connecting so the server version can be queried; with --no_connect only the
        // client version is recorded.
        setVersionInfo();

        if (!args.noBanner) {
            io.out.println();
            printVersionInfo(io);
            printHelpInfo(io);
        }

        // args is defined in the binding only when the script arguments came back as a non-null
        // array.
        if (args.scriptArgs != null) {
            // script arguments: put them in 'args' variable
            binding.setVariable("args", args.scriptArgs);
        }
        if (!args.noBanner && !args.noConnect) {
            // Windows gets plain text, other systems the @|BOLD ...|@ markup form of the same
            // message.
            if (SystemUtils.IS_OS_WINDOWS) {
                io.out.println("variables instance, session and analyst ready to use");
            } else {
                io.out.println("variables @|BOLD instance|@, @|BOLD session|@ and @|BOLD analyst|@ ready to use");
            }
        }

        // Installed last so only results of script or user input pass through the interceptor and
        // the maxOutputLines limit.
        groovy.setResultHook(new OnResult(groovy, io, STANDARD_RESULT_PROMPT, interceptor, args.maxOutputLines));
        // Non-interactive callers get a configured shell and drive it through execute; no script
        // and no loop run.
        if (interactive) {
            runner = new InteractiveShellRunner(groovy, new Prompt(groovy, STANDARD_INPUT_PROMPT));
            runner.setErrorHandler(new OnError(runner, io, args.stacktrace));
            // The runner and the shell (for :history) share one file-backed history.
            createHistoryFile(io, runner);
            if (args.script != null) {
                // script file given, load it into the shell and execute it
                groovy.execute(":load \"" + args.script.getAbsolutePath() + "\"");
                // Returning here skips the interrupt handler and the read loop; main then closes
                // the Console and exits.
                if (!args.keepRunning) {
                    return;
                }
            }

            // Installed only right before the loop, so Ctrl+C during setup or script loading keeps
            // the JVM's default handling.
            setupInterruptHandler(Thread.currentThread());
            try {
                // Blocks until the user exits the loop; an Error escaping it is swallowed so the
                // constructor returns normally and main can still close the Console.
                runner.run();
            } catch (Error e) {
                // ignored
            }
        }
    }

    /**
     * Any IOException from creating the file history only prints a warning, and the shell then
     * runs without persistent history.
     */
    private void createHistoryFile(IO io, InteractiveShellRunner runner) {
        try {
            String userHome = System.getProperty("user.home");
            // The user.home value is validated before it is used to build the history path.
            NameValidator.validateDirectoryPath(userHome);
            File historyFile = Paths.get(userHome).resolve(HISTORY_FILE).toFile();
            FileHistory fileHistory = new FileHistory(historyFile);
            runner.setHistory(fileHistory);
            groovy.setHistory(fileHistory);
            // FileHistory holds entries in memory; this hook writes them to the file at JVM exit
            // and logs a failed write instead of throwing.
            Runnable hook = () -> {
                try {
                    fileHistory.flush();
                    LOG.debug("the shell history file was saved to {}", historyFile.getAbsolutePath());
                } catch (IOException e1) {
                    LOG.warn("something went wrong while saving the shell history file", e1);
                }
            };
            Runtime.getRuntime().addShutdownHook(new Thread(hook, "shell-shut-down-hook"));
        } catch (IOException e) {
            io.err.println("[warning] unable to create history file: " + HISTORY_FILE);
        }
    }

    private void registerCommands(Class[] commands) {
        for (Class<?> cmd : commands) {
            // Each class is registered through the shell's own :register command by its fully
            // qualified name.
            groovy.execute(":register " + cmd.getName());
        }
    }

    public void expectCurrentBufferEmpty() {
        groovy.expectCurrentBufferEmpty();
    }

    public void execute(String line) {
        groovy.execute(line);
    }

    /**
     * Returns null for an absent name as well as for a variable set to null; hasVariable is
     * checked first because Binding.getVariable throws MissingPropertyException for unknown names.
     */
    public Object getVariable(String name) {
        if (getBinding().hasVariable(name)) {
            return getBinding().getVariable(name);
        }
        return null;
    }

    public void setVariable(String name, Object value) {
        getBinding().setVariable(name, value);
    }

    /**
     * Works on the binding's variable map directly; removing an absent name does nothing.
     */
    public void removeVariable(String name) {
        getBinding().getVariables().remove(name);
    }

    /**
     * Reads the context of the shell's interpreter, so variables set by user code and those set
     * through these methods live in one binding.
     */
    public Binding getBinding() {
        return groovy.getInterp().getContext();
    }

    private static void setupInterruptHandler(Thread mainThread) {
        // Replaces SIGINT handling for the whole process: Ctrl+C no longer ends the JVM and
        // instead reaches CtrlCHandler for the given thread.
        Signal.handle(new Signal("INT"), new CtrlCHandler(mainThread));
    }

    private static ServerInstance initInstance(Args args)
            throws ExecutionException, IOException, InterruptedException {
        // Embedded mode may take --pgx_conf; remote mode rejects it before any connection attempt.
        if (args.baseUrl == Pgx.EMBEDDED_URL) {
            LOG.info("no base URL provided, will launch PGX embedded");
        } else if (args.pgxConf != null) {
            throw new IllegalArgumentException("cannot set PGX config in client (remote) mode");
        }

        ServerInstance instance;
        // Static lock so concurrent Console constructions cannot both find a stopped embedded
        // engine and both start it.
        synchronized (STARTUP_LOCK) {
            // All builder values come from Args, whose ints carry ClientConfig defaults when
            // omitted; an unknown interaction mode makes valueOf throw here.
            ClientConfigBuilder builder = ClientConfigBuilder
                    .forBaseUrl(args.baseUrl)
                    .setUsername(args.username)
                    .setAccessToken(args.accessToken)
                    .setPrefetchSize(args.prefetchSize)
                    .setUploadBatchSize(args.uploadBatchSize)
                    .setRemoteFutureTimeout(args.remoteFutureTimoutMillis)
                    .setRemoteFuturePendingRetryInterval(args.pendingRetryIntervalMillis)
                    .setEnableCctrace(args.cctrace)
                    .setMaxClientHttpConnections(args.maxConnections)
                    .setClientServerInteractionMode(InteractionMode.valueOf(args.interactionMode.toUpperCase(Locale.ROOT)));

            // The password is optional and is copied into a char array only when present.
            if (args.password != null) {
                builder.setPassword(args.password.toCharArray());
            }

            instance = Pgx.getInstance(builder.build());

            // Only an embedded instance whose engine is not yet running is started; a remote
            // instance or a running engine is used as is.
            if (instance.isEmbeddedInstance() && !instance.isEngineRunning()) {
                if (args.pgxConf != null) {
                    // try-with-resources closes the config stream once startEngine returns.
                    try (InputStream is = new FileInputStream(args.pgxConf)) {
                        instance.startEngine(is);
                    }
                } else {
                    instance.startEngine();
                }
            }
        }
        return instance;
    }

    private static PgxSession initSession(ServerInstance instance, Args args)
            throws ExecutionException, InterruptedException {
        // Attaching reuses an existing session by ID; otherwise a new session named pgxShell is
        // created, with null timeouts when the options were omitted.
        if (args.attach != null) {
            return instance.getSession(args.attach);
        } else {
            return instance.createSession(
                    "pgxShell",
                    args.idleTimeoutSecs,
                    args.taskTimeoutSecs,
                    TimeUnit.SECONDS);
        }
    }

    public static void main(String[] strArgs) {
        Args args = null;
        try {
            args = Args.parse(strArgs);
        } catch (HelpScreenException e) {
            System.exit(0);
        } catch (ArgumentParserException e) {
            // handleError prints the usage and the error message before the process exits with -1.
            e.getParser().handleError(e);
            System.exit(-1);
        }

        try {
            IO io = new IO(System.in, System.out, System.err);
            // Blocks for the whole interactive session; close afterwards releases the session or
            // engine, while the shutdown hook covers other ways of exiting.
            Console console = new Console(io, args, DEFAULT_RESULT_INTERCEPTOR, true);
            console.close();
        } catch (Throwable t) {
            t.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    private void setVersionInfo() throws ExecutionException, InterruptedException {
        String version = Versions.getVersionOf(Console.class);
        SHELL_VERSION_INFO.setClientVersion(version);
        // Server details are fetched only when connected; otherwise the server fields of the
        // shared object are left as they were.
        if (instance != null) {
            VersionInfo versionInfo = instance.getVersion();
            SHELL_VERSION_INFO.setServerVersion(versionInfo.getVersion());
            SHELL_VERSION_INFO.setPgqlVersion(versionInfo.getPgqlVersion());
            SHELL_VERSION_INFO.setServerType(versionInfo.getServerType().toUpperCase());
        }
    }

    /**
     * Static so it can be called without a Console; it prints whatever SHELL_VERSION_INFO
     * currently holds.
     */
    public static void printVersionInfo(IO io) {
        if (SystemUtils.IS_OS_WINDOWS) {
            io.out.println("PGX Shell " + SHELL_VERSION_INFO.getClientVersion());
            io.out.println("PGX server version: " + SHELL_VERSION_INFO.getServerVersion());
            io.out.println("PGQL version: " + SHELL_VERSION_INFO.getPgqlVersion());
        } else {
            io.out.println("@|RED PGX Shell|@ " + SHELL_VERSION_INFO.getClientVersion());
            io.out.println("@|RED PGX server version:|@ " + SHELL_VERSION_INFO.getServerVersion());
            io.out.println("@|RED PGQL version:|@ " + SHELL_VERSION_INFO.getPgqlVersion());
        }
    }

    private void printHelpInfo(IO io) {
        if (SystemUtils.IS_OS_WINDOWS) {
            io.out.println("type :help for available commands");
        } else {
            io.out.println("type @|BOLD :help|@ for available commands");
        }
    }

    /**
     * Synchronized because main and the shutdown hook can both call it. A remote session is
     * destroyed, waiting for that at most 10 seconds (a failure is only logged), and then cleared,
     * so a second call does nothing. For an embedded instance the engine is shut down, and checked
     * failures are rethrown unchecked.
     */
    @Override
    public synchronized void close() {
        // With --no_connect there is no instance, and close does nothing.
        if (instance != null) {
            if (!instance.isEmbeddedInstance()) {
                // not embedded (remote PGX), destroy the session on the server
                if (session != null) {
                    try {
                        session.destroyAsync().get(10, TimeUnit.SECONDS);
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        LOG.warn("could not destroy the session on the server: {}", e.toString());
                    }
                    session = null;
                }
            } else {
                try {
                    instance.shutdownEngineNowIfRunning();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
