/*
 * Defines the pgx shell's command-line options with argparse4j and parses them into a new Args
 * object whose public fields are bound through @Arg dest names. parse builds the parser, registers
 * plain and grouped options, then fills the fields. ClientConfig supplies several option names and
 * the defaults of the client tuning options, so omitted flags fall back to client configuration
 * defaults. Console.main calls parse and hands the filled object to the Console constructor, which
 * reads the fields directly. A --version request ends parsing by throwing HelpScreenException
 * after the version is printed.
 */
package oracle.pgx.shell;

import java.io.File;

import net.sourceforge.argparse4j.ArgumentParsers;
import net.sourceforge.argparse4j.annotation.Arg;
import net.sourceforge.argparse4j.helper.HelpScreenException;
import net.sourceforge.argparse4j.impl.Arguments;
import net.sourceforge.argparse4j.inf.ArgumentGroup;
import net.sourceforge.argparse4j.inf.ArgumentParser;
import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.common.util.Versions;
import oracle.pgx.config.ClientConfig;

/**
 * Plain holder of parsed values with public mutable fields; nothing here checks rules that span
 * options, such as exclusive authentication modes, so those are left to the caller.
 */
public class Args {

    /**
     * PGX client config keys
     */

    public static final String ACCESS_TOKEN = ClientConfig.Field.ACCESS_TOKEN.toKey();
    public static final String BASE_URL = ClientConfig.Field.BASE_URL.toKey();
    public static final String TRUSTSTORE = ClientConfig.Field.TRUSTSTORE.toKey();
    public static final String KEYSTORE = ClientConfig.Field.KEYSTORE.toKey();
    public static final String PASSWORD = ClientConfig.Field.PASSWORD.toKey();

    /**
     * shell argument names
     */
    public static final String MAX_OUTPUT_LINES = "max_output_lines";

    public static final String ATTACH = "attach";
    public static final String NO_BANNER = "no_banner";
    /**
     * Applied when --max_output_lines is absent; per the option's help, a value of zero or below
     * removes the limit.
     */
    private static final int DEFAULT_MAX_OUTPUT_LINES = 10;
    /**
     * Default for --stacktrace, so exceptions print no stack trace unless the user picks ON or
     * ASK.
     */
    private static final Stacktrace DEFAULT_STACKTRACE_ACTION = Stacktrace.OFF;

    @Arg
    public boolean version;

    /**
     * Boxed Long so an omitted flag stays null; Console passes that null on to session creation,
     * which per the help text means the server default applies.
     */
    @Arg(dest="idle_timeout")
    public Long idleTimeoutSecs;

    @Arg(dest="task_timeout")
    public Long taskTimeoutSecs;

    @Arg(dest="access_token")
    public String accessToken;

    @Arg(dest="base_url")
    public String baseUrl;

    @Arg(dest="username")
    public String username;

    @Arg(dest="password")
    public String password;

    /**
     * Parsed Stacktrace choice, OFF when not given; Console hands it to the shell's error handler.
     */
    @Arg
    public Stacktrace stacktrace;

    /**
     * The primitive int options all have a default set in parse, so a value of 0 in these fields
     * means the user typed 0, not that the flag was missing.
     */
    @Arg(dest="max_output_lines")
    public int maxOutputLines;

    @Arg(dest="pgx_conf")
    public File pgxConf;

    @Arg(dest="prefetch_size")
    public int prefetchSize;

    @Arg(dest="upload_batch_size")
    public int uploadBatchSize;

    /**
     * Milliseconds, per the option's help; forwarded to the client config builder as the remote
     * future timeout.
     */
    @Arg(dest="remote_future_timeout")
    public int remoteFutureTimoutMillis;

    @Arg(dest="pending_retry_interval")
    public int pendingRetryIntervalMillis;

    @Arg
    public File script;

    /**
     * Positional values after the script path; Console exposes them to the script as the args
     * variable only when this is non-null.
     */
    @Arg(dest="script_args")
    public String[] scriptArgs;

    @Arg(dest="keep_running")
    public boolean keepRunning;

    @Arg(dest = "truststore")
    public String truststore;

    @Arg(dest = "keystore")
    public String keystore;

    /**
     * Session ID to reuse; when set, Console fetches that session instead of creating one.
     */
    @Arg(dest = "attach")
    public String attach;

    @Arg(dest = "no_banner")
    public boolean noBanner;

    @Arg(dest = "no_connect")
    public boolean noConnect;

    @Arg
    public boolean cctrace;

    @Arg(dest = "max_client_http_connections")
    public int maxConnections;

