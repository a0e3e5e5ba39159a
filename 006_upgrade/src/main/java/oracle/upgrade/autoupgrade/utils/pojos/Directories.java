package oracle.upgrade.autoupgrade.utils.pojos;

/**
 * Names of the directories registered per job with {@code UpgradeConfig.addPath}.
 */
public enum Directories {
    /** the job's own directory: {@code <log_dir>/<jobId>} */
    JOB_DIRECTORY,
    /** shared status directory holding status.json and progress.json */
    STATUS_DIR,
    PRECHECKS_DIR,
    PREFIXUPS_DIR,
    DBUPGRADE_DIR,
    POSTCHECKS_DIR,
    POSTUPGRADE_DIR,
    TEMP_DIR
}
