/*
 * Immutable, serializable description of one user script run around an upgrade: its path, its
 * kind, whether it is critical, and a validity flag. Instances come only from the three factories:
 * a valid empty action, an invalid one, or a valid real script. Emptiness is judged by the NONE
 * type alone, not by the script text.
 */
package oracle.upgrade.commons.pojos;

import java.io.Serializable;

/**
 * A user script run before or after an upgrade. An unset action is valid and empty.
 */
public final class UserAction implements Serializable {
    private static final long serialVersionUID = 1L;

    /** Script kinds, by file extension. */
    public enum Type { SQL, SHELL, POWERSHELL, BATCH, CMD, NONE }

    private final String script;
    private final Type actionType;
    private final boolean critical;
    private final boolean valid;

    private UserAction(String script, Type actionType, boolean critical, boolean valid) {
        this.script = script;
        this.actionType = actionType;
        this.critical = critical;
        this.valid = valid;
    }

    public static UserAction newValidEmptyUserAction() {
        return new UserAction("N/A", Type.NONE, false, true);
    }

    public static UserAction newInvalidUserAction() {
        return new UserAction("N/A", Type.NONE, false, false);
    }

    public static UserAction newUserAction(String script, Type type, boolean critical) {
        return new UserAction(script, type, critical, true);
    }

    public boolean isValid() {
        return valid;
    }

    public String getScript() {
        return script;
    }

    public Type getActionType() {
        return actionType;
    }

    public boolean isCritical() {
        return critical;
    }

    public boolean isEmpty() {
        return actionType == Type.NONE;
    }

    @Override
    public String toString() {
        // For example, script "a.sh" of type SHELL, marked critical, prints as "a.sh (SHELL,
        // critical)"; any NONE action prints "N/A" whatever its script.
        return isEmpty() ? "N/A" : script + " (" + actionType + (critical ? ", critical" : "") + ")";
    }
}
