package oracle.upgrade.commons.io;

/**
 * Which of a job's parameter files an operation targets.
 */
public enum PFileScope {
    DURING_UPGRADE("during_upgrade_pfile"),
    AFTER_UPGRADE("after_upgrade_pfile");

    private final String fileStem;

    PFileScope(String fileStem) {
        this.fileStem = fileStem;
    }

    /** File name of this scope's pfile for a SID. */
    public String fileName(String sid) {
        return fileStem + "_" + sid + ".ora";
    }
}