    /**
     * Kept as text; Console converts it with toUpperCase(Locale.ROOT) and InteractionMode.valueOf,
     * e.g. "blocking" becomes BLOCKING, and an unknown word fails there with
     * IllegalArgumentException rather than during parsing.
     */
    @Arg(dest = "client_server_interaction_mode")
    public String interactionMode;

    /**
     * Builds a new parser on each call; throws HelpScreenException for -h or --version and
     * ArgumentParserException for any other rejected input, leaving the exit decision to the
     * caller.
     */
    public static Args parse(String[] strArgs) throws ArgumentParserException {
        ArgumentParser parser = ArgumentParsers.newArgumentParser("pgx");
        // Makes the help output list each option's default, which is why the defaults are set on
        // the arguments rather than on the fields.
        parser.defaultHelp(true);
        parser.version("PGX Shell " + Versions.getVersionOf(Console.class));
        // storeTrue keeps --version a plain flag, so parsing runs to completion and the check
        // after parseArgs decides what happens.
        parser.addArgument("--version").action(Arguments.storeTrue()).help("show PGX version and exit");

        // time out config
        parser.addArgument("--idle_timeout").type(Long.class).help("after how many seconds the shell session will " +
                "time out. If not set, server default will be used. Note that overwriting the server default might " +
                "be forbidden by PGX engine config.");
        parser.addArgument("--task_timeout").type(Long.class).help("after how many seconds tasks submitted by " +
                "the shell session will time out. If not set, server default will be used. Note that overwriting the " +
                "server default might be forbidden by PGX engine config.");

        // run remote config
        parser.addArgument("--" + BASE_URL, "-b").type(String.class)
                .help("if a base url is given, a PGX remote shell is started connecting to the given PGX web server " +
                        "url. If no base url is given, PGX shell will start in embedded mode, meaning a local PGX " +
                        "engine will be started, all requests being direct function calls instead of REST requests. ");

        // shell config
        parser.addArgument("--stacktrace").type(Stacktrace.class).help("whether to print the stacktrace upon hitting " +
                "an exception. Options are ON (always print), OFF (never print) and ASK (prompts every time " +
                "whether to " +
                "print).").setDefault(DEFAULT_STACKTRACE_ACTION);
        // Built from MAX_OUTPUT_LINES, so the derived dest is max_output_lines and matches the
        // field.
        parser.addArgument("--" + MAX_OUTPUT_LINES).type(int.class)
                .help("maximum number of elements to be returned when printing a variable which is an Iterable " +
                        "(like a list or a map). A value smaller or equal zero means infinity.")
                .setDefault(DEFAULT_MAX_OUTPUT_LINES);
        // storeTrue sets the flag to true when present; setDefault(false) keeps it false
        // otherwise.
        parser.addArgument("--" + NO_BANNER, "-n").type(boolean.class).action(Arguments.storeTrue())
                .help("do not print a banner on shell start").setDefault(false);
        parser.addArgument("--no_connect").type(boolean.class).action(Arguments.storeTrue())
                .help("if given, shell will not start / connect to PGX nor create a session").setDefault(false);

        // Optional positional (nargs ?); the file type rejects, at parse time, a path that is not
        // an existing readable regular file.
        parser.addArgument("script").type(Arguments
                .fileType().verifyIsFile().verifyCanRead()).help("path to a script to execute").nargs("?");
        // nargs * collects every remaining positional after the script, e.g. "pgx run.groovy a b"
        // gives script run.groovy and script_args a, b.
        parser.addArgument("script_args").help("arguments to be passed to script. Arguments can be accessed inside " +
                "the " +
                "script using the 'args' list variable.").nargs("*");
        parser.addArgument("--keep_running").action(Arguments.storeTrue()).help("if set and a script is given, the " +
                "shell will not exit after the given script finished executing successfully. If the given script " +
                "throws an uncaught exception, the shell will terminate upon hitting that exception regardless of " +
                "this flag.");
        parser.addArgument("--cctrace").action(Arguments.storeTrue()).help("if set to true, log all Control and Core calls");

        // Argument groups only change how the help is laid out; their options parse the same as
        // top-level ones.
        ArgumentGroup embedded = parser.addArgumentGroup("optional embedded shell arguments");
        // embedded config
        embedded.addArgument("--pgx_conf", "-c")
                .type(Arguments.fileType().verifyIsFile().verifyCanRead())
                .help("path to PGX config file. If not set, PGX looks at default locations. See the 'Engine " +
                        "and Runtime Configuration Guide' in the PGX documentation.");

        ArgumentGroup authGroup = parser.addArgumentGroup("optional authentication arguments (client/remote shell" +
                " only)");

        // authentication config
        authGroup.addArgument("--username", "-u").type(String.class)
                .help("username (if server requires HTTP Basic Auth)");
        // One option serves two roles: Console sets it as the keystore password property when a
        // keystore is given, and passes it to the client config builder whenever it is non-null.
        authGroup.addArgument("--" + PASSWORD, "-p").type(String.class)
                .help("if username is given, this is the HTTP Basic Auth password. If keystore is given, this is the keystore password.");
        authGroup.addArgument("--" + TRUSTSTORE, "-T").type(String.class)
                .help("if connection is over SSL/TLS, this sets the path to the trust store for the server" +
                        " certificate. This is equivalent to " +
                        "setting to Java system property 'javax.net.ssl.trustStore'. If set, the system property " +
                        "will be ignored.");
        authGroup.addArgument("--" + KEYSTORE, "-k").type(String.class)
                .help("if server requires SSL/TLS client authentication, this sets the path to the keystore " +
                        "containing the certificate to be sent to the server. This is equivalent to setting the " +
                        "Java system property 'javax.net.ssl.keyStore'. If set, you also need to provide the " +
                        "keystore password with the --password flag which is equivalent to setting the Java " +
                        "system property 'javax.net.ssl.keyStorePassword'.");
        // Console rejects combining this with --username or --keystore, so only one authentication
        // mode can be active.
        authGroup.addArgument("--" + ACCESS_TOKEN, "-t")
                .type(String.class).help("OAuth access token (if server requires OAuth based authentication)");

        ArgumentGroup additionalClientConfig = parser.addArgumentGroup("optional client/remote shell arguments");

        // additional client/remote shell config
        additionalClientConfig.addArgument("--prefetch_size").type(int.class).help("number of elements to be " +
                "downloaded per HTTP request when iterating over big collections.")
                .setDefault(ClientConfig.Field.PREFETCH_SIZE.getDefaultVal());
        additionalClientConfig.addArgument("--upload_batch_size").type(int.class).help("number of elements to be " +
                "uploaded per request when sending big collections to the server.")
                .setDefault(ClientConfig.Field.UPLOAD_BATCH_SIZE.getDefaultVal());
        additionalClientConfig.addArgument("--remote_future_timeout").type(int.class).help("timeout for GET requests " +
                "waiting for a remote future to finish in milliseconds. See HTTP SO_TIMEOUT.")
                .setDefault(ClientConfig.Field.REMOTE_FUTURE_TIMEOUT.getDefaultVal());
        additionalClientConfig.addArgument("--pending_retry_interval").type(int.class).help("how many milliseconds " +
                "to wait before sending another request in case a GET request for a PgxRemoteFuture receives a 202 " +
                "- Accepted response.").setDefault(ClientConfig.Field.REMOTE_FUTURE_PENDING_RETRY_INTERVAL
                .getDefaultVal());
        additionalClientConfig.addArgument("--attach", "-a").type(String.class)
                .help("attaches this shell to a given session ID. Shell will not start if given session ID does not" +
                        " exist on PGX instance");
        additionalClientConfig.addArgument("--max_client_http_connections")
                .help("maximum number of connections to open to the PGX server")
                .type(int.class).setDefault(ClientConfig.Field.MAX_CLIENT_HTTP_CONNECTIONS.getDefaultVal());

        // The enum default is stored via toString because the field is a String that Console turns
        // back into the enum.
        additionalClientConfig.addArgument("--client_server_interaction_mode")
                .help("client/server interaction mode. if 'async_polling' the PGX client would poll " +
                        "the status of the future until it's completed. If 'blocking' the PGX client " +
                        "would send a request to directly get the value of the future and the server " +
                        "would block until the future result is ready")
                .type(String.class)
                .setDefault(ClientConfig.Field.CLIENT_SERVER_INTERACTION_MODE.getDefaultVal().toString());

        // parseArgs fills the @Arg fields of this instance from the parsed values.
        Args args = new Args();
        parser.parseArgs(strArgs, args);
        // The version is printed only after a fully successful parse, so an invalid option
        // elsewhere on the line reports that error instead.
        if (args.version) {
            parser.printVersion();
            // Reusing HelpScreenException lets main treat --version like -h and exit with status
            // 0.
            throw new HelpScreenException(parser);
        }
        // Reached only when parsing succeeded and --version was not given.
        return args;
    }
}
