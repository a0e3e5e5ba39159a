package oracle.upgrade.autoupgrade.utils.errors;

/**
 * A mistake in the user configuration or the command line; startup ends with its message and the
 * initialization error code.
 */
public class ConfigurationError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public ConfigurationError(String message) {
        super(message);
    }
}
