/*
 * Base of the job start-up flows: KickOff picks a subclass and calls executeWorkFlow, which uses
 * these helpers. A new job gets its id from calculateJobId and registers its per-job paths with
 * addPaths, which must happen before createDirTree builds them. saveJobData records the job in
 * AutoUpgMain.jobsTable. saveJobId and saveSettings persist that shared state through
 * AutoUpgMain.saveState, and saveSettings first writes status.json and progress.json.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.status.ManageProgress;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;

/**
 * What the first-run and re-run flows share: job ids, job directories and saving the run's state.
 */
public abstract class AbstractFlow {

    private final UpgLogger logger;

    AbstractFlow(UpgLogger logger) {
        this.logger = logger;
    }

    abstract void executeWorkFlow();

    /** Next job id: above every saved job and every job directory of the configured databases (100 first). */
    int calculateJobId() {
        // Starting at 99 makes the first id 100 when no job exists. Example: saved ids 100 and 103
        // and a log directory holding 101 and temp give 104.
        int max = 99;
        for (Integer id : AutoUpgMain.jobsTable.keySet()) {
            max = Math.max(max, id);
        }
        for (UpgradeConfig uc : AutoUpgMain.settings.getDbs()) {
            String[] dirs = new File(uc.getLogDir()).list();
            if (dirs != null) {
                for (String d : dirs) {
                    // Only names of one to nine digits count, so parseInt cannot overflow and
                    // other entries are skipped. A log directory that does not exist lists as null
                    // and adds nothing.
                    if (d.matches("\\d{1,9}")) {
                        max = Math.max(max, Integer.parseInt(d));
                    }
                }
            }
        }
        return max + 1;
    }

    void addPaths(UpgradeConfig uc, int jobId) {
        String jobDir = uc.getLogDir() + File.separator + jobId;
        uc.addPath(Directories.JOB_DIRECTORY.name(), jobDir);
        uc.addPath(Directories.STATUS_DIR.name(), AutoUpgMain.settings.getAutoUpgLogs() + File.separator + "status");
        uc.addPath(Directories.PRECHECKS_DIR.name(), jobDir + File.separator + "prechecks");
        uc.addPath(Directories.PREFIXUPS_DIR.name(), jobDir + File.separator + "prefixups");
        uc.addPath(Directories.DBUPGRADE_DIR.name(), jobDir + File.separator + "dbupgrade");
        uc.addPath(Directories.POSTCHECKS_DIR.name(), jobDir + File.separator + "postchecks");
        uc.addPath(Directories.POSTUPGRADE_DIR.name(), jobDir + File.separator + "postupgrade");
        uc.addPath(Directories.TEMP_DIR.name(), jobDir + File.separator + "temp");
    }

    void saveJobData(int jobId, UpgradeConfig uc) {
        AutoUpgMain.jobsTable.put(jobId, new Job(jobId, uc.getDbName()));
    }

    /**
     * Call addPaths first, since this builds the path registered for each Directories name;
     * directories that already exist are left as they are.
     */
    void createDirTree(UpgradeConfig uc) throws IOException {
        for (Directories d : Directories.values()) {
            Files.createDirectories(Paths.get(uc.path(d.name())));
        }
    }

    void saveJobId(int jobId) throws IOException {
        logger.debug("job " + jobId + " saved");
        AutoUpgMain.saveState();
    }

    void saveSettings() throws IOException {
        // The status directory is shared by all jobs, so the first configured database's path is
        // used; at least one database must be configured.
        String statusDir = AutoUpgMain.settings.getDbs().get(0).path(Directories.STATUS_DIR.name());
        ManageStatus.getInstance().write(statusDir);
        ManageProgress.getInstance().write(statusDir);
        AutoUpgMain.saveState();
    }

    /** Seconds until a saved job's start time; 0 when it is past. */
    long calculateJobStartTime(Job job) {
        if (job.getStartTime() == null) {
            return 0;
        }
        // Example: a start 90 seconds ahead gives 90, and one 10 seconds ago gives -10, clamped to
        // 0.
        return Math.max(0, ChronoUnit.SECONDS.between(LocalDateTime.now(), job.getStartTime()));
    }
}
