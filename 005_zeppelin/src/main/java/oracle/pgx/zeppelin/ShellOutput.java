package oracle.pgx.zeppelin;

import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Embodies the output from the shell
 */
public class ShellOutput {
  private static final Logger LOG = LoggerFactory.getLogger(ShellOutput.class);

  private final String value;
  private final String stdout;

  public ShellOutput(String value, String stdout) {
    this.value = value;
    this.stdout = stdout;
  }

  /**
   * @return the value and the result of the expression, if any, from PGX Shell
   */
  String getValue() {
    // value may contain multiline text (tables); clean each line
    // (remove "==> " prefixes, replace lines reading "null" with "")
    return PgxInterpreter.lineStream(value)
        .map(ShellOutput::clean)
        .collect(Collectors.joining("\n"));
  }

  /**
   * @return the stdout output from PGX Shell
   */
  String getStdout() {
    return stdout;
  }

  /**
   * Removes one leading "==> " prefix. A line reading exactly "null" becomes empty, so a null
   * result adds no text and is then skipped as empty output.
   */
  private static String clean(String value) {
    if (value.startsWith("==> ")) {
      value = value.substring("==> ".length());
    }
    if ("null".equals(value)) {
      value = "";
    }
    return value;
  }

}
