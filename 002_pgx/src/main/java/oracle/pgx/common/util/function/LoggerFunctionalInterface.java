package oracle.pgx.common.util.function;

import org.slf4j.Logger;

/**
 * A logging call at a chosen level, e.g. {@code Logger::debug}.
 */
@FunctionalInterface
public interface LoggerFunctionalInterface {

  void log(Logger logger, String format, Object... arguments);
}
