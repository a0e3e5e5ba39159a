/*
 * Resumes a run from saved job data: restores the progress and status objects from the first
 * database's status directory, then walks the saved jobs table. The jobsDone latch is sized to the
 * number of saved jobs. Each job either counts the latch down at once or gets a new dispatcher
 * scheduled with the delay from calculateJobStartTime and registered under its lowercased database
 * name. Status is restored before any dispatcher is created.
 */
package oracle.upgrade.autoupgrade.jobManager.kickoff;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.json.Json;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.upgrade.autoupgrade.boot.AutoUpgMain;
import oracle.upgrade.autoupgrade.dispatcher.AutoUpgDispatcher;
import oracle.upgrade.autoupgrade.jobManager.JobsMonitor;
import oracle.upgrade.autoupgrade.utils.pojos.Directories;
import oracle.upgrade.autoupgrade.utils.pojos.Progress;
import oracle.upgrade.autoupgrade.utils.pojos.Status;
import oracle.upgrade.autoupgrade.utils.schema.Utilities;
import oracle.upgrade.autoupgrade.utils.status.ManageProgress;
import oracle.upgrade.autoupgrade.utils.status.ManageStatus;
import oracle.upgrade.commons.context.Constants;
import oracle.upgrade.commons.lang.Language;
import oracle.upgrade.commons.logger.UpgLogger;
import oracle.upgrade.commons.pojos.Job;
import oracle.upgrade.commons.pojos.UpgradeConfig;
import oracle.upgrade.commons.pojos.tracing.Stage;

class ReExecutionFlow extends AbstractFlow {

    private final Language lang = Language.getInstance();
    private final Map<String, AutoUpgDispatcher> jobs;
    private final ScheduledExecutorService scheduler;
    private final UpgLogger logger;

    ReExecutionFlow(UpgLogger logger, ScheduledExecutorService scheduler, Map<String, AutoUpgDispatcher> jobs) {
        super(logger);
        this.logger = logger;
        this.scheduler = scheduler;
        this.jobs = jobs;
    }

    @Override
    void executeWorkFlow() {
        //RELOAD JOBS
        AutoUpgMain.jobsDone = new CountDownLatch(AutoUpgMain.jobsTable.entrySet().size());
        //RECOVER PROGRESS
        recoverStatus();
        for (Map.Entry<Integer, Job> e : AutoUpgMain.jobsTable.entrySet()) {
            Job pJob = e.getValue();
            e.getKey().intValue();
            UpgradeConfig ucx = AutoUpgMain.settings.getDbSettings(pJob.getDbname());
            // A saved job whose database is gone from the current settings is reported on the
            // console and in the log, and is not resumed.
            if (ucx == null) {
                System.out.println(lang.txt("JM_ERR_RESUMING", pJob.getJobId(), pJob.getDbname(), pJob.getJobId()));
                logger.warn(lang.entxt("JM_ERR_RESUMING",
                        pJob.getJobId(), pJob.getDbname(), pJob.getJobId()),
                    lang.txt("JM_ERR_RESUMING",
                        pJob.getJobId(), pJob.getDbname(), pJob.getJobId())
                );
                AutoUpgMain.jobsDone.countDown();
                continue;
            }

            //Discard started GRP jobs
            if (pJob.getStage() == Stage.GRPRESTORE) {
                AutoUpgMain.jobsDone.countDown();
                continue;
            }

            // A job that JobsMonitor reports as successful only counts down the latch and gets no
            // dispatcher.
            if (JobsMonitor.checkForSuccessfulJob(pJob)) {
                logger.info(lang.entxt("JM_COUNTDOWN", pJob.getJobId()));
                AutoUpgMain.jobsDone.countDown();
            } else {
                long seconds = calculateJobStartTime(pJob);
                UpgLogger xlogger = Utilities.createLogger(pJob, ucx);
                AutoUpgDispatcher dispatcher = new AutoUpgDispatcher(ucx, pJob.getJobId(), xlogger, AutoUpgMain.settings);
                scheduler.schedule(dispatcher, seconds, TimeUnit.SECONDS);
                jobs.put(ucx.getDbName().toLowerCase(), dispatcher);
                logger.info(lang.entxt("JM_JOB_RESUMED", ucx.getSID(), pJob.getJobId()));
            }
        }
    }

    private void recoverStatus() {
        //Recover status
        String orgStatusFile;
        String orgProgressFile;
        String logDir;

        //USE First DB :
        logDir = AutoUpgMain.settings.getDbs().get(0).path(Directories.STATUS_DIR.name());
        orgStatusFile = logDir + Constants.FILE_SEP + "status.json";
        orgProgressFile = logDir + Constants.FILE_SEP + "progress.json";
        JsonReader jsonReader = null;
        try {
            // Each file is optional, and a missing one leaves that object as it was. Progress is
            // read before status, so a failure on the status file can leave progress restored and
            // status not.
            if (new File(orgProgressFile).exists()) {
                jsonReader = Json.createReader(new InputStreamReader(new FileInputStream(new File(orgProgressFile))));
                JsonObject home = jsonReader.readObject();
                ManageProgress.getInstance().setProgress(new Progress(home));
                jsonReader.close();
            }
            if (new File(orgStatusFile).exists()) {
                jsonReader = Json.createReader(new InputStreamReader(new FileInputStream(new File(orgStatusFile))));
                JsonObject home = jsonReader.readObject();
                ManageStatus.getInstance().setStatus(new Status(home));
                jsonReader.close();
            }
        } catch (Exception e) {
            //Can not initiate progress objects
            logger.info(lang.entxt("CAN_NOT_INITIATE_PROGRESS_OBJECTS"));
        } finally {
            try {
                if (jsonReader != null) {
                    jsonReader.close();
                }
            } catch (Exception ee) {
                logger.info(lang.entxt("JSONREADER_CAN_NOT_BE_CLOSED"));
            }
        }
    }

}
