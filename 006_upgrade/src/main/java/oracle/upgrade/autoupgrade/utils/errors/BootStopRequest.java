package oracle.upgrade.autoupgrade.utils.errors;

/**
 * Ends startup on purpose (help, version) with the success code.
 */
public class BootStopRequest extends RuntimeException {
    private static final long serialVersionUID = 1L;
}
