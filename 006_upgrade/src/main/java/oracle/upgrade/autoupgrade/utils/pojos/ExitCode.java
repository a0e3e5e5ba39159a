/*
 * Exit codes of the process, each carrying the integer returned by getVal: 0, 1 or 2.
 */
package oracle.upgrade.autoupgrade.utils.pojos;

/**
 * Process exit codes.
 */
public enum ExitCode {
    ALL_IS_FINE(0),
    INITIALIZATION_ERR(1),
    JOBS_FAILED(2);

    private final int val;

    ExitCode(int val) {
        this.val = val;
    }

    public int getVal() {
        return val;
    }
}
