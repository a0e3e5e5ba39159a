package oracle.upgrade.autoupgrade.utils.errors;

/**
 * A failed operation of an upgrade job (a database statement, a process, a file).
 */
public class AutoUpgException extends Exception {
    private static final long serialVersionUID = 1L;

    public AutoUpgException(String message) {
        super(message);
    }
}
