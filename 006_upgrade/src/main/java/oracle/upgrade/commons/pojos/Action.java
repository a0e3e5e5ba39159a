package oracle.upgrade.commons.pojos;

/**
 * What a check or fix-up returns: PL/SQL for the engine to run (null: nothing to run), a result
 * computed in Java, or a fix-up already done in Java.
 */
public final class Action {

    /** Kind of action. */
    public enum Kind { PLSQL, JAVA_RESULT, JAVA_FIX }

    private final Kind kind;
    private final String text;

    private Action(Kind kind, String text) {
        this.kind = kind;
        this.text = text;
    }

    public static Action newPlSqlAction(String code) {
        return new Action(Kind.PLSQL, code);
    }

    public static Action newJavaResult(String result) {
        return new Action(Kind.JAVA_RESULT, result);
    }

    public static Action newJavaFix() {
        return new Action(Kind.JAVA_FIX, null);
    }

    public Kind getKind() {
        return kind;
    }

    public String getText() {
        return text;
    }
}
