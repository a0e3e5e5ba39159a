package oracle.upgrade.commons.dbinspector;

import oracle.upgrade.commons.pojos.Action;
import oracle.upgrade.commons.pojos.tracing.Stage;
import oracle.upgrade.commons.processes.SqlPlus;

/**
 * A database check run by {@link ChecksEngine}: its code finds a problem in a container, its
 * fix-up code mends it.
 */
public abstract class Check {

    /** How much a failed check matters. */
    public enum Severity { WARNING, RECOMMEND }

    protected final ChecksEngine engine;
    protected final SqlPlus sql;
    protected boolean PDBCompatible;
    protected boolean fixable;
    protected boolean serialFixUp;
    protected String minIncVersion;
    protected String maxExcVersion;
    protected String introducedInRelease;
    protected Stage stage;
    protected Severity severity;

    protected Check(ChecksEngine engine) {
        this.engine = engine;
        this.sql = engine.getSql();
    }

    /** Returns "SUCCESS" (as a result or printed by PL/SQL) when the container passes. */
    public abstract Action checkCode(String oh, String conName) throws Exception;

    public abstract Action fixUpCode(String oh, String conName, boolean run) throws Exception;

    public String getName() {
        return getClass().getSimpleName();
    }

    public Stage getStage() {
        return stage;
    }

    public Severity getSeverity() {
        return severity;
    }

    public boolean isFixable() {
        return fixable;
    }

    public boolean isPDBCompatible() {
        return PDBCompatible;
    }
}
