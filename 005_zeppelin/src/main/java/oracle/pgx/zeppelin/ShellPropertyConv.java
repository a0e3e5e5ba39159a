/*
 * Maps interpreter property names onto pgx shell command-line flags and builds parsed shell Args
 * from a Properties object. Each constant pairs a property name with either a console argument
 * name, which is forwarded as a flag, or a default value that the shell never sees. The
 * constructor forbids a constant from having both. toConsoleArgs looks up each property name
 * through getConsoleArgName, emits a flag and value pair for every non-empty match, appends
 * --no_banner and passes the array to Args.parse.
 */
package oracle.pgx.zeppelin;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.sourceforge.argparse4j.inf.ArgumentParserException;

import oracle.pgx.shell.Args;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Conversion of zeppelin properties to pgx shell flags. Properties that have a shell option
 * equivalent are forwarded to the pgx console; the others only carry a default value.
 */
public enum ShellPropertyConv {
  BASE_URL("pgx.baseUrl", Args.BASE_URL, null),
  ACCESS_TOKEN("pgx.accessToken", Args.ACCESS_TOKEN, null),
  TRUSTSTORE("pgx.trustStore", Args.TRUSTSTORE, null),
  KEYSTORE("pgx.keyStore", Args.KEYSTORE, null),
  PASSWORD("pgx.password", Args.PASSWORD, null),

  /**
   * Constants with a null console argument are never passed to the shell; they only expose a
   * default through getDefaultValue.
   */
  COMMAND_TIMEOUT_SECONDS("pgx.timeout", null, "600"),
  MAX_CONCURRENCY("pgx.maxConcurrency", null, "1"),

  PRETTY_PRINT_OUTPUT("pgx.prettyprint", null, "false"),
  VISUALIZE_PGQL_RESULTS("pgx.visualizePgqlResults", null, "true"),

  /**
   * Forwarded as --max_output_lines; the shell option name is given here as a literal rather than
   * an Args constant.
   */
  MAX_NUM_RESULTS("pgx.maxResults", "max_output_lines", null),

  PRINT_LAST_EXPRESSION("pgx.printLastExpression", null, "true"),

  PRINT_STDOUT("pgx.printStdout", null, "true")
  ;
  private static final Logger LOG = LoggerFactory.getLogger(ShellPropertyConv.class);
  private final String propertyName;
  private final String consoleArgumentName;
  private final String defaultValue;

  ShellPropertyConv(String propertyName, String consoleArgumentName, String defaultValue) {
    this.propertyName = propertyName;
    // Setting both would let the property default compete with the shell's own default for the
    // same option. A constant that declares both therefore fails enum class initialisation.
    if(consoleArgumentName != null && defaultValue != null) {
      throw new IllegalArgumentException("cannot specify default if there is shell option equivalent (would conflict with shell default)");
    }

    this.consoleArgumentName = consoleArgumentName;
    this.defaultValue = defaultValue;
  }

  public final String propertyName() {
    return propertyName;
  }

  public final String getDefaultValue() {
    return defaultValue;
  }

  /**
   * Linear search over all constants. It returns null both for unknown property names and for
   * known ones without a shell equivalent, and the caller skips either case.
   */
  private static String getConsoleArgName(String name) {
    for (ShellPropertyConv prop : values()) {
      if (prop.propertyName.equals(name)) {
        return prop.consoleArgumentName;
      }
    }
    return null;
  }

  public static Args toConsoleArgs(Properties props) throws ArgumentParserException {
    List<String> flags = new LinkedList<String>();
    // only flag names are logged, the values may hold credentials
    List<String> flagNames = new LinkedList<String>();
    // stringPropertyNames also includes names from the Properties defaults and leaves out
    // non-String keys or values.
    Set<String> names = props.stringPropertyNames();
    for (String name : names) {
      String flag = getConsoleArgName(name);

      if (flag != null) {
        String val = props.getProperty(name);
        // Unset or empty values are skipped so the shell keeps its own default; e.g. pgx.password
        // set to an empty string produces no flag at all.
        if (!StringUtils.isEmpty(val)) {
          flags.add(
              "--"
                  + flag);
          flags.add(val);
          flagNames.add("--" + flag);
        }
      }
    }
    LOG.debug("console args = {}", flagNames);
    // suppress the pgx console banner
    flags.add("--no_banner");
    // Flags appear in the set's iteration order, each flag directly followed by its value.
    return Args.parse(flags.toArray(new String[flags.size()]));
  }
}
