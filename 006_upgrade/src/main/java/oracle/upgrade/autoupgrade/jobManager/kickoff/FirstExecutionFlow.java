/*
 * Starts a fresh run: checks every configured database, then creates and schedules one dispatcher
 * per database on the shared scheduler. A first pass verifies the databases in every mode except
 * UPGRADE and ends the whole run if any is invalid. A second pass gives each database a job id,
 * records it in the status and job files, builds its directory tree, works out a start delay and
 * schedules the dispatcher, registering it in the jobs map. The global jobsDone latch is set
 * before any scheduling: to zero after a failed check, otherwise to the database count.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.dispatcher.AutoUpgDispatcher;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.schema.Utilities;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.helpers.PreBootDBHealth;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.DeployMode;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;

class FirstExecutionFlow extends AbstractFlow {

    private final Language lang = Language.getInstance();
    private final Map<String, AutoUpgDispatcher> jobs;
    private final ScheduledExecutorService scheduler;
    private final ManageStatus manageStatus;
    private final UpgLogger logger;

    FirstExecutionFlow(UpgLogger logger, ScheduledExecutorService scheduler, Map<String, AutoUpgDispatcher> jobs) {
        super(logger);
        this.logger = logger;
        this.scheduler = scheduler;
        this.jobs = jobs;
        this.manageStatus = ManageStatus.getInstance();
    }

    @Override
    void executeWorkFlow() {
        boolean exitFlag = false;
        for (UpgradeConfig uc : AutoUpgMain.settings.getDbs()) {
            logger.info(lang.entxt("JS_19", uc.getDbName()));
            final PreBootDBHealth dbHealth = new PreBootDBHealth(uc, logger, AutoUpgMain.settings.getDepMode());
            // In UPGRADE mode the databases are not queried, so no health check runs.
            final boolean canWeQuery = !AutoUpgMain.settings.getDepMode().equals(DeployMode.UPGRADE);
            if (canWeQuery && !dbHealth.verifyDatabases()) {
                // The loop does not stop at the first invalid database, so every invalid one is
                // reported before the run ends.
                exitFlag = true;
                final String data = String.join(",", dbHealth.getInvDatabases());
                final String msg1 = lang.entxt("JOBS_DBNOTMPTS", data);
                final String msg2 = lang.txt("JOBS_DBNOTMPTS", data);
                System.err.println(msg2);
                logger.error(msg1, msg2);
            }
        }
        if (exitFlag) {
            logger.warn(lang.entxt("JS_1"));
            // A zero-count latch lets anything waiting on jobsDone continue at once, since no job
            // is scheduled.
            AutoUpgMain.jobsDone = new CountDownLatch(0);
            return;
        }
        AutoUpgMain.jobsDone = new CountDownLatch(AutoUpgMain.settings.getDbs().size());
        final DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        // Seconds between jobs that start "now": 4 normally, 80 in DEPLOY mode.
        long timeDistance = 4;
        if (AutoUpgMain.settings.getDepMode().equals(DeployMode.DEPLOY)) {
            timeDistance *= 20;
        }

        try {
            // Starts one step below zero, so the first "now" job gets offset 0, the second 4 (or
            // 80), and the third 8 (or 160).
            long globalDelay = -1 * timeDistance;
            for (UpgradeConfig uc : AutoUpgMain.settings.getDbs()) {
                logger.info(lang.entxt("JS_20", uc.getDbName()));
                int jobId = calculateJobId();
                manageStatus.setJobNo(uc.getDbName(), jobId);
                addPaths(uc, jobId);

                manageStatus.getStatus().setLogDirectory(uc.getDbName(),
                    uc.path(Directories.JOB_DIRECTORY.name()));
                saveJobData(jobId, uc);
                createDirTree(uc);

                //calculate initial delay
                LocalDateTime nowTime = LocalDateTime.now();
                LocalDateTime jobStartTime = nowTime;
                // The default of 1 second is kept for "now" jobs and for start times that fail to
                // parse. A "now" job's delay is its offset plus this second, so the first runs
                // after 1 second and the second after 5.
                long seconds = 1;
                try {
                    if (uc.getStartTime().equalsIgnoreCase("now")) {
                        globalDelay += timeDistance;
                    } else {
                        LocalDateTime jobTime = LocalDateTime.parse(uc.getStartTime(), formatter);
                        // Negative for a start time already past. jobStartTime then stays at now,
                        // and a negative total delay makes the scheduler run the task at once.
                        // Counted from the whole second, so a job never starts before its time.
                        seconds = ChronoUnit.SECONDS.between(nowTime.withNano(0), jobTime);
                        if (seconds > 0) {
                            jobStartTime = jobTime;
                            logger.info(lang.entxt("JS_2", AutoUpgMain.settings.getDepMode().name(),
                                    uc.getDbName(), uc.getStartTime(), nowTime, seconds),
                                lang.txt("JS_2", AutoUpgMain.settings.getDepMode().name(),
                                    uc.getDbName(), uc.getStartTime(), nowTime, seconds)
                            );
                        }
                    }
                } catch (Exception e) {
                    logger.warn(lang.entxt("JS_3", jobId, uc.getDbName(), uc.getStartTime(), nowTime),
                        lang.txt("JS_3", jobId, uc.getDbName(), uc.getStartTime(), nowTime)
                    );
                } finally {
                    // Scheduling sits in finally so every job is dispatched whether or not its
                    // start time parsed.
                    // The spacing applies to "now" jobs only; a given start time is kept as given.
                    long delay = (uc.getStartTime().equalsIgnoreCase("now") ? globalDelay : 0) + seconds;
                    // The Job entry for this id is read from jobsTable, not created here, and
                    // receives the start time and details shown for the job.
                    Job cJob = AutoUpgMain.jobsTable.get(jobId);
                    if (uc.getStartTime().equalsIgnoreCase("now")) {
                        // A "now" job's shown start time moves forward by its delay; a timed job
                        // keeps the parsed time, or now when that time was past or unreadable.
                        jobStartTime = jobStartTime.plus(delay, ChronoUnit.SECONDS);
                    }
                    cJob.setStartTime(jobStartTime.atZone(ZoneId.systemDefault()).toLocalDateTime());
                    cJob.setDetails(lang.txt("JS_4", jobStartTime));
                    UpgLogger xlogger = Utilities.createLogger(cJob, uc);
                    AutoUpgDispatcher dispatcher = new AutoUpgDispatcher(uc, jobId, xlogger, AutoUpgMain.settings);
                    scheduler.schedule(dispatcher, delay, TimeUnit.SECONDS);
                    logger.info(lang.entxt("JS_24",
                        uc.getDbName(), jobId));
                    // Keyed by lowercased name, so two databases whose names differ only in case
                    // leave one entry.
                    jobs.put(uc.getDbName().toLowerCase(), dispatcher);
                }
                logger.info(lang.entxt("JOBMANAGER_JOB_LAUNCHED", uc.getSID(), jobId));
                // The job id is saved after each job, and the settings once after all jobs are
                // scheduled.
                saveJobId(jobId);
            }
            logger.info(lang.entxt("JS_5"));
            saveSettings();
        } catch (Exception e) {
            logger.error(lang.entxt("JS_6"), e);
            throw new IllegalStateException(lang.txt("JS_32"));
        }
    }

}
